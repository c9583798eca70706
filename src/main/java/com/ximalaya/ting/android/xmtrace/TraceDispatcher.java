/*
 * A process-wide singleton: init stores the configuration, start hooks the activity and fragment
 * lifecycles and queues a configuration fetch, and page changes end in notifyPageChanged, which
 * queues an event in pending. Config fetches and uploads run one at a time, in the order queued,
 * on one single-thread executor. pending is the only state shared between the caller's thread and
 * that executor, and its own lock guards it. Activities created before start are not followed.
 */
package com.ximalaya.ting.android.xmtrace;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.ximalaya.ting.android.xmtrace.model.ConfigDataModel;
import com.ximalaya.ting.android.xmtrace.model.UploadEvent;
import com.ximalaya.ting.android.xmtrace.pagetrace.EventDeduplicator;
import com.ximalaya.ting.android.xmtrace.pagetrace.PageTraceManager;
import com.ximalaya.ting.android.xmtrace.utils.IdentityUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the page trace. start() fetches the trace configuration from the trace server and follows
 * the app's activities and their fragments: a resumed fragment is a page (PageTraceManager), and
 * each page change is reported to the server as a "pageView" event that carries the page's trace
 * ids (duplicates within a page dropped while de-duplication is on).
 */
public class TraceDispatcher {
    private static final String TAG = "XmTrace";
    private static final TraceDispatcher instance = new TraceDispatcher();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final List<UploadEvent> pending = new ArrayList<>();
    private final Gson gson = new Gson();
    private volatile TraceConfig config;
    private Application application;

    public static TraceDispatcher getInstance() {
        return instance;
    }

    public void init(Context context, TraceConfig config) {
        this.config = config;
    }

    public TraceConfig getConfig() {
        return config;
    }

    public void start() {
        // Before init there is no configuration, so start does nothing.
        if (config == null) {
            return;
        }
        // The configuration's context must be the Application itself; any other Context fails this
        // cast with ClassCastException.
        Application app = (Application) config.getContext();
        // Callbacks are registered once per Application, so a second start only queues another
        // config fetch.
        if (app != application) {
            application = app;
            app.registerActivityLifecycleCallbacks(activityCallbacks);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                loadConfig();
            }
        });
    }

    /** A debug line of the structured log; echoed to logcat in debug. */
    public void onLogDebug(String message) {
        // String.valueOf turns a null message into "null" before it reaches Log.d.
        if (config != null && config.isDebug()) {
            Log.d(TAG, String.valueOf(message));
        }
    }

    public void notifyPageChanged(PageTraceManager.PageInfo page) {
        if (page == null) {
            return;
        }
        // The page goes on the stack first, so attachTraceToEvent runs with the new page already
        // on it.
        PageTraceManager.getInstance().addToStack(page);
        UploadEvent event = new UploadEvent();
        event.serviceId = "pageView";
        event.props = new HashMap<>();
        event.props.put("currPage", page.pageName);
        PageTraceManager.getInstance().attachTraceToEvent(event);
        // A false result drops the event before it is queued or uploaded.
        if (!EventDeduplicator.filterDuplicate(page.pageName, event)) {
            return;
        }
        synchronized (pending) {
            pending.add(event);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                uploadPending();
            }
        });
    }

    /**
     * Query parameters of both requests, read from the current configuration; mode is sent as its
     * decimal string.
     */
    private Map<String, String> params() {
        Map<String, String> params = new HashMap<>();
        params.put("appId", config.getAppId());
        params.put("deviceId", config.getDeviceId());
        params.put("version", config.getVersionName());
        params.put("mode", String.valueOf(config.getMode()));
        return params;
    }

    private void loadConfig() {
        try {
            String body = config.getHttp().get("/xmtrace/config", params());
            JSONObject json = body == null ? null : new JSONObject(body);
            // A null body and a body whose ret is not 0 (a missing ret counts as -1) both leave
            // the previous configuration in place.
            if (json == null || json.optInt("ret", -1) != 0) {
                return;
            }
            ConfigDataModel.update(json);
            // uploadLog is a day count: 0 or a missing key asks for nothing, while 3 calls
            // onUploadLog(3) when a callback is set.
            int days = json.optInt("uploadLog");
            if (days > 0 && config.getUploadLogCallback() != null) {
                config.getUploadLogCallback().onUploadLog(days);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Sends the waiting events; when that fails they wait for the next one. */
    private void uploadPending() {
        List<UploadEvent> batch;
        // The batch is taken and pending is cleared under one lock, so events added during the
        // post are neither lost nor sent twice.
        synchronized (pending) {
            batch = new ArrayList<>(pending);
            pending.clear();
        }
        if (batch.isEmpty()) {
            return;
        }
        if (config.getHttp().postJson("/xmtrace/upload", params(), gson.toJson(batch)) == null) {
            synchronized (pending) {
                // Failed events go back in front of events queued during the post: if [A,B] is
                // sent, C is queued and the post fails, pending becomes [A,B,C].
                pending.addAll(0, batch);
            }
        }
    }

    /**
     * Reports fragment state to PageTraceManager: resume marks the fragment's page key and starts
     * tracking it, and pause reverses both.
     */
    private final FragmentManager.FragmentLifecycleCallbacks fragmentCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
            AutoTraceHelper.attachFragmentPageKey(f, true);
            PageTraceManager.getInstance().trackFragment(f);
        }

        @Override
        public void onFragmentPaused(@NonNull FragmentManager fm, @NonNull Fragment f) {
            AutoTraceHelper.attachFragmentPageKey(f, false);
            PageTraceManager.getInstance().untrackFragment(f);
        }

        @Override
        public void onFragmentDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
            PageTraceManager.getInstance().removeFragment(f);
            // The de-duplication cache is keyed by the fragment's identity, so a destroyed
            // fragment's entries are cleared and a new instance starts empty.
            EventDeduplicator.clearCache(IdentityUtils.getIdentityKey(f));
        }
    };

    private final Application.ActivityLifecycleCallbacks activityCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
            // Only an androidx FragmentActivity has a support FragmentManager; the recursive flag
            // (true) also reports child fragments nested in other fragments.
            if (activity instanceof FragmentActivity) {
                ((FragmentActivity) activity).getSupportFragmentManager()
                        .registerFragmentLifecycleCallbacks(fragmentCallbacks, true);
            }
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
            PageTraceManager.getInstance().registerActivity(activity);
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
        }
    };
}
