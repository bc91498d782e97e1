/*
 * Callback interface through which the live room hands the app stream state, chat, Q&A, document
 * pages, broadcasts, interactive features such as roll call, lottery, votes, questionnaires and
 * practice, and errors. In the shown code onInitFinished is called from a main-handler task after
 * socket authorization, onStreamEnd from a delayed main-handler task after an end-stream event,
 * and onException from a pool thread when fetching the play URL fails. Each of these callers
 * checks that a listener is set before calling it, so implementations may run on different
 * threads.
 */
package com.bokecc.sdk.mobile.live;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.pojo.Answer;
import com.bokecc.sdk.mobile.live.pojo.BroadCastAction;
import com.bokecc.sdk.mobile.live.pojo.BroadCastMsg;
import com.bokecc.sdk.mobile.live.pojo.ChatMessage;
import com.bokecc.sdk.mobile.live.pojo.PracticeInfo;
import com.bokecc.sdk.mobile.live.pojo.PracticeRankInfo;
import com.bokecc.sdk.mobile.live.pojo.PracticeStatisInfo;
import com.bokecc.sdk.mobile.live.pojo.PracticeSubmitResultInfo;
import com.bokecc.sdk.mobile.live.pojo.PrivateChatInfo;
import com.bokecc.sdk.mobile.live.pojo.QualityInfo;
import com.bokecc.sdk.mobile.live.pojo.Question;
import com.bokecc.sdk.mobile.live.pojo.QuestionnaireInfo;
import com.bokecc.sdk.mobile.live.pojo.QuestionnaireStatisInfo;
import com.bokecc.sdk.mobile.live.pojo.SettingInfo;
import com.bokecc.sdk.mobile.live.pojo.TeacherInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * DWLiveListener的定义，回调接口。
 */
public interface DWLiveListener {

    /**
     * 直播流开始的回调
     */
    void onStreamStart();

    /**
     * 直播流结束的回调
     */
    void onStreamEnd(boolean endNormal);

    /**
     * 直播流播放状态的回调。
     *
     * @param playStatus 直播流播放的状态
     */
    void onLiveStatus(DWLive.PlayStatus playStatus);

    /**
     * 历史聊天信息的回调。
     *
     * @param historyMessage 历史聊天消息
     */
    void onHistoryChatMessage(ArrayList<ChatMessage> historyMessage);

    /**
     * 公聊消息的回调。
     *
     * @param chatMessage 公聊消息
     */
    void onPublicChatMessage(ChatMessage chatMessage);

    /**
     * Delivers the room's historical questions and answers as two separate lists, unlike
     * onQuestion and onAnswer, which carry one item each.
     */
    void onHistoryQuestionAnswer(List<Question> questions, List<Answer> answers);

    /**
     * Called with a single question object.
     */
    void onQuestion(Question question);

    /**
     * Carries only the id of the published question, not the question object itself.
     */
    void onPublishQuestion(String questionId);

    /**
     * Called with a single answer object.
     */
    void onAnswer(Answer answer);

    /**
     * 聊天禁言（全体禁言）的回调。
     */
    void onChatMessageStatus(String code);

    /**
     * 聊天禁言（组内禁言）的回调
     */
    void onSilenceUserChatMessage(ChatMessage chatMessage);

    /**
     * Chat ban with the mode passed through as an int; its values are set by the caller.
     */
    void onBanChat(int mode);

    /**
     * Counterpart of onBanChat, with the mode passed through in the same way.
     */
    void onUnBanChat(int mode);

    /**
     * 删除聊天消息的回调。
     */
    void onBanDeleteChat(String deleteId);

    /**
     * 私聊消息的回调。
     *
     */
    void onPrivateChat(PrivateChatInfo privateChatInfo);

    /**
     * 自己私聊消息（已发送成功）的回调。
     *
     */
    void onPrivateChatSelf(PrivateChatInfo privateChatInfo);

    /**
     * 房间人数变更的回调。
     */
    void onUserCountMessage(int count);

    /**
     * Delivers the list of teachers currently online.
     */
    void onOnlineTeachers(List<TeacherInfo> teacherInfos);

    /**
     * PPT翻页的回调。
     */
    void onPageChange(String fileId, String fileName, int pageNum, int totalPage, int width, int height);

    /**
     *  通知的回调
     */
    void onNotification(String notification);

    /**
     * 视频源切换回调
     *
     */
    void onSwitchSource(String switchSource);

    /**
     * 画面切换回调
     *
     */
    void onSwitchVideoDoc(boolean isVideo);

    /**
     * 房间设置信息的回调。
     */
    void onRoomSettingInfo(SettingInfo settingInfo);

    /**
     * 历史广播回调
     */
    void onHistoryBroadcastMsg(ArrayList<BroadCastMsg> broadCastMsgList);

    /**
     * 广播回调
     *
     */
    @Deprecated
    void onBroadcastMsg(String msg);

    /**
     * 广播回调
     *
     */
    void onBroadcastMsg(BroadCastMsg broadCastMsg);

    /**
     * 广播操作回调
     *
     */
    void onBroadcastMsgAction(BroadCastAction broadCastAction);

    /**
     * 信息的回调。
     */
    void onInformation(String msg);

    /**
     * 异常的回调。
     */
    void onException(DWLiveException e);

    /**
     * socket授权成功后回调线路数和清晰度列表
     */
    void onInitFinished(int lines, List<QualityInfo> list);

    /**
     * 踢出直播间回调
     */
    void onKickOut(int cause);

    /**
     * 直播播放进度
     */
    void onLivePlayedTime(int time);

    /**
     * 直播播放进度异常的回调
     */
    void onLivePlayedTimeException(Exception e);

    /**
     * 是否回放
     */
    void isPlayedBack(boolean isPlayedBack);

    /**
     * Delivers statistics parameters as string key and value pairs.
     */
    void onStatisticsParams(Map<String, String> statisticsParams);

    /**
     * 自定义消息回调
     */
    void onCustomMessage(String message);

    /**
     * 禁用某个推流
     */
    void onBanStream(String reason);

    /**
     * 恢复某个推流
     */
    void onUnbanStream();

    /**
     * 滚动公告
     */
    void onAnnouncement(boolean isClear, String message);

    /**
     * 签到
     */
    void onRollCall(int duration);

    /**
     * 开始抽奖
     */
    void onStartLottery(String drawId);

    /**
     * Reports a lottery outcome with a status flag, a code, the winner's name and the draw id,
     * which is the same kind of id passed to onStartLottery and onStopLottery.
     */
    void onLotteryResult(boolean status, String code, String winnerName, String drawId);

    /**
     * 停止抽奖
     */
    void onStopLottery(String drawId);

    /**
     * 开始投票
     */
    void onVoteStart(int voteCount, int voteType);

    /**
     * 结束投票
     */
    void onVoteStop();

    /**
     * 投票结果回调
     */
    void onVoteResult(JSONObject answer);

    /**
     * 发奖
     */
    void onPrizeSend(int prizeType, String userId, String userName);

    /**
     * 发布问卷
     */
    void onQuestionnairePublish(QuestionnaireInfo questionnaireInfo);

    /**
     * 结束问卷
     */
    void onQuestionnaireStop(String questionnaireId);

    /**
     * 发送问卷统计信息
     */
    void onQuestionnaireStatis(QuestionnaireStatisInfo questionnaireStatisInfo);

    /**
     * 发送外部问卷
     */
    void onExeternalQuestionnairePublish(String questionnaireUrl, String questionnaireTitle);

    /**
     * 发布测验
     */
    void onPracticePublish(PracticeInfo practiceInfo);

    /**
     * 发布答题结果
     */
    void onPracticeSubmitResult(PracticeSubmitResultInfo resultInfo);

    /**
     * 答题分布统计
     */
    void onPracticStatis(PracticeStatisInfo practiceStatisInfo);

    /**
     * 答题排行
     */
    void onPracticRanking(PracticeRankInfo practiceRankInfo);

    /**
     * 结束测验
     */
    void onPracticeStop(String practiceId);

    /**
     * 关闭测验
     */
    void onPracticeClose(String practiceId);
}
