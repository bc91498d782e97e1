/*
 * Callbacks for a replay session: Q&A, chat and broadcast messages, the page list, page changes
 * that also carry page width and height, errors and init completion. Line counts come two ways:
 * the deprecated numberOfReceivedLines gives one combined number, while
 * numberOfReceivedLinesWithVideoAndAudio reports video and audio backup lines as separate
 * ReplayLineParams lists.
 */
package com.bokecc.sdk.mobile.live.replay;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.replay.entity.ReplayLineParams;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayBroadCastMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayQAMsg;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public interface DWLiveReplayListener {
    void onQuestionAnswer(TreeSet<ReplayQAMsg> qaMsgs);
    void onChatMessage(TreeSet<ReplayChatMsg> ppChatMsgs);
    void onBroadCastMessage(ArrayList<ReplayBroadCastMsg> ppBroadCastMsgs);
    void onPageInfoList(ArrayList<ReplayPageInfo> listDocInfo);
    void onPageChange(String docId, String docName, int pageNum, int totalPage, int pageWidth, int pageHeight);
    void onException(DWLiveException e);

    /**
     *
     * 该方法只能获取视频音频线路数。无法获取各自线路数
     *
     * numberOfReceivedLinesWithVideoAndAudio : 区分音频和视频
     */
    @Deprecated
    void numberOfReceivedLines(int lineNum);

    void numberOfReceivedLinesWithVideoAndAudio(List<ReplayLineParams> videoBackupLineNum, List<ReplayLineParams> audioBackupLineNum);

    void onInitFinished();
}
