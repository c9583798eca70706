/*
 * Static logging facade that turns each record into one text line, a header of key=value fields
 * joined by "&&" and ending in "logStr=", followed by JSON content and a newline. Callers fill a
 * Builder. The asynchronous path writes the line to a file through Log and Xlog. The sync path
 * hands the Builder to the configured upload handler, or falls back to the file. Before init
 * finishes, records are queued (at most 100) and replayed on a background thread once init is
 * done. Control flips static switches that both paths read, and every member shares class-level
 * static state guarded by the XmLogger.class lock.
 */
package com.ximalaya.ting.android.xmlog;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmlog.action.ILogLibLoader;
import com.ximalaya.ting.android.xmlog.action.IUploadHandler;
import com.ximalaya.ting.android.xmlog.debug.LogDebugger;
import com.ximalaya.ting.android.xmlog.manager.Log;
import com.ximalaya.ting.android.xmlog.manager.LogFileObserver;
import com.ximalaya.ting.android.xmlog.manager.Util;
import com.ximalaya.ting.android.xmlog.manager.Xlog;
import com.ximalaya.ting.android.xmlog.manager.XmLogConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 日志打点的核心类
 */
public class XmLogger {

	/**
	 * Starts as a default-built config so calls made before init still read a real object; init
	 * replaces it with the caller's config.
	 */
	private static XmLogConfig config = new XmLogConfig.Builder().build();
	/**
	 * Fixed when the class loads; written into every header as sId= and, for vtTrack and ubt_web
	 * records, into the content as well.
	 */
	private static long sessionId = System.currentTimeMillis();
	/**
	 * 控制不上报
	 */
	private static boolean notSend = false;
	/**
	 * When true, inSyncLog skips uploadSyncLog and falls back to writing the record to the file,
	 * if file writing is enabled.
	 */
	private static boolean syncLogNotSend = false;
	/**
	 * Matched exactly against a record's type; a match drops the record on both the file path and
	 * the sync path.
	 */
	private static List<String> closeWriteTypes;
	/**
	 * Entries have the form "type/subType", and either side may be "*"; see isSyncCloseLogType.
	 */
	private static List<String> closeSyncLogUploadTypes;

	/**
	 * Set once by the first init that gets past the null checks and never cleared, so later init
	 * calls return at once.
	 */
	private static AtomicBoolean initing = new AtomicBoolean(false);
	/**
	 * Becomes true only after the appender, observer and debugger are set up; shouldSaveToCache
	 * reads it to choose between queueing a record and sending it on.
	 */
	private static AtomicBoolean inited = new AtomicBoolean(false);
	/**
	 * Oldest entries are dropped first: 105 records logged before init leave the last 100 queued.
	 */
	private static final int MAX_CACHE_SIZE = 100;
	/**
	 * Limit on the full built line (header plus content plus newline), counted in chars: 50*1024 =
	 * 51200.
	 */
	private static final int MAX_LOG_LENGTH = 50*1024;
	private static LinkedList<CachedLog> cachedLogList = new LinkedList<>();
	private static LogFileObserver logFileObserver;

	//单条打印
	private static ArrayList<String> debugTypeAndSubTypes;

	public static void init(Context context, XmLogConfig config) {
		init(context, config, null);
	}

	/**
	 * Null context or config returns quietly without setting initing. Otherwise only the first
	 * call proceeds.
	 */
	public static void init(Context context, XmLogConfig config, ILogLibLoader libLoader) {
		if (context == null || config == null) {
			return;
		}
		// The check and the set happen under one lock so that two threads calling at once cannot
		// both run the setup.
		synchronized (XmLogger.class) {
			if (initing.get()) {
				return;
			}
			initing.set(true);
		}
		XmLogger.config = config;
		String name = Util.getProcessName(context);
		String cacheDir = null;
		String logDir = null;
		// The handler's directories are used only when both are non-empty. Otherwise the paths are
		// built per process under the app files dir; for a process named "p", the cache dir is
		// files/xlog_p and the log dir is files/xloggo/xlog_p.
		if (config.getUploadHandler() != null && !TextUtils.isEmpty(config.getUploadHandler().getCacheDir())
				&& !TextUtils.isEmpty(config.getUploadHandler().getFileDir())) {
			cacheDir = config.getUploadHandler().getCacheDir();
			logDir = config.getUploadHandler().getFileDir();
		} else {
			cacheDir = context.getFilesDir().getPath() + "/xlog_" + name;
			logDir = context.getFilesDir().getPath() + "/xloggo/xlog_" + name;
		}
		// The public key reaches the appender only when encryption is enabled. The appender is
		// opened before Log.setLogImp so that the first Log.d already has a target.
		Xlog.open(true, 0, 0, cacheDir, logDir, "xmlog_" + name, config.isEncryptEnable() ? config.getPubKey() : null, libLoader);
		Xlog.setConsoleLogOpen(false);
		Log.setLogImp(new Xlog());
		Xlog.checkLogDir();
		logFileObserver = new LogFileObserver(context, logDir, config);
		logFileObserver.startWatching();

		// Schedules a flush with a 15000 ms delay; manualFlushFile uses a delay of 0.
		asyncFlush();
		LogDebugger.init(context, config);
		// From here on, shouldSaveToCache returns false, so replayed and new records go straight
		// through instead of being queued again.
		inited.set(true);

		// Drains the queue under the same lock that shouldSaveToCache takes. Each cached record
		// was already stamped by setSeq, so replaying it keeps its original seq, and sync records
		// re-enter syncLog.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					synchronized (XmLogger.class) {
						CachedLog log;
						while ((log = cachedLogList.poll()) != null) {
							if (log.isSync) {
								syncLog(log.builder);
							} else {
								log(log.builder);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "xlog_handle_cached_log_thread").start();
	}

	public static XmLogConfig getConfig() {
		return config;
	}

	/**
	 * 触发刷新日志到文件
	 */
	private static void asyncFlush() {
		// Before init the observer is null, so this does nothing.
		if (logFileObserver != null) {
			logFileObserver.asyncFlush(15000L);
		}
	}

	/**
	 * log 日志
	 *
	 * @param log
	 */
	@Deprecated
	public static void log(String log) {
		if (log == null) {
			return;
		}
		// A string that parseAllLog cannot read (no "&&", or a missing type, subType or logStr) is
		// dropped.
		Builder builder = Builder.parseAllLog(log);
		if (builder != null) {
			log(builder);
		}
	}

	/**
	 * log 日志
	 */
	public static void log(Builder logBuilder) {
		if (logBuilder == null) {
			return;
		}
		asyncLog(logBuilder);
	}


	/**
	 * log 日志
	 *
	 * @param type
	 * @param subType
	 * @param content json 串
	 */
	public static void log(String type, String subType, String content) {
		// An empty type or subType drops the call; the same rule holds in the other string
		// overloads.
		if (TextUtils.isEmpty(type) || TextUtils.isEmpty(subType)) {
			return;
		}
		log(type, subType, null, content);
	}

	public static void log(String type, String subType, Map<String, String> map, String content) {
		if (TextUtils.isEmpty(type) || TextUtils.isEmpty(subType)) {
			return;
		}
		// Content that setContent rejects leaves the map content empty, so "{}" is logged.
		asyncLog(Builder.buildLog(type, subType, map).setContent(content));
	}

	/**
	 * The order of steps matters. Length is measured before setSeq adds fields. Closed types are
	 * dropped before a seq is used. The record is stamped before it is queued, so a replay does
	 * not stamp it again.
	 */
	private static void asyncLog(Builder logBuilder) {
		if (logBuilder == null) {
			return;
		}
		String type = logBuilder.getType();
		String subType = logBuilder.getSubType();

		String log = logBuilder.build();
		if (log != null && log.length() > MAX_LOG_LENGTH) {//日志过长日志
			// An oversize record is replaced by a small ctrace/xlog_bigMsg record. For a
			// 60000-char line it carries type, subType and length "60000"; this record goes
			// through log again.
			Builder bigMsgBuilder = Builder.buildLog("ctrace", "xlog_bigMsg")
					.putString("type", type)
					.putString("subType", subType)
					.putString("length", log.length() + "");
			log(bigMsgBuilder);
			return;
		}
		//如果在关闭的type中，不写入日志文件
		if (Control.isCloseType(type)) {
			return;
		}
		setSeq(logBuilder);
		if (shouldSaveToCache(logBuilder, false)) {
			return;
		}
		//如果开启了单条调试，打印日志
		checkAndDebug(type, subType, logBuilder.build());

		//如果允许写入文件，就写入
		if (config.isWritFileEnable()) {
			// The tag is empty; the whole built line is what reaches the file.
			Log.d("", logBuilder.build());
		}

	}

	/**
	 * 直接发送到服务器的log
	 *
	 * @param log
	 */
	@Deprecated
	public static void syncLog(String log) {
		if (log != null) {
			Builder builder = Builder.parseAllLog(log);
			if (builder != null) {
				syncLog(builder);
			}
		}
	}

	/**
	 * 直接发送到服务器的log
	 *
	 * @param builder
	 */
	public static void syncLog(Builder builder) {
		if (builder == null) {
			return;
		}
		inSyncLog(builder.getType(), builder.getSubType(), builder);
	}

	/**
	 * 直接发送到服务器的log
	 *
	 * @param type    type
	 * @param subType subType
	 * @param content 当json
	 */
	public static void syncLog(String type, String subType, String content) {
		if (TextUtils.isEmpty(type) || TextUtils.isEmpty(subType)) {
			return;
		}
		// Built without an extra header map; setContent ignores content that does not look like
		// JSON.
		Builder builder = Builder.buildLog(type, subType);
		builder.setContent(content);
		inSyncLog(type, subType, builder);
	}

	/**
	 * 监控同步日志的实时上传状态
	 */
	private static void monitorRealtimeUpload(Builder builder, String state, String msg) {
		// Extracts metaId only when the content text contains "metaId" and parses as a JSON
		// object; otherwise metaId stays 0. The monitor record itself takes the asynchronous file
		// path.
		if (builder == null || TextUtils.isEmpty(state) || msg == null) {
			return;
		}
		int metaId = 0;
		String content = builder.getLogContent();
		if (content != null && content.contains("metaId")) {
			try {
				metaId = new JSONObject(content).optInt("metaId");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Builder monitorBuilder = Builder.buildLog("xlogMonitor", "realtimeUpload")
				.putString("state", state)
				.putString("type", builder.getType())
				.putString("subType", builder.getSubType())
				.putInt("metaId", metaId)
				.putString("errorMsg", msg);
		log(monitorBuilder);
	}

	/**
	 * The record is uploaded only when sync is enabled, a handler is set, canUploadSync is true,
	 * syncLogNotSend is false and the type is not sync-closed. In every other case it falls back
	 * to log(builder), which runs only if file writing is enabled.
	 */
	private static void inSyncLog(String type, String subType, Builder builder) {
		String log = builder.build();
		if (log != null && log.length() > MAX_LOG_LENGTH) {//日志过长日志
			Builder bigMsgBuilder = Builder.buildLog("ctrace", "xlog_bigMsg")
					.putString("type", type)
					.putString("subType", subType)
					.putString("length", log.length() + "");
			log(bigMsgBuilder);
			return;
		}
		//如果在关闭的type中，不写入日志文件
		if (Control.isCloseType(type)) {
			monitorRealtimeUpload(builder, "4", "in black list");
			return;
		}

		if (config.isSyncEnable()) {
			if (config.getUploadHandler() != null) {
				if (config.canUploadSync() && !syncLogNotSend && !Control.isSyncCloseLogType(type, subType)) {//发送syncLog
					setSeq(builder);
					// Queued with isSync true, so the replay thread sends it back through syncLog.
					if (shouldSaveToCache(builder, true)) {
						return;
					}
					//如果开启了单条调试，打印日志
					checkAndDebug(type, subType, builder.build());
					config.getUploadHandler().uploadSyncLog(builder);
				} else {
					boolean writeFileEnabled = config.isWritFileEnable();
					// Only the sync-closed case is reported to the monitor; the other reasons for
					// not uploading fall back silently.
					if (Control.isSyncCloseLogType(type, subType)) {
						monitorRealtimeUpload(builder, "4", "in black list config.isWritFileEnable: " + writeFileEnabled);
					}
					if (writeFileEnabled) {
						log(builder);
					}
				}
			} else {
				if (config.isWritFileEnable()) {
					log(builder);
				}
			}
		} else if (config.isWritFileEnable()) {
			log(builder);
		}
	}

	/**
	 * Does nothing unless single-log debug is on and a handler is set. With an empty debug list
	 * every record is printed; with a non-empty list only matching records are printed.
	 */
	private static void checkAndDebug(String type, String subType, String log) {
		if (config.isSingleLogDebug() && config.getUploadHandler() != null) {
			if (Control.checkSingleDebug(type, subType)) {
				android.util.Log.d("XMLOG", log);
				config.getUploadHandler().onDebugLog(type, subType, log);
			} else {
				if (debugTypeAndSubTypes == null || debugTypeAndSubTypes.size() == 0) {
					//如果没有指定debug类型，就打开所有
					android.util.Log.d("XMLOG", log);
					config.getUploadHandler().onDebugLog(type, subType, log);
				}
			}
		}
	}

	/**
	 * 销毁
	 */
	public static void destroy() {
		// This stops the file observer and closes the appender but does not reset initing or
		// inited, so init cannot run again afterwards.
		if (logFileObserver != null) {
			// Before init the observer is null and only the appender is closed.
			logFileObserver.stopWatching();
		}
		Log.appenderClose();
	}

	/**
	 * flush
	 */
	public static void flush(boolean sync) {
		Log.appenderFlush(sync);
	}

	/**
	 * 手动刷新日志到文件
	 */
	public static void manualFlushFile() {
		if (logFileObserver != null) {
			logFileObserver.asyncFlush(0);
		}
	}

	/**
	 * Setters store the caller's list reference as is, so later changes to that list take effect
	 * on the next check.
	 */
	public static final class Control {
		/**
		 * 开启某一类型的日志不写入文件
		 *
		 * @param list
		 */
		public static void setCloseWriteTypes(List<String> list) {
			closeWriteTypes = list;
		}

		public static boolean isCloseType(String type) {
			if (closeWriteTypes != null && closeWriteTypes.contains(type)) {
				return true;
			}
			return false;
		}

		/**
		 * 指定不通过同步发送函数uploadSyncLog发送日志的类型
		 */
		public static void setSyncCloseTypes(List<String> list) {
			closeSyncLogUploadTypes = list;
		}

		/**
		 * 判断某一类型的同步日志是否被关闭了，不会发送到服务器
		 *
		 * @param type
		 * @param subType
		 * @return
		 */
		public static boolean isSyncCloseLogType(String type, String subType) {
			if (closeSyncLogUploadTypes == null) {
				return false;
			}
			if (closeSyncLogUploadTypes.contains(type + "/" + subType)) {
				return true;
			} else if (closeSyncLogUploadTypes.contains(type + "/*")) {
				return true;
			} else if (closeSyncLogUploadTypes.contains("*/" + subType)) {
				return true;
			}
			return false;
		}

		/**
		 * 控制日志不上报，默认false会上报
		 * <p>
		 * 为 true 时不上报日志
		 */
		public static void setNotSend(boolean isNotSend) {
			notSend = isNotSend;
		}

		/**
		 * 控制同步日志不上报，默认false会上报
		 * <p>
		 * 为 true 时不上报日志
		 */
		public static void setSyncLogNotSend(boolean isNotSend) {
			syncLogNotSend = isNotSend;
		}

		/**
		 * 返回是否不上报日志
		 *
		 * @return
		 */
		public static boolean isNotSend() {
			return notSend;
		}


		/**
		 * debugTypes is comma-separated "type&subType" entries with "*" allowed on either side,
		 * e.g. "play&*,*&click". Entries are not trimmed, so a space after a comma becomes part of
		 * the next entry. A null debugTypes gives an empty list, which checkAndDebug treats as
		 * matching every record.
		 */
		public static void setIfDebugSingleLog(boolean ifDebug, String debugTypes, String unUsed) {
			if (config == null) {
				return;
			}
			config.setSingleLogDebug(ifDebug);
			if (ifDebug) {
				debugTypeAndSubTypes = new ArrayList<>(5);
				if (debugTypes != null) {
					debugTypeAndSubTypes.addAll(Arrays.asList(debugTypes.split(",")));
				}
			} else {
				debugTypeAndSubTypes = null;
			}
		}

		public static boolean isSingleLogDebug() {
			if (config != null) {
				return config.isSingleLogDebug();
			}
			return false;
		}

		/**
		 * Keys here use "&", while the sync-close list uses "/".
		 */
		private static boolean checkSingleDebug(String type, String subtype) {
			if (debugTypeAndSubTypes == null) {
				return false;
			}
			String key = type + "&" + subtype;
			String anyTypeKey = "*&" + subtype;
			String anySubTypeKey = type + "&*";
			for (String typeAndSubType : debugTypeAndSubTypes) {
				if (key.equals(typeAndSubType)
						|| anyTypeKey.equals(typeAndSubType)
						|| anySubTypeKey.equals(typeAndSubType)) {
					return true;
				}
			}
			return false;
		}

		public static void enableLog(boolean enable) {
			config.setWritFileEnable(enable);
		}

		public static void enableSyncLog(boolean enable) {
			config.setSyncEnable(enable);
		}

		public static boolean isEnableAsyncLog() {
			return config.isWritFileEnable();
		}

		public static boolean isEnableSyncLog() {
			return config.isSyncEnable();
		}

		public static long getSessionId() {
			return sessionId;
		}

		/**
		 * Takes effect for later uploads, but the log directories were already chosen in init.
		 */
		public static void setUploadHandler(IUploadHandler uploadHandler) {
			config.setUploadHandler(uploadHandler);
		}

	}

	/**
	 * Only vtTrack and ubt_web records get seq and sessionId. When contentStr is non-empty it
	 * takes priority, because build prefers it over the map. The finally block marks every builder
	 * that reaches it, so a builder is stamped and passed to LogDebugger.onLog at most once.
	 */
	private static void setSeq(Builder builder) {
		if (builder == null) {
			return;
		}
		try {
			if (builder.isSetSeq()) {
				return;
			}
			if (!"vtTrack".equals(builder.getType()) && !"ubt_web".equals(builder.getType())) {
				return;
			}
			if (!TextUtils.isEmpty(builder.contentStr)) {
				try {
					JSONObject json = new JSONObject(builder.contentStr);
					json.put("seq", getSeq());
					json.put("sessionId", sessionId);
					builder.contentStr = json.toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (builder.content != null) {
				try {
					builder.content.put("seq", getSeq());
					builder.content.put("sessionId", sessionId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} finally {
			builder.isSetSeq = true;
			LogDebugger.onLog(builder);
		}
	}

	/**
	 * Starts at 1 and is shared by both stamped types; getSeq hands out 1, 2, 3... under the class
	 * lock.
	 */
	private static long seq = 1;

	private static long getSeq() {
		synchronized (XmLogger.class) {
			return seq++;
		}
	}


	private static class CachedLog {
		public CachedLog(Builder builder) {
			this(builder, false);
		}

		public CachedLog(Builder builder, boolean isSync) {
			this.builder = builder;
			this.isSync = isSync;
		}

		public Builder builder;
		public boolean isSync;
	}

	/**
	 * The first inited check skips the lock once init is done. The check is repeated inside the
	 * lock because the replay thread drains under that same lock, after inited is set. So no
	 * record can be added after the drain and then be left stranded.
	 */
	private static boolean shouldSaveToCache(Builder builder, boolean isSync) {
		if (builder == null) {
			return false;
		}
		if (inited.get()) {
			return false;
		}
		synchronized (XmLogger.class) {
			if (inited.get()) {
				return false;
			}
			cachedLogList.add(new CachedLog(builder, isSync));
			while (cachedLogList.size() > MAX_CACHE_SIZE) {
				cachedLogList.removeFirst();
			}
			return true;
		}
	}

	/**
	 * 日志内容
	 */
	public static class Builder {

		private static final String SUB_TYPE_PRE = "subType=";
		private static final String SID_PRE = "sId=";
		private static final String TIME_PRE = "time=";
		private static final String TYPE_PRE = "type=";
		private static final String C_PRE = "c=";
		private static final String LOG_CONTENT_PRE = "logStr=";
		private static final String LOG_HEAD_SEPARATOR = "&&";
		String subType;
		String type;
		private boolean isSetSeq;

		public String getType() {
			return type;
		}

		public String getSubType() {
			return subType;
		}

		/**
		 * 不直接调用new
		 *
		 * @param type
		 * @param subType
		 * @param map
		 * @return
		 */
		public static Builder buildLog(String type, String subType, Map<String, String> map) {
			return new Builder(type, subType, map);
		}

		public static Builder buildLog(String type, String subType) {
			return new Builder(type, subType, null);
		}

		//解析整串数据
		private static Builder parseAllLog(String log) {
			try {
				String[] logStrings = log.split(LOG_HEAD_SEPARATOR);
				if (logStrings.length <= 1) {           //没有分隔符的日志被丢弃
					return null;
				}
				StringBuilder logHead = new StringBuilder(16);
				String type = null;
				String subType = null;
				String logStr = null;
				String jsonContent = null;
				Map<String, Object> newMap = null;
				for (int i = 0; i < logStrings.length; i++) {
					String kv = logStrings[i];
					if (kv == null) {
						continue;
					} else if (kv.toLowerCase().startsWith(LOG_CONTENT_PRE.toLowerCase())) {
						// The prefix is matched without regard to case. "&&" inside the content
						// also splits, so only the part right after logStr= becomes content.
						logStr = kv.substring(LOG_CONTENT_PRE.length());
					} else if (kv.startsWith(C_PRE)) {
						jsonContent = kv.substring(C_PRE.length());
						JSONObject json = new JSONObject(jsonContent);
						newMap = new HashMap<>(4);
						Iterator<String> iterator = json.keys();
						while (iterator != null && iterator.hasNext()) {
							String key = iterator.next();
							Object value = json.get(key);
							if (value == null) {
								value = "";
							}
							newMap.put(key, value);
						}
					} else {
						if (kv.startsWith(TYPE_PRE) && type == null) {
							type = kv.substring(TYPE_PRE.length());
						} else if (kv.startsWith(SUB_TYPE_PRE) && subType == null) {
							subType = kv.substring(SUB_TYPE_PRE.length());
						} else if (kv.startsWith(SID_PRE)) {
							continue;
						}
						logHead.append(kv).append(LOG_HEAD_SEPARATOR);
					}
				}
				if (type != null && subType != null && logStr != null) {
					logHead.append(SID_PRE).append(sessionId).append(LOG_HEAD_SEPARATOR);
					//添加通用参数
					Map<String, Object> expendMap = new HashMap<>();
					if (config.getExpendInquiry() != null) {
						Map<String, Object> headExpendMap = config.getExpendInquiry().logHeadExpend(type, subType);
						if (headExpendMap != null && headExpendMap.size() > 0) {
							expendMap.putAll(headExpendMap);
						}
					}
					if (newMap != null && newMap.size() > 0) {
						// Keys from the record's own c= override the same keys from the config's
						// head expend.
						expendMap.putAll(newMap);
					}

					if (expendMap != null && expendMap.size() > 0) {
						logHead.append(C_PRE)
								.append(new JSONObject(expendMap).toString())
								.append(LOG_HEAD_SEPARATOR);
					}
					logHead.append(LOG_CONTENT_PRE);
					return new Builder(type, subType, logHead.toString(), logStr);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return null;
		}


		// x=x&&x=y&&....&&logStr=
		private String head;
		/**
		 * When non-null, this wins over the content map in build and getLogContent.
		 */
		private String contentStr;
		/**
		 * Null for builders made by parseAllLog, since only the map constructor creates it.
		 */
		private Map<String, Object> content;

		/**
		 * 从解析出来的log构建Builder
		 */
		private Builder(String type, String subType, String head, String logStr) {
			this.type = type;
			this.subType = subType;
			this.head = head;
			this.contentStr = logStr;
		}


		/**
		 * Header order is time, type, subType, sId, optional c=, then logStr=. Caller map values
		 * override config expend values for the same key. c= is added only if the merged map is
		 * non-empty.
		 */
		private Builder(String type, String subType, Map<String, String> map) {
			this.type = type;
			this.subType = subType;
			head = TIME_PRE + System.currentTimeMillis() + LOG_HEAD_SEPARATOR
					+ TYPE_PRE + type + LOG_HEAD_SEPARATOR
					+ SUB_TYPE_PRE + subType;
			head = head + LOG_HEAD_SEPARATOR + SID_PRE + sessionId;
			//添加通用参数
			Map<String, Object> expendMap = null;
			if (config.getExpendInquiry() != null) {
				expendMap = config.getExpendInquiry().logHeadExpend(type, subType);
			}
			if ((expendMap != null && expendMap.size() > 0) || (map != null && map.size() > 0)) {
				Map<String, Object> newMap = new HashMap<>(3);
				if (expendMap != null && expendMap.size() > 0) {
					newMap.putAll(expendMap);
				}
				if (map != null && map.size() > 0) {
					newMap.putAll(map);
				}
				if (newMap.size() > 0) {
					head = head + LOG_HEAD_SEPARATOR + C_PRE + new JSONObject(newMap).toString();
				}
			}
			head = head + LOG_HEAD_SEPARATOR + LOG_CONTENT_PRE;
			content = new HashMap<>();
		}

		private void putObj(String key, Object value) {
			if (key == null) {
				return;
			}
			content.put(key, value);
		}

		/**
		 * Accepts only text that starts with "{" and ends with "}" or "}\n", or the same with "["
		 * and "]"; anything else, including text with leading spaces, is ignored.
		 */
		public Builder setContent(String content) {
			if (!TextUtils.isEmpty(content)) {
				if (content.startsWith("{") && (content.endsWith("}") || content.endsWith("}\n")) ||
						content.startsWith("[") && (content.endsWith("]") || content.endsWith("]\n"))) {
					this.contentStr = content;
				}
			}
			return this;
		}

		public Builder put(String key, String value) {
			putObj(key, value);
			return this;
		}

		/**
		 * Boxed primitives and Strings are stored as they are, so they become JSON values. Any
		 * other object is stored as its toString() text, and null values become "".
		 */
		public Builder putObject(Map<String, Object> map) {
			if (map == null) {
				return this;
			}
			Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator();
			while (iterator != null && iterator.hasNext()) {
				Map.Entry<String, Object> entry = iterator.next();
				if (entry.getKey() == null) {
					continue;
				} else if (entry.getValue() == null) {
					content.put(entry.getKey(), "");
				} else {
					Object value = entry.getValue();
					if (value instanceof Integer || value instanceof String
							|| value instanceof Long || value instanceof Float
							|| value instanceof Double || value instanceof Boolean
							|| value instanceof Short || value instanceof Byte
							|| value instanceof Character) {
						content.put(entry.getKey(), entry.getValue());
					} else {
						content.put(entry.getKey(), value.toString());
					}
				}
			}
			return this;
		}

		public Builder put(Map<String, String> map) {
			if (map == null) {
				return this;
			}
			Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
			while (iterator != null && iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				if (entry.getKey() == null) {
					continue;
				} else if (entry.getValue() == null) {
					content.put(entry.getKey(), "");
				} else {
					content.put(entry.getKey(), entry.getValue());
				}
			}
			return this;
		}

		public Builder putString(String key, String value) {
			putObj(key, value);
			return this;
		}

		public Builder putInt(String key, int value) {
			putObj(key, value);
			return this;
		}

		public Builder putLong(String key, long value) {
			putObj(key, value);
			return this;
		}

		public Builder putFloat(String key, float value) {
			putObj(key, value);
			return this;
		}

		public Builder putDouble(String key, double value) {
			putObj(key, value);
			return this;
		}

		public Builder putBoolean(String key, boolean value) {
			putObj(key, value);
			return this;
		}

		public Builder putShort(String key, short value) {
			putObj(key, value);
			return this;
		}

		public Builder putByte(String key, byte value) {
			putObj(key, value);
			return this;
		}

		public Builder putChar(String key, char value) {
			putObj(key, value);
			return this;
		}

		public String getHead() {
			return head;
		}

		public String getLogContent() {
			if (contentStr != null) {
				return contentStr;
			} else if (content != null) {
				return new JSONObject(content).toString();
			}
			return null;
		}

		/**
		 * Serializes the map again on each call. Log paths call it several times, so map changes
		 * made between calls appear in the output.
		 */
		private String build() {
			if (contentStr != null) {
				return head + contentStr + "\n";
			}
			JSONObject json = new JSONObject(content);
			return head + json.toString() + "\n";
		}

		@Deprecated
		public String buildLogStr() {
			if (contentStr != null) {
				return head + contentStr + "\n";
			}
			JSONObject json = new JSONObject(content);
			return head + json.toString() + "\n";
		}

		public static Builder buildDebugLog(String log) {
			return parseAllLog(log);
		}

		/**
		 * Copies the header's c= JSON into the content object under key "c". If the content is not
		 * a JSON object, for example an array, the exception is caught and the content is returned
		 * unchanged.
		 */
		public String getDebugLog() {
			String logContent = getLogContent();
			try {
				if (TextUtils.isEmpty(logContent) || TextUtils.isEmpty(head)) {
					return logContent;
				}
				String[] logStrings = head.split(LOG_HEAD_SEPARATOR);
				for (String kv : logStrings) {
					if (kv.startsWith(C_PRE)) {
						JSONObject json = new JSONObject(logContent);
						json.put("c", new JSONObject(kv.substring(C_PRE.length())));
						logContent = json.toString();
						break;
					}
				}
				return logContent;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return logContent;
		}

		public boolean isSetSeq() {
			return isSetSeq;
		}
	}

}
