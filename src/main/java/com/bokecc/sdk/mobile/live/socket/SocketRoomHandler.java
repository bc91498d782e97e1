/*
 * Connects socket.io room events to DWLiveListener callbacks and to the document web view. Each
 * regist method attaches one Emitter.Listener for a named event, parses its JSON payload and
 * forwards typed results. Page and animation commands are applied to the web view only in
 * NORMAL_MODE, after a delay of 1300 ms or 3000 ms. Every command, applied or not, is stored in
 * lastDocAction, which changeDocModeType replays when the view returns to normal mode. The static
 * videoMainLayout remembers the last reported layout across handler instances until
 * setVideoMainNULL clears it.
 */
package com.bokecc.sdk.mobile.live.socket;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bokecc.sdk.mobile.live.DWLive;
import com.bokecc.sdk.mobile.live.DWLiveListener;
import com.bokecc.common.log.base.ELog;
import com.bokecc.sdk.mobile.live.pojo.BroadCastAction;
import com.bokecc.sdk.mobile.live.pojo.BroadCastMsg;
import com.bokecc.sdk.mobile.live.pojo.PageInfo;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.SettingInfo;
import com.bokecc.sdk.mobile.live.pojo.TeacherInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.rtc.RtcClient;
import com.bokecc.sdk.mobile.live.widget.DocView;
import com.bokecc.sdk.mobile.live.widget.DocWebView;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SocketRoomHandler {

    /**
     * Static, so it is shared by every handler instance. Null means no layout has been reported
     * yet: the first room_setting carrying layout_video_main always fires onSwitchVideoDoc, and
     * later ones fire it only when the value flips.
     */
    private static Boolean videoMainLayout;
    /**
     * Null until one of the setters runs; only NORMAL_MODE lets delayed page and animation
     * commands reach the web view.
     */
    private DWLive.DocModeType docModeType;

    // 记录上一次文档变化（广播、历史命令）
    private String lastDocAction = null;

    /**
     * Only records the mode; unlike changeDocModeType it never replays the stored document action.
     */
    public void setDocModeType(DWLive.DocModeType docMode) {
        docModeType = docMode;
    }

    /**
     * The mode is stored before the view checks, so pending delayed runnables see the new mode
     * even when no view is attached.
     */
    public void changeDocModeType(DWLive.DocModeType docMode, final DocView mDocView) {
        docModeType = docMode;
        if (mDocView == null || mDocView.getWebView() == null)
            return;
        // On the way back to normal mode, the latest skipped command is replayed through post, so
        // the view catches up to the page it missed.
        if (docModeType == DWLive.DocModeType.NORMAL_MODE) { // 切换到一般模式，回调页面到最后一页状态
            if (!TextUtils.isEmpty(lastDocAction)) {
                mDocView.getWebView().post(new Runnable() {

                    @Override
                    public void run() {
                        mDocView.changePage(lastDocAction);
                    }

                });
            }
        }
    }

    /**
     * Keeps only the last history entry and rebuilds it into the shape of a live page_change
     * payload (action, time, value). Keys are renamed on the way: docId to docid, docName to
     * fileName, pageNum to page and docTotalPage to totalPage. An empty array or any parse failure
     * leaves lastDocAction as it was.
     */
    public void setHistoryDocChangeInfo(String pageChangeHistoryInfo) {
        if (!TextUtils.isEmpty(pageChangeHistoryInfo)) {
            JSONObject actionobj = null;
            try {
                JSONObject pageChangeInfo = new JSONObject(pageChangeHistoryInfo);
                String pageChange = pageChangeInfo.getString("pageChange");
                // The pageChange field is read as text and then parsed again into an array of
                // entries.
                JSONArray pageChanges = new JSONArray(pageChange);
                if (pageChanges.length() > 0) {
                    JSONObject object = (JSONObject) pageChanges.get(pageChanges.length() - 1);
                    actionobj = new JSONObject();
                    actionobj.put("action", "page_change");
                    actionobj.put("time", object.getInt("time"));
                    JSONObject valueobj = new JSONObject();
                    valueobj.put("docid", object.getString("docId"));
                    valueobj.put("fileName", object.getString("docName"));
                    valueobj.put("height", object.getInt("height"));
                    valueobj.put("mode", object.getInt("mode"));
                    valueobj.put("page", object.getInt("pageNum"));
                    valueobj.put("pageTitle", object.getString("pageTitle"));
                    String docTotalPage = object.getString("docTotalPage");
                    // An empty docTotalPage becomes 0, and "12" becomes 12. A non-numeric value
                    // throws, which the catch below absorbs, so nothing is recorded.
                    valueobj.put("totalPage", TextUtils.isEmpty(docTotalPage) ? 0 : Integer.parseInt(docTotalPage));
                    valueobj.put("url", object.getString("url"));
                    valueobj.put("useSDK", object.getBoolean("useSDK"));
                    valueobj.put("width", object.getInt("width"));
                    actionobj.put("value", valueobj);
                }
            } catch (Exception e) {
                ELog.e("SocketRoomHandler", String.format("setHistoryDocChangeInfo:%s", e.toString()));
            }
            // actionobj stays null unless the whole entry converted, so a partial result never
            // replaces the previous action.
            if (actionobj != null) {
                lastDocAction = actionobj.toString();
            }
        }
    }

    /**
     * The payload's "value" field is itself JSON text and must be parsed a second time. Both
     * onBroadcastMsg overloads fire in turn, first with the plain content and then with the
     * BroadCastMsg.
     */
    public void registBroadcastMsgListener(Socket socket, final DWLiveListener listener) {
        if (socket == null) {
            return;
        }
        socket.on("broadcast_msg", new Emitter.Listener() {

            @Override
            public void call(Object... args) {
                // A null or empty first argument is dropped silently.
                if (args[0] == null || args[0].toString().isEmpty()) {
                    return;
                }
                JSONObject valueobj = null;
                String simpleString = null;
                BroadCastMsg broadCastMsg = null;
                try {
                    JSONObject actionobj = new JSONObject(args[0].toString());
                    String valueStr = actionobj.getString("value");
                    valueobj = new JSONObject(valueStr);
                    simpleString = valueobj.getString("content");
                    broadCastMsg = new BroadCastMsg(valueobj);
                } catch (JSONException e) {
                    ELog.e("SocketRoomHandler", String.format("onBroadcastMsgListener:%s", e.toString()));
                }
                // The gate is valueobj rather than the message itself. A value that parsed but
                // lacks "content" still reaches the listener, with null text and a null
                // BroadCastMsg.
                if (listener != null && valueobj != null) {
                    listener.onBroadcastMsg(simpleString);
                    listener.onBroadcastMsg(broadCastMsg);
                }
            }
        });
    }

    /**
     * The whole payload becomes a BroadCastAction; on a parse error it is logged and nothing is
     * delivered.
     */
    public void registBroadcastMsgActionListener(Socket socket, final DWLiveListener listener) {
        if (socket == null) {
            return;
        }
        socket.on("broadcast_action", new Emitter.Listener() {

            @Override
            public void call(Object... args) {
                if (args[0] == null || args[0].toString().isEmpty()) {
                    return;
                }
                try {
                    JSONObject actionobj = new JSONObject(args[0].toString());
                    BroadCastAction broadCastAction = new BroadCastAction(actionobj);
                    if (listener != null) {
                        listener.onBroadcastMsgAction(broadCastAction);
                    }
                } catch (JSONException e) {
                    ELog.e("SocketRoomHandler", "registBroadcastMsgActionListener:" + e.toString());
                }
            }
        });
    }

    /**
     * 文档变化回调
     */
    public interface DocPageChangeCallback {

        void onPageChange(Object pageInfo);
    }

    /**
     * The pdfView check happens once, at registration, so a template with pdfView "0" never gets
     * this listener. The listener is notified at once, while the web view changes page only after
     * the delay.
     */
    public void registPageChangeListener(final Context context, Socket socket, final DWLiveListener listener,
                                         TemplateInfo templateInfo, final DocView mDocView, final boolean useHttps) {
        if (socket == null || templateInfo == null || mDocView == null) {
            return;
        }
        if ("0".equals(templateInfo.getPdfView())) {
            return;
        }
        final DocWebView webView = mDocView.getWebView();
        socket.on("page_change", new Emitter.Listener() {

            @Override
            public void call(Object... args) {
                try {
                    String pageChangeInfo = args[0].toString();
                    final JSONObject actionobj = new JSONObject(pageChangeInfo);
                    ELog.i("SocketRoomHandler", "onPageChangeListener........:" + pageChangeInfo);
                    // The raw action goes to the web view first, before any parsing that could
                    // throw.
                    webView.saveOriginalPagAction(actionobj.toString());
                    final PageInfo mPageInfo = new PageInfo(actionobj.getJSONObject("value"), useHttps);
                    JSONObject value = actionobj.getJSONObject("value");
                    // 文档高度宽度
                    int data_width = 0, data_height = 0;
                    if (value.has("width")) {
                        data_width = value.getInt("width");
                    }
                    if (value.has("height")) {
                        data_height = value.getInt("height");
                    }
                    webView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (docModeType == DWLive.DocModeType.NORMAL_MODE) { // 一般模式下才同步翻页
                                ELog.i("SocketRoomHandler", "receive change page action：" + actionobj.toString());
                                webView.changePage(actionobj.toString());
                            }
                            // Recorded in every mode, so a later switch to normal mode can replay
                            // this page.
                            lastDocAction = actionobj.toString();
                        }
                    }, DWLive.getInstance().getRoomInfo().getDelayTime() == 0 ? 1300L : 3000L);
                    // This callback runs before the delayed page change, so the app hears of the
                    // change about 1.3 or 3 seconds before the document shows it.
                    if (listener != null) {
                        listener.onPageChange(mPageInfo.getDocId(), mPageInfo.getFileName(), mPageInfo.getPageIndex(), mPageInfo.getTotalPage(), data_width, data_height);
                    }
                } catch (Exception e) {
                    Log.e("SocketRoomHandler", "registPageChangeListener" + e.getMessage());
                }
            }
        });
    }

    public void registPageAnimationListener(Socket socket, final TemplateInfo templateInfo, final DocView mDocView) {
        if (socket == null || templateInfo == null || mDocView == null) {
            return;
        }
        final DocWebView webView = mDocView.getWebView();
        if (webView == null) {
            return;
        }
        // Unlike page_change, the pdfView flag is checked on every event, so a template change
        // made after registration still takes effect.
        socket.on("animation_change", new Emitter.Listener() {

            @Override
            public void call(Object... args) {
                if ("0".equals(templateInfo.getPdfView())) {
                    return;
                }
                if (args[0] == null) {
                    return;
                }
                String animationChange = args[0].toString();
                final JSONObject animationChangeInfo;
                try {
                    // Only the inner "value" object is kept; a payload without it is logged and
                    // dropped.
                    animationChangeInfo = new JSONObject(animationChange).getJSONObject("value");
                } catch (JSONException e) {
                    ELog.e("SocketRoomHandler", String.format("onPageAnimationListener:%s", e.toString()));
                    return;
                }
                webView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (docModeType == DWLive.DocModeType.NORMAL_MODE) { // 一般模式下才执行动画指令
                            mDocView.animationChange(animationChangeInfo.toString());
                        }
                        // The stored action here is a javascript: call string rather than page
                        // JSON. changeDocModeType passes whichever form was stored last to
                        // changePage.
                        lastDocAction = "javascript:animationChange(" + animationChangeInfo.toString() + ")";
                    }
                }, DWLive.getInstance().getRoomInfo().getDelayTime() == 0 ? 1300L : 3000L);
            }
        });
    }

    /**
     * Registration is skipped entirely if any of the three arguments is null.
     */
    public void registRoomSettingListener(final RtcClient rtcClient, final DWLiveListener listener, Socket socket) {
        if (rtcClient == null || listener == null || socket == null) {
            return;
        }
        socket.on("room_setting", new Emitter.Listener() {

            @Override
            public void call(Object... args) {
                try {
                    JSONObject roomSettingInfo = new JSONObject(args[0].toString());
                    SettingInfo settingInfo = new SettingInfo();
                    // Each setting is copied only when its key is present; absent keys leave
                    // SettingInfo at its defaults.
                    if (roomSettingInfo.has("source_type")) {
                        settingInfo.setSource_type(roomSettingInfo.getString("source_type"));
                    }
                    if (roomSettingInfo.has("allow_chat")) {
                        settingInfo.setAllow_chat(roomSettingInfo.getBoolean("allow_chat"));
                    }
                    if (roomSettingInfo.has("allow_question")) {
                        settingInfo.setAllow_question(roomSettingInfo.getBoolean("allow_question"));
                    }
                    if (roomSettingInfo.has("room_base_user_count")) {
                        settingInfo.setRoom_base_user_count(roomSettingInfo.getString("room_base_user_count"));
                    }
                    if (listener != null) {
                        listener.onRoomSettingInfo(settingInfo);
                    }
                    // 是否禁播
                    if (roomSettingInfo.has("is_ban")) {
                        if (roomSettingInfo.getBoolean("is_ban")) {
                            String banReason = roomSettingInfo.getString("ban_reason");
                            DWLive.getInstance().notifyBanStream(banReason);
                        }
                    }
                    // 是否开启视频直播
                    if (!roomSettingInfo.has("allow_speak_interaction")) {
                        return;
                    }
                    // The string is compared case-insensitively, so "TRUE" and "true" both select
                    // video-main.
                    if (roomSettingInfo.has("layout_video_main")) { // 黑板的样式
                        boolean currentVideoMainLayout = "true".equalsIgnoreCase(roomSettingInfo.getString("layout_video_main"));
                        if (videoMainLayout == null) { // 初始化显示布局
                            videoMainLayout = currentVideoMainLayout;
                            listener.onSwitchVideoDoc(videoMainLayout);
                        } else if (currentVideoMainLayout != videoMainLayout) { // 切换布局
                            videoMainLayout = currentVideoMainLayout;
                            listener.onSwitchVideoDoc(videoMainLayout);
                        }
                    } else if (DWLive.getInstance().getTemplateInfo() != null) { // 只有在templateInfo不为空时走这里
                        switch (DWLive.getInstance().getTemplateInfo().getType()) {
                            case "1":
                            case "2":
                            case "3":
                            case "6":
                                videoMainLayout = true;
                                break;
                            case "4":
                            case "5":
                                videoMainLayout = false;
                                break;
                            default:
                                videoMainLayout = true;
                                break;
                        }
                        listener.onSwitchVideoDoc(videoMainLayout);
                    }
                    boolean allowSpeakInteraction = roomSettingInfo.getBoolean("allow_speak_interaction");
                    // When interaction is allowed, the one-argument update is used. When it is
                    // not, a third-party block picks the provider. For example,
                    // {"provider":"agora","status":"false"} calls updateAllowSpeakStatus(false,
                    // AGORA), and any other provider maps to SELF.
                    if (allowSpeakInteraction) {
                        rtcClient.updateAllowSpeakStatus(allowSpeakInteraction); // 是否开启视频
                    } else {
                        if (roomSettingInfo.has("allow_speak_third_party")) {
                            JSONObject allowSpeakThirdParty = roomSettingInfo.getJSONObject("allow_speak_third_party");
                            boolean agora = "agora".equals(allowSpeakThirdParty.getString("provider"));
                            boolean status = "true".equals(allowSpeakThirdParty.getString("status"));
                            rtcClient.updateAllowSpeakStatus(status, agora ? RtcClient.AGORA : RtcClient.SELF);
                        } else {
                            rtcClient.updateAllowSpeakStatus(allowSpeakInteraction); // 是否开启视频
                        }
                    }
                } catch (JSONException e) {
                    Log.e("SocketRoomHandler", e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * The count is parsed as a decimal string: "25" gives 25, a null argument reports 0, and
     * non-numeric text is logged without a callback.
     */
    public void registRoomUserCountListener(final DWLiveListener listener, Socket socket) {
        if (listener == null || socket == null) {
            return;
        }
        socket.on("room_user_count", new Emitter.Listener() {

            @Override
            public void call(Object... args) {
                try {
                    if (args[0] == null) {
                        listener.onUserCountMessage(0);
                        return;
                    }
                    int userCount = Integer.parseInt(args[0].toString());
                    listener.onUserCountMessage(userCount);
                } catch (Exception e) {
                    Log.e("SocketRoomHandler", e.getMessage());
                }
            }
        });
    }

    /**
     * A null payload reports null, and a payload without "teachers" reports an empty list. Each
     * teacher needs id and name, while role falls back to an empty string. A teacher missing id or
     * name aborts the whole list, and no callback is made.
     */
    public void registerRoomTeacherCountListener(final DWLiveListener listener, Socket socket) {
        if (listener == null || socket == null) {
            return;
        }
        socket.on("room_teachers", new Emitter.Listener() {

            @Override
            public void call(Object... args) {
                try {
                    if (args[0] == null) {
                        listener.onOnlineTeachers(null);
                        return;
                    }
                    String jsonString = args[0].toString();
                    JSONObject jsonObject = new JSONObject(jsonString);
                    List<TeacherInfo> onlineTeachers = new LinkedList<>();
                    if (jsonObject.has("teachers")) {
                        JSONArray teachers = jsonObject.getJSONArray("teachers");
                        for (int i = 0; i < teachers.length(); i++) {
                            TeacherInfo teacherInfo = new TeacherInfo();
                            JSONObject teacher = teachers.getJSONObject(i);
                            teacherInfo.setId(teacher.getString("id"));
                            teacherInfo.setName(teacher.getString("name"));
                            teacherInfo.setRole(teacher.optString("role"));
                            onlineTeachers.add(teacherInfo);
                        }
                    }
                    listener.onOnlineTeachers(onlineTeachers);
                } catch (Exception e) {
                    Log.e("SocketRoomHandler", e.getMessage());
                }
            }
        });
    }

    /**
     * The first argument's text is passed on unparsed.
     */
    public void registInformationListener(final DWLiveListener listener, Socket socket) {
        if (listener == null || socket == null) {
            return;
        }
        socket.on("information", new Emitter.Listener() {

            @Override
            public void call(Object... args) {
                listener.onInformation(args[0].toString());
            }
        });
    }

    public void registNotificationListener(final DWLiveListener listener, Socket socket) {
        if (listener == null || socket == null) {
            return;
        }
        socket.on("notification", new Emitter.Listener() {

            @Override
            public void call(Object... args) {
                // The first argument is passed straight through as a String.
                listener.onNotification((String) args[0]);
            }
        });
    }

    /**
     * The room is marked banned before the payload is parsed, so the flag is set even when the
     * reason is missing and no callback follows.
     */
    public void registBanStreamListener(final DWLiveListener listener, Socket socket) {
        if (listener == null || socket == null) {
            return;
        }
        socket.on("ban_stream", new Emitter.Listener() {

            @Override
            public void call(Object... args) {
                try {
                    RoomInfo info = DWLive.getInstance().getRoomInfo();
                    if (info != null) {
                        info.setIsBan(1);
                    }
                    JSONObject banStreamObject = new JSONObject(args[0].toString());
                    listener.onBanStream(banStreamObject.getString("reason"));
                } catch (Exception e) {
                    ELog.e("SocketRoomHandler", String.format("onBanStreamListener:%s", e.toString()));
                }
            }
        });
    }

    /**
     * Clears the ban flag on the shared room info, then notifies the listener; the payload is
     * ignored.
     */
    public void registUnbanStreamListener(final DWLiveListener listener, Socket socket) {
        if (listener == null || socket == null) {
            return;
        }
        socket.on("unban_stream", new Emitter.Listener() {

            @Override
            public void call(Object... args) {
                RoomInfo info = DWLive.getInstance().getRoomInfo();
                if (info != null) {
                    info.setIsBan(0);
                }
                listener.onUnbanStream();
            }
        });
    }

    /**
     * Forwards the first argument, cast to String, to onSwitchSource.
     */
    public void registSwitchSourceListener(final DWLiveListener listener, Socket socket) {
        if (listener == null || socket == null) {
            return;
        }
        socket.on("switch_source", new Emitter.Listener() {

            @Override
            public void call(Object... args) {
                listener.onSwitchSource((String) args[0]);
            }
        });
    }

    /**
     * The session is stopped before the listener hears of it. If kick_out_type is not numeric, the
     * live instance is already stopped but onKickOut is never called.
     */
    public void registKickOutListener(final DWLive live, final DWLiveListener listener, Socket socket) {
        if (live == null || listener == null || socket == null) {
            return;
        }
        socket.on("kick_out", new Emitter.Listener() {

            @Override
            public void call(Object... args) {
                try {
                    JSONObject jsonObject = new JSONObject(args[0].toString());
                    String kickOutType = jsonObject.getString("kick_out_type");
                    live.stop();
                    listener.onKickOut(Integer.parseInt(kickOutType));
                } catch (Exception e) {
                    ELog.e("SocketRoomHandler", String.format("onKickOutListener:%s", e.toString()));
                }
            }
        });
    }

    /**
     * Emits the request only while connected. The reply arrives through the room_user_count
     * listener registered above.
     */
    public void sendRoomUserCount(Socket socket) {
        if (socket != null && socket.connected()) {
            socket.emit("room_user_count");
        }
    }

    /**
     * Same pattern as above, with the answer delivered through the room_teachers listener.
     */
    public void sendRoomTeacherCount(Socket socket) {
        if (socket != null && socket.connected()) {
            socket.emit("room_teachers");
        }
    }

    /**
     * Resets the shared layout memory, so the next room_setting carrying layout_video_main reports
     * its layout again even if the value is unchanged.
     */
    public void setVideoMainNULL() {
        videoMainLayout = null;
    }
}
