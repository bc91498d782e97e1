/*
 * Callbacks through which the local replay reports to the app: chat, Q&A and broadcast lists, the
 * page list, template and room info, init completion and errors. DWLiveLocalReplay calls them from
 * its main-thread EventBus handlers, and onPageChange from the playback tick when a page switch is
 * reached.
 */
package com.bokecc.sdk.mobile.live.replay;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayBroadCastMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayQAMsg;

import java.util.ArrayList;
import java.util.TreeSet;

public interface DWLiveLocalReplayListener {
    void onQuestionAnswer(TreeSet<ReplayQAMsg> qaMsgs);
    void onChatMessage(TreeSet<ReplayChatMsg> ppChatMsgs);
    void onBroadCastMessage(ArrayList<ReplayBroadCastMsg> ppBroadCastMsgs);
    void onPageInfoList(ArrayList<ReplayPageInfo> listDocInfo);
    void onPageChange(String docId, String docName, int pageNum, int totalPage);
    void onException(DWLiveException e);
    void onInfo(TemplateInfo templateInfo, RoomInfo roomInfo);
    void onInitFinished();
}
