package com.bokecc.sdk.mobile.live.replay.flexible;

import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayQAMsg;

import java.util.TreeSet;

/**
 *
 * <br>
 * 类描述: 视频回放异步处理回调监听器<br>
 *
 */
public interface DWLiveFlexibleReplayListener {

    /**
     * 登录成功
     * @param roomInfo
     * @param templateInfo
     */
    void onLogin(RoomInfo roomInfo, TemplateInfo templateInfo);

    /**
     * 登录失败
     * @param errorMsg
     */
    void onLoginFailed(String errorMsg);

    /**
     * 直播准备成功
     */
    void onPrepared();

    /**
     * 直播缓冲开始
     */
    void onBufferStart();

    /**
     * 直播缓冲结束
     */
    void onBufferEnd();

    /**
     * 直播时长
     */
    void onDuration(long duration);

    /**
     * 当前直播播放时间点
     */
    void onPlayTime(long playTime);

    /**
     * 直播状态改变
     */
    void onPlayStatusChange(boolean isPlaying);

    /**
     * 录播播放结束
     */
    void onCompletion();

    /**
     * 聊天消息
     * @param chatReplays
     */
    void onChatMessage(TreeSet<ReplayChatMsg> chatReplays);

    /**
     * 问答消息
     * @param qaReplays
     */
    void onQuestionAnswer(TreeSet<ReplayQAMsg> qaReplays);

}
