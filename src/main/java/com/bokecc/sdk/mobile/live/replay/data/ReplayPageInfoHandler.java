/*
 * Fetches a replay's document metadata over HTTP, parses its broadcast, page-change and animation
 * entries, and replays them onto a DocView as playback time advances. requestMainInfo blocks on
 * the request and hands the body to parseInfoJson, which retries on a null body, fills pageInfos
 * and drawInterfaces, sorts both by time and notifies the listener. setReplayParams must be called
 * before requestMainInfo, and resetDocInfo (or a first load) must run before showDocDraw, which
 * consumes a copy of the draw list in time order. Delayed animation drawing runs on a main-looper
 * Handler, and each reset, seek or clear cancels anything still queued there.
 */
package com.bokecc.sdk.mobile.live.replay.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bokecc.sdk.mobile.live.DWHttpRequest;
import org.greenrobot.eventbus.EventBus;
import com.bokecc.common.log.base.ELog;
import com.bokecc.sdk.mobile.live.message.ErrorMsg;
import com.bokecc.sdk.mobile.live.replay.DWLiveReplayListener;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayBroadCastMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayDrawInterface;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageAnimation;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageChange;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageInfo;
import com.bokecc.sdk.mobile.live.util.HttpUtil;
import com.bokecc.sdk.mobile.live.widget.DocView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载回放文档翻页信息
 */
public class ReplayPageInfoHandler {

    private static final String TAG = "ReplayPageInfoHandler";

    private boolean firstLoad = false;  //是否第一次加载文档
    private ArrayList<ReplayPageInfo> pageInfos = new ArrayList<>();
    /**
     * Master list of page changes and animations, sorted by time after parsing; entries are never
     * removed here during playback, so it can be copied again into pendingDraws on each reset.
     */
    private ArrayList<ReplayDrawInterface> drawInterfaces = new ArrayList<>();
    /**
     * Working copy of drawInterfaces from which showDocDraw removes entries as they are drawn; it
     * stays null until the first resetDocInfo, and showDocDraw does nothing while it is null.
     */
    private ArrayList<ReplayDrawInterface> pendingDraws; // 绘制缓冲队列
    private ReplayDrawInterface currentPageChange = null; // 当前所处的翻页状态
    private Map<String, String> replayParams;
    private DocView docView;
    private Context context;
    private boolean isLiveReplay; // 当前是直播回访还是点播回访
    /**
     * Counts consecutive null responses; set back to 0 by a non-null response and by setDocView.
     */
    private int retryCount;

    /**
     * Bound to the main looper so delayed animation draws run on the UI thread whichever thread
     * calls showDocDraw.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private DWLiveReplayListener listener;


    /**
     * On a null body this re-enters requestMainInfo with the saved context and listener, so a
     * request that keeps failing makes four attempts in total (retryCount goes 0, 1, 2, 3) before
     * GET_DOC_PAGE_INFO_FAILED is posted.
     */
    private void parseInfoJson(String json) throws JSONException {
        if (json == null) {
            if (retryCount < 3) {
                retryCount++;
                ELog.e(TAG, "request dp pageInfo failed, try again. reTryTime:" + retryCount);
                requestMainInfo(context, listener);
            } else {
                ELog.e(TAG, "request replay main info data error");
                EventBus.getDefault().post(new ErrorMsg(ErrorMsg.GET_DOC_PAGE_INFO_FAILED, "get page info failed"));
            }
            return;
        }
        // Reset only on a non-null body, so a later run of failures gets a fresh set of three
        // retries.
        retryCount = 0;

        JSONObject object = new JSONObject(json); // 中含有success字段
        // getBoolean throws JSONException when the field is missing, and that exception propagates
        // out through requestMainInfo.
        boolean isSuccess = object.getBoolean("success");
        if (!isSuccess) {
            ELog.e(TAG, "parse replay info error reason:success = false");
            EventBus.getDefault().post(new ErrorMsg(ErrorMsg.GET_DOC_PAGE_INFO_FAILED, "get page info failed"));
            return;
        } else {
            ELog.i(TAG, "parse page info json filed (success) is success.");
        }

        // 判断是否有数据字段
        if (!object.has("datas")) {
            ELog.e(TAG, "page info json error: no datas");
            EventBus.getDefault().post(new ErrorMsg(ErrorMsg.DATA_PARSE_FAILED, "reason：have no datas field"));
            return;
        }

        //解析数据字段datas
        JSONObject datas = object.getJSONObject("datas");
        if (datas == null) {
            ELog.e(TAG, "page info json error, datas == null ? true");
            EventBus.getDefault().post(new ErrorMsg(ErrorMsg.DATA_PARSE_FAILED, "reason：json obj datas is null"));
            return;
        }
        if (!datas.has("meta")) {
            ELog.e(TAG, "page info json error, no meta");
            EventBus.getDefault().post(new ErrorMsg(ErrorMsg.DATA_PARSE_FAILED, "reason：have no meta field"));
            return;
        }

        //解析文档内容
        JSONObject metas = datas.getJSONObject("meta");
        if (metas == null) {
            ELog.e(TAG, "page info json error: metas == null? true");
            EventBus.getDefault().post(new ErrorMsg(ErrorMsg.DATA_PARSE_FAILED, "reason：json obj metas is null"));
            return;
        }

        if (metas.has("broadcast")) {//广播
            JSONArray broadcast = metas.getJSONArray("broadcast");
            parseBroadcast(broadcast);
        }
        // Page changes must be parsed before animations: parsePageChanges clears drawInterfaces,
        // which would drop any animations already added.
        if (metas.has("pageChange")) {//翻页
            JSONArray pageChanges = metas.getJSONArray("pageChange");
            parsePageChanges(pageChanges);
        }
        if (metas.has("animation")) {//动画
            JSONArray animations = metas.getJSONArray("animation");
            parseAnimations(animations);
        }
        // 排序:同时间戳情况下，后一个会覆盖前一个
        Collections.sort(drawInterfaces, new Comparator<ReplayDrawInterface>() {
            @Override
            public int compare(ReplayDrawInterface o1, ReplayDrawInterface o2) {
                int time1 = o1.getTime();
                int time2 = o2.getTime();
                return time1 == time2 ? 0 : (time1 > time2 ? 1 : -1);
            }
        });
        Collections.sort(pageInfos, new Comparator<ReplayPageInfo>() {
            @Override
            public int compare(ReplayPageInfo o1, ReplayPageInfo o2) {
                return Integer.compare(o1.getTime(), o2.getTime());
            }

        });

        // Runs after sorting so the queue that resetDocInfo copies is already in time order.
        restoreFirstLoad();

        if (listener != null) {
            // The listener receives the field itself, so clearData, or a later response with
            // pageChange entries, changes the list it holds.
            listener.onPageInfoList(pageInfos);
        }
    }

    /**
     * Broadcasts are not stored; they are built into a fresh list and handed straight to the
     * listener.
     */
    private void parseBroadcast(JSONArray broadcastArray) throws JSONException {
        ArrayList<ReplayBroadCastMsg> replayBroadCastMsgs = new ArrayList<>();
        for (int i = 0; i < broadcastArray.length(); i++) {
            JSONObject broadcast = broadcastArray.getJSONObject(i);
            replayBroadCastMsgs.add(new ReplayBroadCastMsg(broadcast));
        }
        if (listener != null) {
            listener.onBroadCastMessage(replayBroadCastMsgs);
        }
    }

    /**
     * If a JSONException is thrown, the entries parsed before it stay in both lists, and the
     * failure is posted as ErrorMsg 2 and thrown on.
     */
    private void parsePageChanges(JSONArray pageChangeArray) throws JSONException {
        try {
            // Clearing both lists here makes a repeated request replace page data instead of
            // appending to it.
            pageInfos.clear();
            drawInterfaces.clear();
            for (int i = 0; i < pageChangeArray.length(); i++) {
                JSONObject pageChange = pageChangeArray.getJSONObject(i);
                pageInfos.add(new ReplayPageInfo(pageChange));
                drawInterfaces.add(new ReplayPageChange(pageChange, isLiveReplay));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            EventBus.getDefault().post(new ErrorMsg(ErrorMsg.GET_DOC_PAGE_INFO_FAILED, "get page info failed"));
            throw e;
        }
    }

    /**
     * Appends to drawInterfaces without clearing, relying on parsePageChanges having cleared it
     * earlier in the same parse.
     */
    private void parseAnimations(JSONArray animationArray) throws JSONException {
        for (int i = 0; i < animationArray.length(); i++) {
            JSONObject animation = animationArray.getJSONObject(i);
            drawInterfaces.add(new ReplayPageAnimation(animation));

        }
    }

    /**
     * 需要首次加载文档时，恢复文档的初始状态
     */
    private void restoreFirstLoad() {
        // showDocDraw(0) draws only entries stamped at time 0 or earlier, which gives the document
        // its starting page.
        if (firstLoad) {
            resetDocInfo();
            showDocDraw(0);
        }
    }

    /**
     * 设置Params，用于请求数据
     *
     * @param isLiveReplay 是否是直播回放
     * @param replayParams 请求文档信息需要的参数params
     */
    public void setReplayParams(boolean isLiveReplay, Map<String, String> replayParams) {
        this.isLiveReplay = isLiveReplay;
        this.replayParams = replayParams;
    }


    public void setDocView(DocView docView) {
        this.docView = docView;
        this.retryCount = 0;
    }

    /**
     * 设置首个加载doc状态，数据解析完成后初始恢复doc状态
     *
     * @param loadDocView true：加载doc， false：不加载
     */
    public void setFirstLoadDocView(boolean loadDocView) {
        this.firstLoad = loadDocView;
    }

    /**
     * 通过网络请求新的Data数据
     */
    public void requestMainInfo(Context context, DWLiveReplayListener listener) throws JSONException {
        // Stored before the params check so a retry from parseInfoJson can reuse them.
        this.context = context;
        this.listener = listener;
        // Without setReplayParams first, nothing is requested and neither a listener callback nor
        // an error event fires.
        if (replayParams == null) {
            ELog.e(TAG, "params is null, not requestMainInfo");
            return;
        }
        String query = HttpUtil.createQueryString(replayParams);
        String url = "https://view.replay.example/api/view/replay/v2/info?" + query;
        ELog.i(TAG, "[-->start<--] request doc pages info.:Url:" + url);
        // Blocks the calling thread for up to 10000 ms; parseInfoJson treats a null result as a
        // failed attempt.
        String json = DWHttpRequest.retrieve(url, 10000);
        ELog.i(TAG, "[-->end<--] request doc pages info.");
        parseInfoJson(json);
    }

    /**
     * 初始化文档的时候，需要重置
     */
    public void resetDocInfo() {
        // Must run before showDocDraw and again before seeking backwards: showDocDraw only removes
        // entries from pendingDraws, so earlier entries return only through this fresh copy of
        // drawInterfaces.
        if (docView != null)
            docView.clearDrawInfo();
        pendingDraws = new ArrayList<>(drawInterfaces);
        if (handler != null) {
            // Cancels any animation still waiting from an earlier showDocDraw so it cannot draw
            // over the reset document.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 设置文档填充模式
     *
     * @param scaleType 文档填充模式
     */
    public void setDocScaleType(DocView.ScaleType scaleType) {
        // Requires setDocView to have been called first, because docView is used here without a
        // null check.
        docView.setDocScaleType(scaleType);
    }

    /**
     * 显示指定时间戳的数据文档
     *
     * @param time 秒
     */
    public void showDocDraw(long time) {
        if (docView == null || pendingDraws == null) {
            return;
        }
        // Drops an animation scheduled by an earlier call, so only the animation chosen in this
        // call can run.
        handler.removeCallbacksAndMessages(null);

        ReplayDrawInterface docPageChange = null, docAnimation = null; // 待刷新的翻页信息，动画信息
        // The queue is in time order, so the scan stops at the first future entry. Of the removed
        // entries, only the last page change and the last animation are drawn. Example: entries at
        // 1000 (page 2), 1500 (animation page 2) and 3000, with time 2000. The first two
        // are removed, page 2 is shown, and the animation follows 800 ms later. The entry at 3000
        // stays queued.
        Iterator<ReplayDrawInterface> iterator = pendingDraws.iterator();
        while (iterator.hasNext()) {
            ReplayDrawInterface drawInterface = iterator.next();
            if (drawInterface.getTime() <= time) { // 清扫时间有小于当前用时的绘制内容
                if (drawInterface instanceof ReplayPageAnimation) {
                    docAnimation = drawInterface;
                } else if (drawInterface instanceof ReplayPageChange) {
                    docPageChange = drawInterface;
                }
                iterator.remove();
            } else {
                break;
            }
        }
        if (docPageChange != null) { // 优先绘制翻页信息
            // Updated only when a page change is drawn, so it holds the last page shown; neither
            // resetDocInfo nor clearData resets it.
            currentPageChange = docPageChange;
            ReplayPageChange replayPageChange = (ReplayPageChange) docPageChange;
            String pageChange = docPageChange.toString();
            if (docView != null) {
                docView.changePage(pageChange);
            }
            try {
                if (listener != null) {
                    // Width and height come from the entry's JSON text; a missing key leaves 0,
                    // and any parse failure is only logged, without undoing the changePage call
                    // above.
                    JSONObject json = new JSONObject(pageChange);
                    int width = 0;
                    int height = 0;
                    if (json.has("width")) {
                        width = json.getInt("width");
                    }
                    if (json.has("height")) {
                        height = json.getInt("height");
                    }
                    listener.onPageChange(replayPageChange.getEncryptDocId(),
                            replayPageChange.getDocName(), replayPageChange.getPageNum(),
                            replayPageChange.getDocTotalPage(), width, height);
                }
            } catch (Exception e) {
                ELog.e(TAG, String.format("showDocDraw:%s", e.toString()));
            }
        }
        if (docAnimation != null) { // 延后绘制动画
            final ReplayPageAnimation animation = (ReplayPageAnimation) docAnimation;
            // An animation is skipped when the chosen page change is newer than it or is on
            // another page. Example: a page change at 3000 to page 4 and an animation at 2500 on
            // page 3; the first test returns, so only page 4 is shown.
            if (docPageChange != null) { // 存在翻页
                if (docPageChange.getTime() > docAnimation.getTime())
                    return;
                if (((ReplayPageChange) docPageChange).getPageNum() != animation.getPageNum())
                    return;
            }
            // With a page change the animation waits 800 ms so it lands after the new page is
            // drawn; on its own it is posted with no delay, still on the main looper.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (docView != null) {
                        docView.animationChange(animation.toString());
                    }
                }
            }, docPageChange == null ? 0 : 800);
        }
    }

    /**
     * May return a page from before clearData, since that method leaves this field as it is.
     */
    public ReplayDrawInterface getCurrentPageChange() {
        return currentPageChange;
    }

    /**
     * Leaves pendingDraws as an empty list, so showDocDraw draws nothing until the next
     * resetDocInfo; firstLoad, params and currentPageChange are kept.
     */
    public void clearData() {
        if (drawInterfaces != null) {
            drawInterfaces.clear();
        }
        if (pageInfos != null) {
            pageInfos.clear();
        }
        if (pendingDraws != null) {
            pendingDraws.clear();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
