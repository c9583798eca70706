/*
 * Tracks the current page as fragments, activities and named virtual pages appear, and carries
 * trace ids and a short click-source history from page to page. Each page is a PageInfo kept in
 * pageInfos by key and bound to its fragment's view. currentPage is the page last switched to,
 * pageStack is the visit history fed by addToStack, and activityPages saves a page per registered
 * activity for later resuming. Click events store a pending trace id and source on currentPage,
 * and createChild moves them into the next page. Other methods copy page trace ids onto upload
 * events.
 */
package com.ximalaya.ting.android.xmtrace.pagetrace;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.ximalaya.ting.android.xmtrace.AutoTraceHelper;
import com.ximalaya.ting.android.xmtrace.TraceDispatcher;
import com.ximalaya.ting.android.xmtrace.model.ConfigDataModel;
import com.ximalaya.ting.android.xmtrace.model.Event;
import com.ximalaya.ting.android.xmtrace.model.ResouceModel;
import com.ximalaya.ting.android.xmtrace.model.UbtSourceModel;
import com.ximalaya.ting.android.xmtrace.model.UploadEvent;
import com.ximalaya.ting.android.xmtrace.utils.IdentityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PageTraceManager {
    /**
     * The initial page has no name, so methods that need currentPage.pageName do nothing until a
     * page has been tracked.
     */
    private PageTraceManager() {
        currentPage = new PageInfo();
    }

    private static class InstanceHolder {
        private static final PageTraceManager instance = new PageTraceManager();
    }

    public static PageTraceManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Pages by key: a fragment's identity key, the fixed play page key, or a virtual page's name.
     * Used for trace id lookups and to find a fragment's parent page.
     */
    private Map<String, PageInfo> pageInfos = new ConcurrentHashMap<>();
    /**
     * Visit history in order, with the last element as the top. It is a plain LinkedList, so
     * trackFragment and findVisiblePage copy it inside a try before reading.
     */
    private LinkedList<PageInfo> pageStack = new LinkedList<>();
    private PageInfo currentPage;
    /**
     * Maps an activity key to the page that was current when registerActivity ran. The entry is
     * removed once a fragment of that activity resumes it.
     */
    private HashMap<String, PageInfo> activityPages = new HashMap<>();

    /**
     * Switches currentPage for a fragment that became visible, by one of three paths. It resumes
     * the page saved for its activity, jumps to the last virtual page that followed the fragment's
     * page in the stack, or creates a child of currentPage. Each switching path notifies the
     * dispatcher and sets currentPage. Fragments whose canonical name is the PlayBarFragment class
     * are ignored.
     */
    public void trackFragment(Fragment fragment) {
        if (fragment == null) return;
        if ("com.ximalaya.ting.android.host.fragment.play.PlayBarFragment".equals(fragment.getClass().getCanonicalName())) {
            return;
        }

        String activityKey = getPageKey(fragment.getActivity());
        String fragmentKey = getPageKey(fragment);

        //fragment的View已不存在
        if (fragment.getView() == null) return;

        // This is the page bound to the view on an earlier call, or null the first time this view
        // is tracked.
        PageInfo page = AutoTraceHelper.getPageTraceId(fragment.getView());

        if (page == null) {
            //View上没有绑定的Page,移除Activity对应的页面
            activityPages.remove(activityKey);
        }

        // 如果当前Activity的页面已经存在,则切换到以前的页面继续
        if (activityPages.containsKey(activityKey)) {
            //如果Activity对应的是虚拟页面,则找出栈中其前面的虚拟页面.
            PageInfo visiblePage = findVisiblePage(activityKey);
            //没有找到对应页面,或找到的页面就是当前Fragment,则切换页面
            if (visiblePage == null || fragmentKey.equals(visiblePage.pageName)) {
                // The saved entry is removed, so a registered page is resumed at most once per
                // registerActivity call.
                page = activityPages.remove(activityKey);
                TraceDispatcher.getInstance().notifyPageChanged(page);
                currentPage = page;
            }
            updateFragmentVisible(fragment, true);
            return;
        }

        //切换以前的页面.
        if (page != null) {
            // The copy gives lastIndexOf and indexed reads a snapshot. If copying throws, the list
            // stays partly filled and the lookup may miss.
            List<PageInfo> pageList = new ArrayList<>();
            try {
                pageList.addAll(pageStack);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Example: stack [A, P, V1, V2, B] and page P gives index 1. V1 and V2 are virtual and
            // the walk stops at B, so V2 becomes current and the previously current page is marked
            // visible.
            int index = pageList.lastIndexOf(page);
            if (index >= 0 && index < pageList.size() - 1) {
                PageInfo realPage = pageList.get(index + 1);
                //该页面后紧跟虚拟页面时,切换到连续虚拟页面中的最后一个
                if (realPage != null && realPage.virtualPage) {
                    for (int i = index + 2; i < pageList.size(); i++) {
                        PageInfo nextPage = pageList.get(i);
                        if (nextPage != null && nextPage.virtualPage) {
                            realPage = nextPage;
                        } else {
                            break;
                        }
                    }
                    TraceDispatcher.getInstance().notifyPageChanged(realPage);
                    setPageVisible(currentPage.pageName, true);
                    currentPage = realPage;
                    return;
                }
            }
        }

        // A new page is created when the view has none yet, or when shouldTrack allows re-tracking
        // a play page subpage; otherwise the bound page is reused.
        if (shouldTrack(page)) {
            //Fragment自身或其父Fragment为播放页面时,为播放页面的子页面
            Fragment parentPage = fragment.getParentFragment();
            boolean isPlaySubpage = isPlayPageFragment(fragment);

            //生成新的Page
            page = currentPage.createChild(fragmentKey, parentPage == null ? null : pageInfos.get(IdentityUtils.getIdentityKey(parentPage)));
            page.fromPlayPage = isPlaySubpage;
            page.activityKey = activityKey;
            AutoTraceHelper.bindPageTraceId(fragment.getView(), page);
            pageInfos.put(fragmentKey, page);
        }

        //页面不为播放页面子页面时取消禁止追踪标志
        if (!page.fromPlayPage) {
            disabled = false;
        }

        //通知页面改变
        TraceDispatcher.getInstance().notifyPageChanged(page);

        updateFragmentVisible(fragment, true);
        currentPage = page;
    }

    /**
     * A name seen before simply becomes current again. A new name becomes a virtual child of
     * currentPage in the same activity. Nothing is bound to a view, and the dispatcher is notified
     * in both cases.
     */
    public void trackPageName(String pageName) {
        if (TextUtils.isEmpty(pageName)) return;
        if (pageInfos.containsKey(pageName)) {
            currentPage = pageInfos.get(pageName);
        } else {
            PageInfo page = currentPage.createChild(pageName, null);
            page.virtualPage = true;
            page.activityKey = currentPage.activityKey;
            pageInfos.put(pageName, page);
            currentPage = page;
        }
        TraceDispatcher.getInstance().notifyPageChanged(currentPage);
    }

    /**
     * 禁止播放页面子页面的重新track,直到非播放页面被track
     */
    public void disable() {
        this.disabled = true;
    }

    /**
     * Only marks the fragment's page invisible; the page stays in pageInfos and in the stack.
     */
    public void untrackFragment(Fragment fragment) {
        if (fragment == null) return;
        if ("com.ximalaya.ting.android.host.fragment.play.PlayBarFragment".equals(fragment.getClass().getCanonicalName())) {
            return;
        }
        updateFragmentVisible(fragment, false);
    }

    /**
     * Untracking only hides the page, while tracking runs the full trackFragment switch.
     */
    public void setFragmentTracked(Fragment fragment, boolean tracked) {
        if (fragment == null) return;
        if ("com.ximalaya.ting.android.host.fragment.play.PlayBarFragment".equals(fragment.getClass().getCanonicalName())) {
            return;
        }
        if (!tracked) updateFragmentVisible(fragment, false);
        else trackFragment(fragment);
    }

    public void removeFragment(Fragment fragment) {
        if (fragment == null) return;
        String key = getPageKey(fragment);
        removePage(key);
    }

    //移除pageInfos中指定页面及其所有子页面
    private void removePage(String key) {
        if (pageInfos.size() == 0 || key == null) return;
        PageInfo removed = pageInfos.remove(key);
        if (removed == null) return;
        // ConcurrentHashMap allows removing entries while iterating. Each page whose parent name
        // equals the removed key is removed together with its own descendants.
        for (Map.Entry<String, PageInfo> item : pageInfos.entrySet()) {
            if (item.getValue().parent != null && key.equals(item.getValue().parent.pageName)) {
                removePage(item.getKey());
            }
        }
    }

    /**
     * 把页面添加到页面堆栈
     * 相同页面会去重，但是playpage PlayBarFragment这几个页面不用
     */
    public void addToStack(Object obj) {
        // Anything that is not a PageInfo is ignored.
        if (!(obj instanceof PageInfo)) return;
        PageInfo page = (PageInfo) obj;
        String name = page.pageName;

        // Play page subpages skip this search, so the same name can appear in the stack more than
        // once.
        if (!page.fromPlayPage) {
            int index = -1;
            //从后向前遍历
            for (int i = pageStack.size() - 1; i >= 0; i--) {
                if (pageStack.get(i).pageName.equals(name)) {
                    index = i;
                    break;
                }
            }

            if (index >= 0) {
                //前一个页面和要跳转的页面相同，删除pageStack中从前一个页面到头部的所有页面
                while (pageStack.size() > index + 1) {
                    PageInfo removed = pageStack.removeLast();
                    if (removed != null && removed.virtualPage && removed.pageName != null) {
                        pageInfos.remove(removed.pageName);
                    }
                }
                return;
            }
        }

        // Before a non-virtual page is pushed, trailing non-virtual pages that never got a
        // currPage from attachTraceToEvent are dropped. The first virtual page, or a page with a
        // currPage, stops the loop. Virtual pages are pushed without this pruning.
        while (pageStack.size() != 0 && !page.virtualPage) {
            PageInfo removed = pageStack.getLast();
            if (!removed.virtualPage && removed.currPage == null) {
                //currPage为空时直接删除栈尾对象
                pageStack.remove(removed);
                continue;
            }
            break;
        }
        pageStack.add(page);
    }

    /**
     * 把栈顶页面的追踪信息添加到Event中
     */
    public void attachTraceToEvent(UploadEvent event) {
        // Tags the top page with the event's currPage and copies that page's trace ids and source
        // history onto the event. attachPageTraceByCurrPage later finds pages by this tag.
        if (event == null || event.props == null) return;
        if (pageStack.size() == 0) return;

        String currPage = event.props.get("currPage");
        if (currPage == null) return;

        PageInfo pageInfo = pageStack.getLast();
        pageInfo.currPage = currPage;

        event.ubtPrevTraceId = pageInfo.traceInfo.prevTraceId;
        event.ubtTraceId = pageInfo.traceInfo.currTraceId;
        event.ubtSource = pageInfo.traceInfo.sourceHistory;
    }

    /**
     * 按事件的currPage从栈中找到对应页面,并把其追踪信息添加到Event中
     */
    public void attachPageTraceByCurrPage(UploadEvent event) {
        if (event == null || event.props == null) return;
        if (pageStack.size() == 0) return;

        String currPage = event.props.get("currPage");
        if (currPage == null) return;

        // The search runs from the top, so the most recent page with that currPage wins; with no
        // match the event is left unchanged.
        for (int i = pageStack.size() - 1; i >= 0; i--) {
            PageInfo pageInfo = pageStack.get(i);
            if (currPage.equals(pageInfo.currPage)) {
                event.ubtPrevTraceId = pageInfo.traceInfo.prevTraceId;
                event.ubtTraceId = pageInfo.traceInfo.currTraceId;
                event.ubtSource = pageInfo.traceInfo.sourceHistory;
                break;
            }
        }
    }

    /**
     * 在事件上报设置traceId前将traceId字段填入当前页面的追踪信息中
     */
    public void fillEventTraceIds(UploadEvent event) {
        // Events with metaId 0 carry no trace and are skipped.
        if (event == null || event.metaId == 0) return;

        if (currentPage != null && currentPage.pageName != null) {
            // True when the metaId is in either the trace map or the click map of the
            // configuration.
            boolean hasTrackMetaId = hasMetaId(event.metaId);

            String traceId = null;
            if (hasTrackMetaId) {
                // An explicit ubtTraceId in the event props takes precedence over the page's
                // stored or newly created id.
                traceId = event.props == null ? null : event.props.get("ubtTraceId");
                if (traceId == null)
                    traceId = getTraceIdFromEvent(pageInfos.get(currentPage.pageName), event);
            }

            // Only click and dialogClick events set the pending id and source, which the next
            // createChild turns into the new page's trace. A click with an unconfigured metaId
            // clears the pending id but still records its source. That source is null when the
            // metaId has no resource entry.
            if ("click".equals(event.serviceId) || "dialogClick".equals(event.serviceId)) {
                currentPage.traceInfo.pendingTraceId = hasTrackMetaId ? traceId : null;
                currentPage.traceInfo.pendingSource = buildSourceModel(event);
            }
            return;
        }
    }

    /**
     * 在事件上报设置traceId前将traceId字段填入当前页面的追踪信息中
     */
    public void fillTraceIds(Event event) {
        // Mirrors fillEventTraceIds for Event objects, which keep props in getProperties and the
        // metaId in trackEvent.
        if (event == null || event.trackEvent == null || event.trackEvent.metaId == 0)
            return;


        if (currentPage != null && currentPage.pageName != null) {
            boolean hasTrackMetaId = hasMetaId(event.trackEvent.metaId);

            String traceId = null;
            if (hasTrackMetaId) {
                // For a non-click event without a ubtTraceId property, this still creates and
                // stores an id for the metaId, so later events on the same page reuse it.
                if (event.getProperties() == null || !event.getProperties().containsKey("ubtTraceId"))
                    traceId = getOrCreateTraceId(pageInfos.get(currentPage.pageName), event.trackEvent.metaId);
            }

            if ("click".equals(event.getServiceId()) || "dialogClick".equals(event.getServiceId())) {
                if (hasTrackMetaId) {
                    traceId = event.getProperties() == null ? null : (String) event.getProperties().get("ubtTraceId");
                    if (traceId == null)
                        traceId = getOrCreateTraceId(pageInfos.get(currentPage.pageName), event.trackEvent.metaId);
                }
                currentPage.traceInfo.pendingTraceId = hasTrackMetaId ? traceId : null;
                currentPage.traceInfo.pendingSource = buildSourceModelFromEvent(event);
            }
        }
    }

    /**
     * 给事件中添加页面追踪信息
     */
    public void fillTraceForProps(UploadEvent event) {
        // With a configured metaId, the page's current id shifts to previous and the event's own
        // id, or the page's per-metaId id, becomes current. Otherwise the page's stored ids pass
        // through. Example: page ids prev=p, curr=c and a traced event with id t give
        // ubtPrevTraceId=c and ubtTraceId=t.
        if (pageStack.size() == 0) return;

        PageInfo pageInfo = pageStack.getLast();
        if (pageInfo == null || pageInfo.pageName == null) return;

        boolean hasTrackMetaId = hasMetaId(event.metaId);
        String currId = pageInfo.traceInfo.currTraceId;
        String prevId = pageInfo.traceInfo.prevTraceId;
        if (hasTrackMetaId) {
            prevId = currId;
            currId = getTraceIdFromEvent(pageInfos.get(pageInfo.pageName), event);
        }

        // With propsM present, only entries lacking their own ubtTraceId get currId, and the
        // event-level ubtTraceId is left as it is.
        if (event.propsM != null) {
            for (UploadEvent.PropsM item : event.propsM) {
                if (item.ubtTraceId == null) item.ubtTraceId = currId;
            }
        } else {
            event.ubtTraceId = currId;
        }

        event.ubtPrevTraceId = prevId;
        event.ubtSource = pageInfo.traceInfo.sourceHistory;
    }

    /**
     * 当页面上报后清空traceIds
     */
    public void clearCurrentTraceIds() {
        // Clearing the per-metaId ids makes the next traced event on the current page get a fresh
        // UUID.
        if (currentPage == null || currentPage.pageName == null) return;

        PageInfo pageInfo = pageInfos.get(currentPage.pageName);
        if (pageInfo == null) return;

        if (pageInfo.metaTraceIds != null)
            pageInfo.metaTraceIds.clear();
    }

    public void registerActivity(Activity activity) {
        if (activity == null) return;
        // Saves currentPage under the activity key. trackFragment resumes it for a fragment of
        // that activity whose view already has a page bound.
        activityPages.put(getPageKey(activity), currentPage);
    }

    /**
     * Set by disable() or when a play page subpage is refused. Cleared when trackFragment tracks a
     * page that is not a play page subpage.
     */
    private boolean disabled;

    /**
     * Decides whether a fragment view needs a new page; views without a page always get one, and
     * non-play pages never do. A play page subpage gets one when the previous page is unnamed or
     * from the play page. If the previous page is visible, it gets one unless disabled. Otherwise
     * it is refused and further re-tracking is disabled.
     */
    private boolean shouldTrack(PageInfo pageInfo) {
        if (pageInfo == null) return true;
        // 如果不是播放页面或其子页面,则不track
        if (!pageInfo.fromPlayPage) return false;
        // 是播放页面，检查之前的页面
        String prevPageKey = currentPage.pageName;
        if (prevPageKey == null) return true;

        PageInfo prevPage = pageInfos.get(prevPageKey);
        if (prevPage != null && prevPage.fromPlayPage) return true;
        if (prevPage != null && prevPage.visible) return !disabled;
        // 否则禁止track播放相关页面
        if (pageInfo.fromPlayPage) disabled = true;

        return false;
    }

    /**
     * Every instance of the play fragment class maps to one fixed key, so all of them share one
     * PageInfo and one visibility flag. Other objects use their identity key.
     */
    private String getPageKey(Object o) {
        if (o == null) return null;
        // PlayFragmentNew 使用固定的key
        if ("com.ximalaya.ting.android.main.playpage.fragment.PlayFragmentNew".equals(o.getClass().getCanonicalName())) {
            return "com.ximalaya.ting.android.main.playpage.fragment.PlayFragmentNew";
        }

        return IdentityUtils.getIdentityKey(o);
    }


    /**
     * Walks up the parent chain, so any fragment nested under the play fragment counts as a play
     * page subpage.
     */
    private boolean isPlayPageFragment(Fragment fragment) {
        if (fragment == null) return false;

        if (fragment.getClass().getCanonicalName().equals("com.ximalaya.ting.android.main.playpage.fragment.PlayFragmentNew"))
            return true;

        return isPlayPageFragment(fragment.getParentFragment());
    }

    private String getTraceIdFromEvent(PageInfo pageInfo, UploadEvent event) {
        if (event == null) return null;
        String traceId = event.props == null ? null : event.props.get("ubtTraceId");
        if (traceId == null)
            traceId = getOrCreateTraceId(pageInfo, event.metaId);

        return traceId;
    }

    /**
     * A trace metaId gets one UUID per page, created on first use and kept until
     * clearCurrentTraceIds. A click metaId recurses with the metaId that traceClickIdMap maps it
     * to, so both share one id. Other metaIds give null.
     */
    private String getOrCreateTraceId(PageInfo pageInfo, int metaId) {
        if (pageInfo == null) return null;

        if (ConfigDataModel.traceMetaIdMap.containsKey(metaId)) {
            String value = pageInfo.metaTraceIds.get(metaId);
            if (value == null) {
                value = UUID.randomUUID().toString();
                pageInfo.metaTraceIds.put(metaId, value);
            }
            return value;
        } else if (ConfigDataModel.clickMetaIdMap.containsKey(metaId)) {
            // 如果为视图点击,则使用对应的视图曝光id
            return getOrCreateTraceId(pageInfo, ConfigDataModel.traceClickIdMap.get(metaId));
        }
        return null;
    }

    private void updateFragmentVisible(Fragment fragment, boolean visible) {
        if (fragment == null) return;
        String key = getPageKey(fragment);
        setPageVisible(key, visible);
    }

    private void setPageVisible(String pageName, boolean visible) {
        if (pageName == null) return;

        PageInfo pageInfo = pageInfos.get(pageName);
        if (pageInfo != null) {
            pageInfo.visible = visible;
        }
    }

    // Activity对应页面为虚拟页面时,查找栈中其前面的虚拟页面
    private PageInfo findVisiblePage(String activityKey) {
        PageInfo activityPage = activityPages.get(activityKey);
        if (activityPage != null && activityPage.virtualPage) {
            List<PageInfo> pageList = new ArrayList<>();
            try {
                pageList.addAll(pageStack);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Example: stack [V0, A, V1] with V1 saved for the activity returns V0, the nearest
            // earlier virtual page. A saved page that is not virtual is returned directly.
            int index = pageList.lastIndexOf(activityPage);
            if (index >= 0) {
                for (int i = index - 1; i >= 0; i--) {
                    PageInfo page = pageList.get(i);
                    if (page != null && page.virtualPage) {
                        return page;
                    }
                }
            }
            return null;
        }
        return activityPage;
    }

    //==============================================================================================
    // PageInfo
    //==============================================================================================

    private static class PageTraceInfo {
        public String prevTraceId;
        public String currTraceId;
        public String pendingTraceId;
        public List<UbtSourceModel> sourceHistory;
        public UbtSourceModel pendingSource;

        /**
         * A pending click id becomes the new current id and the old current id becomes previous;
         * without one, both ids carry over unchanged. The pending source is appended to a copy of
         * the history, which is trimmed to its last three entries. The pending fields are then
         * cleared, so one click feeds only one child page.
         */
        public PageTraceInfo copyForNextPage() {
            PageTraceInfo traceInfo = new PageTraceInfo();
            traceInfo.prevTraceId = pendingTraceId == null ? prevTraceId : currTraceId;
            traceInfo.currTraceId = pendingTraceId == null ? currTraceId : pendingTraceId;
            traceInfo.sourceHistory = sourceHistory == null ? null : new ArrayList<>(sourceHistory);
            if (pendingSource != null) {
                if (traceInfo.sourceHistory == null)
                    traceInfo.sourceHistory = new ArrayList<>();
                traceInfo.sourceHistory.add(pendingSource);
                while (traceInfo.sourceHistory.size() > 3)
                    traceInfo.sourceHistory.remove(0);
            }
            pendingTraceId = null;
            pendingSource = null;
            return traceInfo;
        }

        @Override
        public String toString() {
            return "PageTraceInfo: prevTraceId: " + prevTraceId + "  currTraceId: " + currTraceId;
        }
    }

    public static class PageInfo {
        public String pageName;
        public PageInfo parent;
        public String currPage;
        public boolean fromPlayPage;
        public String activityKey;
        public PageTraceInfo traceInfo = new PageTraceInfo();
        public boolean visible = true;
        /**
         * Per-metaId trace ids that getOrCreateTraceId created for this page.
         */
        public Map<Integer, String> metaTraceIds = new ConcurrentHashMap<>();

        public boolean tracked = true;

        //是否为按页面名track的虚拟页面
        public boolean virtualPage = false;

        public PageInfo createChild(String pageName, PageInfo parent) {
            PageInfo child = new PageInfo();
            child.pageName = pageName;
            child.parent = parent;
            child.traceInfo = traceInfo.copyForNextPage();
            return child;
        }

        @Override
        public String toString() {
            return "PageInfo: pageName: " + pageName + "  parent: " + (parent == null ? null : parent.pageName) + "  currPage: " + currPage;
        }
    }

    /**
     * Builds a click source from the resource configured for the metaId, copying only listed
     * attributes that the event carries. Returns null when no matching resource exists. props
     * stays null when there are no attributes or no event props.
     */
    private static UbtSourceModel buildSourceModel(UploadEvent event) {
        ResouceModel res = ConfigDataModel.gResoucesMap.get(event.metaId);
        if (res == null || res.metaId != event.metaId) return null;

        Map<String, String> evtProps = event.props;
        List<String> attrs = res.attrs;

        UbtSourceModel model = new UbtSourceModel();
        model.metaId = event.metaId;
        if (evtProps != null && attrs != null && !attrs.isEmpty()) {
            model.props = new HashMap<>(8);
            for (String key : attrs) {
                String value = evtProps.get(key);
                if (value != null) model.props.put(key, value);
            }
        }

        return model;
    }

    /**
     * Mirrors buildSourceModel but reads Event properties, casting each value to String.
     */
    private static UbtSourceModel buildSourceModelFromEvent(Event event) {
        if (event == null || event.trackEvent == null) return null;
        ResouceModel res = ConfigDataModel.gResoucesMap.get(event.trackEvent.metaId);
        if (res == null || res.metaId != event.trackEvent.metaId) return null;

        Map<?, ?> evtProps = event.getProperties();
        List<String> attrs = res.attrs;

        UbtSourceModel model = new UbtSourceModel();
        model.metaId = event.trackEvent.metaId;
        if (evtProps != null && attrs != null && !attrs.isEmpty()) {
            model.props = new HashMap<>(8);
            for (String key : attrs) {
                String value = (String) evtProps.get(key);
                if (value != null) model.props.put(key, value);
            }
        }

        return model;
    }

    private static boolean hasMetaId(int metaId) {
        return ConfigDataModel.traceMetaIdMap.containsKey(metaId) ||
                ConfigDataModel.clickMetaIdMap.containsKey(metaId);
    }
}
