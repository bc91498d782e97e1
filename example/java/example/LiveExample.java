/*
 * Drives the live SDK as a viewer app would, under Robolectric. It starts StandInClient,
 * initializes the engine, logs in, joins the room with a document view and a player, sends one
 * public chat message and stops. Three AtomicBoolean flags carry progress from SDK callbacks to
 * the test thread. Each flag is set in a listener and checked through StandInClient.await with a
 * limit, and the steps run in order because each step waits on the flag the one before it sets.
 * The listener field is an instance field initializer, so it is assigned when the test object is
 * built, before joinTheClass runs.
 */
package example;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.bokecc.sdk.mobile.live.DWLive;
import com.bokecc.sdk.mobile.live.DWLiveEngine;
import com.bokecc.sdk.mobile.live.DWLiveListener;
import com.bokecc.sdk.mobile.live.DWLiveLoginListener;
import com.bokecc.sdk.mobile.live.DWLivePlayer;
import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.pojo.Answer;
import com.bokecc.sdk.mobile.live.pojo.BroadCastAction;
import com.bokecc.sdk.mobile.live.pojo.BroadCastMsg;
import com.bokecc.sdk.mobile.live.pojo.ChatMessage;
import com.bokecc.sdk.mobile.live.pojo.LoginInfo;
import com.bokecc.sdk.mobile.live.pojo.PracticeInfo;
import com.bokecc.sdk.mobile.live.pojo.PracticeRankInfo;
import com.bokecc.sdk.mobile.live.pojo.PracticeStatisInfo;
import com.bokecc.sdk.mobile.live.pojo.PracticeSubmitResultInfo;
import com.bokecc.sdk.mobile.live.pojo.PrivateChatInfo;
import com.bokecc.sdk.mobile.live.pojo.PublishInfo;
import com.bokecc.sdk.mobile.live.pojo.QualityInfo;
import com.bokecc.sdk.mobile.live.pojo.Question;
import com.bokecc.sdk.mobile.live.pojo.QuestionnaireInfo;
import com.bokecc.sdk.mobile.live.pojo.QuestionnaireStatisInfo;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.SettingInfo;
import com.bokecc.sdk.mobile.live.pojo.TeacherInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.pojo.Viewer;
import com.bokecc.sdk.mobile.live.widget.DocView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInClient;

/**
 * An app that joins a live class: it logs in, watches, says hello in the chat and leaves, printing
 * what the SDK tells it. Run under Robolectric against the stand-in (stubs/server):
 * mvn -q test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class LiveExample {

    /**
     * Set only by onLogin; the activity and player are built only after the test has seen it. It
     * is atomic so that a write from whichever thread delivers the callback is seen by the test
     * thread.
     */
    private final AtomicBoolean loggedIn = new AtomicBoolean();
    /**
     * Set only by onInitFinished, which this test treats as the sign that the room was joined.
     */
    private final AtomicBoolean ready = new AtomicBoolean();
    /**
     * Set only when a public chat message arrives whose user id equals the logged-in viewer's id,
     * which shows the message this app sent came back.
     */
    private final AtomicBoolean heardMyself = new AtomicBoolean();

    @Test
    public void joinTheClass() {
        // Runs first, before the engine is initialized and before any DWLive call.
        StandInClient.start(); // the service, on this machine
        Application app = RuntimeEnvironment.getApplication();
        // Initializes the engine with Robolectric's Application; every DWLive call in this test
        // comes after it.
        DWLiveEngine.init(app);

        // Fixed login parameters; the same user and room are used on every run.
        LoginInfo info = new LoginInfo();
        info.setUserId("demo-user");
        info.setRoomId("demo-room");
        info.setViewerName("Example app");
        // The singleton; onPublicChatMessage reads it again to get the viewer id.
        DWLive live = DWLive.getInstance();
        // Registered together with info before startLogin. onException only prints, so a failed
        // login leaves loggedIn false and the assertion below fails once the limit runs out.
        live.setDWLiveLoginParams(new DWLiveLoginListener() {
            @Override
            public void onLogin(TemplateInfo template, Viewer viewer, RoomInfo room, PublishInfo publish) {
                print("logged in to '" + room.getName() + "' as " + viewer.getName() + " (" + viewer.getId() + ")");
                loggedIn.set(true);
            }

            @Override
            public void onException(DWLiveException e) {
                print("login failed: " + e.getMessage());
            }
        }, info);
        live.startLogin();
        // await gets a supplier of the flag and a limit of 10_000, and the assertion checks the
        // boolean it returns.
        assertTrue("login", StandInClient.await(loggedIn::get, 10_000));

        // Builds a plain Activity and runs it through setup, because the DocView and the player
        // need it as their Context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get(); // the app's screen
        DocView docView = new DocView(activity);
        activity.setContentView(docView);
        // Hands the shared listener, the activity, the document view and a new player to DWLive;
        // start() then begins joining the room.
        live.setDWLivePlayParams(listener, activity, docView, new DWLivePlayer(activity));
        live.start();
        // Uses a longer limit (15_000) than login, since joining waits for onInitFinished.
        assertTrue("room joined", StandInClient.await(ready::get, 15_000));

        // Sent only after the room is joined, so the listener is already in place to see the echo.
        live.sendPublicChatMsg("Hello from the example app");
        // Passes only if the echoed message carries this viewer's id; a message from another user
        // does not count.
        assertTrue("own chat message", StandInClient.await(heardMyself::get, 10_000));

        // Stops playback and the room connection only after all three checks have passed.
        live.stop();
        print("left the class");
    }

    /**
     * Every line the app prints starts with "[example] ", so its output stands apart from the
     * SDK's logs.
     */
    private static void print(String line) {
        System.out.println("[example] " + line);
    }

    /**
     * Implements every DWLiveListener callback. onInitFinished sets ready and onPublicChatMessage
     * may set heardMyself. onBroadcastMsg(String) and onStatisticsParams do nothing, and the rest
     * only print.
     */
    private final DWLiveListener listener = new DWLiveListener() {
        @Override public void onStreamStart() { print("stream started"); }
        @Override public void onStreamEnd(boolean endNormal) { print("stream ended, normally: " + endNormal); }
        @Override public void onLiveStatus(DWLive.PlayStatus playStatus) { print("live status: " + playStatus); }
        // Prints each earlier message in the order the list gives them.
        @Override public void onHistoryChatMessage(ArrayList<ChatMessage> messages) {
            for (ChatMessage m : messages) {
                print("earlier chat: " + m.getUserName() + ": " + m.getMessage());
            }
        }
        @Override public void onPublicChatMessage(ChatMessage m) {
            print("chat: " + m.getUserName() + ": " + m.getMessage());
            // Reads the viewer that login stored; getViewer is set by then, because this test
            // sends chat only after onLogin. getUserId is dereferenced, so a message without a
            // user id throws here.
            if (m.getUserId().equals(DWLive.getInstance().getViewer().getId())) {
                heardMyself.set(true);
            }
        }
        @Override public void onHistoryQuestionAnswer(List<Question> questions, List<Answer> answers) {
            // Prints only the two counts, not the content.
            print("earlier Q&A: " + questions.size() + " questions, " + answers.size() + " answers for me");
        }
        @Override public void onQuestion(Question q) { print("question: " + q.getContent()); }
        @Override public void onPublishQuestion(String questionId) { print("question published: " + questionId); }
        @Override public void onAnswer(Answer a) { print("answer: " + a.getContent()); }
        @Override public void onChatMessageStatus(String code) { print("chat status: " + code); }
        @Override public void onSilenceUserChatMessage(ChatMessage m) { print("silenced chat: " + m.getMessage()); }
        @Override public void onBanChat(int mode) { print("chat banned"); }
        @Override public void onUnBanChat(int mode) { print("chat allowed"); }
        @Override public void onBanDeleteChat(String viewerId) { print("chat of " + viewerId + " deleted"); }
        @Override public void onPrivateChat(PrivateChatInfo p) { print("private from " + p.getFromUserName() + ": " + p.getMsg()); }
        @Override public void onPrivateChatSelf(PrivateChatInfo p) { print("private to " + p.getToUserId() + ": " + p.getMsg()); }
        @Override public void onUserCountMessage(int count) { print(count + " in the room"); }
        @Override public void onOnlineTeachers(List<TeacherInfo> teachers) {
            for (TeacherInfo t : teachers) {
                print("teacher online: " + t.getName());
            }
        }
        // The four int arguments are ignored; only the document name is printed.
        @Override public void onPageChange(String docId, String docName, int a, int b, int c, int d) { print("document: " + docName); }
        @Override public void onNotification(String msg) { print("notification: " + msg); }
        @Override public void onSwitchSource(String source) { print("source switched: " + source); }
        @Override public void onSwitchVideoDoc(boolean isVideo) { print("main view is video: " + isVideo); }
        @Override public void onRoomSettingInfo(SettingInfo settingInfo) { print("room settings changed"); }
        @Override public void onHistoryBroadcastMsg(ArrayList<BroadCastMsg> list) {
            for (BroadCastMsg b : list) {
                print("earlier broadcast: " + b.getContent());
            }
        }
        // Left empty; broadcasts are printed by the BroadCastMsg overload below.
        @Override public void onBroadcastMsg(String msg) { }
        @Override public void onBroadcastMsg(BroadCastMsg b) { print("broadcast: " + b.getContent()); }
        @Override public void onBroadcastMsgAction(BroadCastAction action) { print("broadcast changed"); }
        @Override public void onInformation(String msg) { print("information: " + msg); }
        @Override public void onException(DWLiveException e) { print("error: " + e.getErrorCode() + " " + e.getMessage()); }
        // The one callback that marks the room as joined; it prints the line count and the quality
        // list as given.
        @Override public void onInitFinished(int lines, List<QualityInfo> qualities) {
            print("room joined: " + lines + " lines, qualities " + qualities);
            ready.set(true);
        }
        @Override public void onKickOut(int cause) { print("kicked out: " + cause); }
        @Override public void onLivePlayedTime(int time) { print("live for " + time + " s"); }
        @Override public void onLivePlayedTimeException(Exception e) { print("no live time: " + e); }
        @Override public void isPlayedBack(boolean playedBack) { print("playing back: " + playedBack); }
        // Left empty, so the report parameters are not printed.
        @Override public void onStatisticsParams(Map<String, String> params) { }
        @Override public void onCustomMessage(String message) { print("custom message: " + message); }
        @Override public void onBanStream(String reason) { print("stream banned: " + reason); }
        @Override public void onUnbanStream() { print("stream allowed"); }
        // isClear is ignored, so a clearing announcement prints its text like any other.
        @Override public void onAnnouncement(boolean isClear, String text) { print("announcement: " + text); }
        @Override public void onRollCall(int duration) { print("roll call"); }
        @Override public void onStartLottery(String lotteryId) { print("lottery started"); }
        @Override public void onLotteryResult(boolean won, String code, String lotteryId, String name) { print("lottery won: " + won); }
        @Override public void onStopLottery(String lotteryId) { print("lottery stopped"); }
        @Override public void onVoteStart(int count, int type) { print("vote started"); }
        @Override public void onVoteStop() { print("vote stopped"); }
        @Override public void onVoteResult(JSONObject result) { print("vote result: " + result); }
        @Override public void onPrizeSend(int type, String viewerId, String viewerName) { print("prize for " + viewerName); }
        @Override public void onQuestionnairePublish(QuestionnaireInfo q) { print("questionnaire: " + q.getTitle()); }
        @Override public void onQuestionnaireStop(String id) { print("questionnaire stopped"); }
        @Override public void onQuestionnaireStatis(QuestionnaireStatisInfo s) { print("questionnaire results"); }
        @Override public void onExeternalQuestionnairePublish(String a, String b) { print("external questionnaire"); }
        @Override public void onPracticePublish(PracticeInfo p) { print("practice published"); }
        @Override public void onPracticeSubmitResult(PracticeSubmitResultInfo r) { print("practice submitted"); }
        @Override public void onPracticStatis(PracticeStatisInfo s) { print("practice results"); }
        @Override public void onPracticRanking(PracticeRankInfo r) { print("practice ranking"); }
        @Override public void onPracticeStop(String id) { print("practice stopped"); }
        @Override public void onPracticeClose(String id) { print("practice closed"); }
    };
}
