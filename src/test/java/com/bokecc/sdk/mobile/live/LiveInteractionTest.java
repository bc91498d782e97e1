/*
 * Drives a viewer's live session end to end against StandInClient. join logs in, starts playback
 * and waits for onInitFinished; each test then either sends through DWLive and checks what the
 * recorder received, or emits socket events and checks the app's callbacks. Every listener is a
 * recorder proxy that writes {method name, args...} into calls. call, arg and args read that list,
 * the first two waiting up to 20 s, while sent, request and emit go to StandInClient. leave stops
 * the session and resets after each test, and a static flag makes the engine initialize only once.
 */
package com.bokecc.sdk.mobile.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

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
import com.bokecc.sdk.mobile.live.pojo.PunchAction;
import com.bokecc.sdk.mobile.live.pojo.PunchCommitRespone;
import com.bokecc.sdk.mobile.live.pojo.Question;
import com.bokecc.sdk.mobile.live.pojo.QuestionnaireInfo;
import com.bokecc.sdk.mobile.live.pojo.QuestionnaireStatisInfo;
import com.bokecc.sdk.mobile.live.pojo.SettingInfo;
import com.bokecc.sdk.mobile.live.pojo.Viewer;
import com.bokecc.sdk.mobile.live.socket.SocketQuestionnaireHandler;
import com.bokecc.sdk.mobile.live.widget.DocView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInClient;

/** Live jobs 9-18: what a viewer sends reaches the stand-in, and what the teacher sends reaches the app. */
@RunWith(RobolectricTestRunner.class)
public class LiveInteractionTest {

    /**
     * Static, so only the first join calls DWLiveEngine.init.
     */
    private static boolean engineReady;
    /** Every callback the app got: the method name, then its arguments. */
    private final List<Object[]> calls = new CopyOnWriteArrayList<>();
    /**
     * Set by join; a test that fails before join leaves it null, and leave then stops nothing.
     */
    private DWLive live;
    /**
     * The Viewer from onLogin; its id filters this viewer's sent events and marks the messages
     * addressed to it.
     */
    private Viewer me;

    @After
    public void leave() {
        if (live != null) {
            live.stop();
        }
        // Runs even when the test failed, because @After always runs.
        StandInClient.reset();
    }

    @Test
    public void chat() throws Exception {
        join();
        live.sendPublicChatMsg("Hello, class");
        // sent waits for exactly one chat_message from this viewer and returns its raw payload,
        // here the plain text.
        assertEquals("Hello, class", sent("chat_message", 1).get(0));
        // The public chat comes back as a callback, and the predicate picks the echo of this exact
        // text.
        ChatMessage echo = arg("onPublicChatMessage", m -> ((ChatMessage) m).getMessage().equals("Hello, class"));
        // The sender fields come from the login: the assigned viewer id and the viewer name set in
        // join.
        assertEquals(me.getId(), echo.getUserId());
        assertEquals("Ann", echo.getUserName());

        live.sendPrivateChatMsg("A word, please", "teacher-1");
        // The private chat payload is a JSON string, parsed here to check the sender and recipient
        // ids.
        JSONObject p = new JSONObject((String) sent("private_chat", 1).get(0));
        assertEquals("A word, please", p.getString("msg"));
        assertEquals("teacher-1", p.getString("touserid"));
        assertEquals(me.getId(), p.getString("fromuserid"));
        PrivateChatInfo self = arg("onPrivateChatSelf", x -> true);
        assertEquals("teacher-1", self.getToUserId());
        assertEquals("A word, please", self.getMsg());

        // A private message from the teacher goes to onPrivateChat, separate from the viewer's own
        // echo in onPrivateChatSelf.
        emit("private_chat", json("fromuserid", "teacher-1", "fromusername", "Teacher Li", "touserid", me.getId(),
                "msg", "See me after class", "time", "10:00:00"));
        PrivateChatInfo fromTeacher = arg("onPrivateChat", x -> true);
        assertEquals("Teacher Li", fromTeacher.getFromUserName());
        assertEquals("See me after class", fromTeacher.getMsg());

        emit("chat_log_manage", json("chatIds", new JSONArray().put("chat-1"), "status", "1"));
        // The status callback gets a string, which is only checked for containing the chat id.
        assertTrue(((String) arg("onChatMessageStatus", x -> true)).contains("chat-1"));
        emit("custom_message", json("message", "confetti"));
        assertEquals("confetti", arg("onCustomMessage", x -> true));
        emit("silence_user_chat_message", json("userid", me.getId(), "username", "Ann", "msg", "only I see this", "time", "10:01:00"));
        assertEquals("only I see this", ((ChatMessage) arg("onSilenceUserChatMessage", x -> true)).getMessage());
        // Both ban events are emitted before either is read; arg waits for each, so the order in
        // which they arrive does not matter.
        emit("ban_chat", json("mode", 1));
        emit("unban_chat", json("mode", 2));
        emit("ban_delete_chat", json("viewerId", "viewer-troll"));
        assertEquals("viewer-troll", arg("onBanDeleteChat", x -> true));
        // mode reaches the callbacks as an Integer: 1 for the ban and 2 for the unban here.
        assertEquals(1, (int) (Integer) arg("onBanChat", x -> true));
        assertEquals(2, (int) (Integer) arg("onUnBanChat", x -> true));
    }

    @Test
    public void chatWithoutPermissionSendsNothing() throws Exception {
        // Turning chatView off in the template before join makes the SDK refuse public chat.
        StandInClient.setTemplate("chatView", "0");
        join();
        live.sendPublicChatMsg("Can anyone hear me?");
        // The refusal arrives through onInformation with the SDK's no-permission text.
        assertEquals("您没有聊天的权限", arg("onInformation", x -> true));
        // A chat from another viewer is also emitted, and it must not reach onPublicChatMessage
        // either.
        emit("chat_message", json("userid", "viewer-other", "username", "Bob", "msg", "hidden", "time", "10:00:00"));
        live.sendQuestionMsg("Is chat off?"); // sent after the chat and answered after it: the chat went nowhere
        arg("onQuestion", x -> true);
        // With n 0 the wait ends on its first poll, so this reads the state after the question's
        // round trip and fails if any chat_message from this viewer was recorded.
        assertTrue(sent("chat_message", 0).isEmpty());
        assertTrue(args("onPublicChatMessage").isEmpty());
    }

    @Test
    public void questionsAndAnswers() throws Exception {
        join();
        live.sendQuestionMsg("Why is the sky blue?");
        // The question payload wraps its fields in value, next to an action of 'question'.
        JSONObject q = new JSONObject((String) sent("question", 1).get(0));
        assertEquals("question", q.getString("action"));
        assertEquals(me.getId(), q.getJSONObject("value").getString("userId"));
        assertEquals("Ann", q.getJSONObject("value").getString("userName"));
        assertEquals("Why is the sky blue?", q.getJSONObject("value").getString("content"));
        Question echo = arg("onQuestion", x -> true);
        assertEquals("Why is the sky blue?", echo.getContent());
        assertEquals(me.getId(), echo.getQuestionUserId());

        // publish_question carries value as a JSON string and not as an object; the callback gets
        // only the question id.
        emit("publish_question", json("value", json("questionId", echo.getId()).toString()));
        assertEquals(echo.getId(), arg("onPublishQuestion", x -> true));
        // Three answers: a private one for another viewer, a public one, and a private one for
        // this viewer; isPrivate 1 marks an answer as private.
        emit("answer", answer("Not yours", 1, "viewer-other"));
        emit("answer", answer("For everyone", 0, "viewer-other"));
        emit("answer", answer("Light scatters", 1, me.getId()));
        // Waiting for the last answer first means the earlier two are handled before the list is
        // read, assuming events are handled in order.
        Answer mine = arg("onAnswer", a -> ((Answer) a).getContent().equals("Light scatters"));
        assertEquals("Teacher Li", mine.getAnswerUserName());
        assertEquals(1, mine.getIsPrivate());
        List<String> got = new ArrayList<>();
        for (Object a : args("onAnswer")) {
            got.add(((Answer) a).getContent());
        }
        assertEquals(Arrays.asList("For everyone", "Light scatters"), got); // another viewer's private answer stays away
    }

    @Test
    public void roomStateAndNotices() throws Exception {
        join();
        // The announcement is loaded during join, so it is there before any event.
        assertEquals("Welcome to the stand-in room", live.getAnnouncement());
        emit("announcement", json("action", "release", "announcement", "Exam on Friday"));
        // onAnnouncement gets (isRemove, text): a release gives false with the new text.
        call("onAnnouncement", a -> a[1].equals(false) && a[2].equals("Exam on Friday"));
        emit("announcement", json("action", "remove"));
        // A remove gives true with an empty string, and getAnnouncement is cleared to match.
        call("onAnnouncement", a -> a[1].equals(true) && a[2].equals(""));
        assertEquals("", live.getAnnouncement());

        // One broadcast_msg fires onBroadcastMsg twice, once with a BroadCastMsg and once with the
        // plain content, so arg filters by type and call filters by the string.
        emit("broadcast_msg", json("value", json("content", "Break in 5 minutes", "id", "b-1", "time", 30).toString()));
        BroadCastMsg b = arg("onBroadcastMsg", x -> x instanceof BroadCastMsg);
        assertEquals("b-1", b.getId());
        assertEquals(30, b.getTime());
        call("onBroadcastMsg", a -> "Break in 5 minutes".equals(a[1]));
        emit("broadcast_action", json("action", "1", "id", "b-1"));
        BroadCastAction action = arg("onBroadcastMsgAction", x -> true);
        // The action arrives as the string "1" and reads back as the int 1.
        assertEquals(1, action.getAction());
        assertEquals("b-1", action.getId());

        // These events carry plain strings, so they go to StandInClient.emit directly, without the
        // JSON helper and its check on the result.
        StandInClient.emit("notification", "Slides updated");
        StandInClient.emit("information", "Your microphone is off");
        StandInClient.emit("switch_source", "2");
        assertEquals("Slides updated", arg("onNotification", x -> true));
        assertEquals("Your microphone is off", arg("onInformation", x -> true));
        assertEquals("2", arg("onSwitchSource", x -> true));

        // One room_setting drives three callbacks: the SettingInfo, onBanStream with ban_reason
        // because is_ban is true, and onSwitchVideoDoc from layout_video_main.
        emit("room_setting", json("allow_chat", false, "allow_question", true, "source_type", "1", "room_base_user_count", "100",
                "is_ban", true, "ban_reason", "too many viewers", "allow_speak_interaction", true, "layout_video_main", "true"));
        SettingInfo setting = arg("onRoomSettingInfo", x -> true);
        assertFalse(setting.getAllow_chat());
        assertTrue(setting.getAllow_question());
        assertEquals("100", setting.getRoom_base_user_count());
        call("onBanStream", a -> a[1].equals("too many viewers"));
        assertEquals(true, arg("onSwitchVideoDoc", x -> true));
        // A later ban_stream carries its own reason and sets isBan to 1 on the room info;
        // unban_stream with no payload sets it back to 0.
        emit("ban_stream", json("reason", "copyright"));
        call("onBanStream", a -> a[1].equals("copyright"));
        assertEquals(1, live.getRoomInfo().getIsBan());
        StandInClient.emit("unban_stream", null);
        call("onUnbanStream", a -> true);
        assertEquals(0, live.getRoomInfo().getIsBan());

        live.changeNickName("Ann B.");
        // The new name is sent as plain text, and the viewer's stored name changes only once the
        // echo comes back, hence the wait below.
        assertEquals("Ann B.", sent("change_nickname", 1).get(0));
        assertTrue("renamed by the echo", StandInClient.await(() -> "Ann B.".equals(live.getViewer().getName()), 10_000));

        emit("kick_out", json("kick_out_type", "2"));
        // kick_out_type arrives as a string and reaches onKickOut as an Integer.
        assertEquals(2, (int) (Integer) arg("onKickOut", x -> true));
        // The id disappearing from the recorder's viewer list shows the socket closed; the id is
        // matched with its quotes so it cannot match a longer id.
        assertTrue("socket closed", StandInClient.await(() -> !StandInClient.viewers().toString().contains("\"" + me.getId() + "\""), 10_000));
    }

    @Test
    public void rollCall() throws Exception {
        join();
        // duration reaches onRollCall, while rollcallId and publisherId are kept for the reply.
        emit("start_rollcall", json("duration", 30, "rollcallId", "rollcall-1", "publisherId", "teacher-1"));
        assertEquals(30, (int) (Integer) arg("onRollCall", x -> true));
        live.sendRollCall();
        // The reply repeats the ids from start_rollcall and adds this viewer's id and name.
        JSONObject r = new JSONObject((String) sent("answer_rollcall", 1).get(0));
        assertEquals(me.getId(), r.getString("userId"));
        assertEquals("Ann", r.getString("userName"));
        assertEquals("rollcall-1", r.getString("rollcallId"));
        assertEquals("teacher-1", r.getString("publisherId"));
    }

    @Test
    public void vote() throws Exception {
        join();
        emit("start_vote", json("voteCount", 4, "voteType", 0, "voteId", "vote-1", "publisherId", "teacher-1"));
        // onVoteStart gets (voteCount, voteType); type 0 is answered with one int and type 1 with
        // a list.
        call("onVoteStart", a -> a[1].equals(4) && a[2].equals(0));
        live.sendVoteResult(2);
        JSONObject single = new JSONObject((String) sent("reply_vote", 1).get(0));
        assertEquals("vote-1", single.getString("voteId"));
        assertEquals(2, single.getInt("voteOption"));
        assertEquals("teacher-1", single.getString("publisherId"));

        emit("start_vote", json("voteCount", 3, "voteType", 1, "voteId", "vote-2", "publisherId", "teacher-1"));
        call("onVoteStart", a -> a[1].equals(3) && a[2].equals(1));
        live.sendVoteResult(new ArrayList<>(Arrays.asList(0, 2)));
        // n is 2 because the first reply_vote is still recorded, so this reply is the second
        // entry.
        JSONObject multiple = new JSONObject((String) sent("reply_vote", 2).get(1));
        assertEquals("vote-2", multiple.getString("voteId"));
        // The multiple-choice reply sends the option indexes as a JSON array.
        assertEquals("[0,2]", multiple.getJSONArray("voteOption").toString());

        StandInClient.emit("stop_vote", null);
        call("onVoteStop", a -> true);
        emit("vote_result", json("voteId", "vote-2", "answerCount", 7));
        // onVoteResult gets the raw JSONObject of the event.
        assertEquals(7, ((JSONObject) arg("onVoteResult", x -> true)).getInt("answerCount"));
    }

    @Test
    public void lotteryAndPrize() throws Exception {
        join();
        emit("start_lottery", json("lotteryId", "lottery-1"));
        call("onStartLottery", a -> a[1].equals("lottery-1"));
        emit("win_lottery", json("remainNum", 1, "lotteryCode", "X-1", "viewerId", "viewer-other", "viewerName", "Bob", "lotteryId", "lottery-1"));
        Object[] lost = call("onLotteryResult", a -> true);
        // When another viewer wins, the result is (false, null code, winner name, lottery id),
        // because this viewer has no code.
        assertEquals(Arrays.asList("onLotteryResult", false, null, "Bob", "lottery-1"), Arrays.asList(lost));
        // The win with lots remaining is followed by a second onStartLottery.
        assertEquals(2, args("onStartLottery").size()); // lots remain: the draw goes on
        emit("win_lottery", json("remainNum", 0, "lotteryCode", "WIN-42", "viewerId", me.getId(), "viewerName", "Ann", "lotteryId", "lottery-1"));
        // With remainNum 0 and this viewer's id, the result carries true and the winning code.
        Object[] won = call("onLotteryResult", a -> a[1].equals(true));
        assertEquals(Arrays.asList("onLotteryResult", true, "WIN-42", "Ann", "lottery-1"), Arrays.asList(won));
        emit("stop_lottery", json("lotteryId", "lottery-1"));
        call("onStopLottery", a -> a[1].equals("lottery-1"));
        emit("prize_send", json("viewerId", me.getId(), "viewerName", "Ann", "type", 2));
        Object[] prize = call("onPrizeSend", a -> true);
        // onPrizeSend gets (type, viewer id, viewer name).
        assertEquals(Arrays.asList("onPrizeSend", 2, me.getId(), "Ann"), Arrays.asList(prize));
    }

    @Test
    public void signInPunch() throws Exception {
        join(); // the punch callback is set before start, so the SDK asks for the open punch by itself
        // The open punch arrives on the punch callback set in join, as a PunchAction of type
        // START_PUNCH.
        PunchAction open = arg("onSuccess", x -> x instanceof PunchAction);
        assertEquals(PunchAction.Action.START_PUNCH, open.getType());
        assertEquals("punch-1", open.getId());
        assertEquals(60, open.getRemainDuration());

        // The commits recorder writes into the same calls list, so results are told apart by
        // argument type.
        BaseCallback<PunchCommitRespone> commits = recorder(BaseCallback.class);
        live.commitPunch("punch-1", commits);
        assertFalse(((PunchCommitRespone) arg("onSuccess", x -> x instanceof PunchCommitRespone)).isRepeat());
        live.commitPunch("punch-1", commits);
        // Committing the same punch again succeeds as a repeat; the predicate skips the first,
        // non-repeat result.
        assertTrue(((PunchCommitRespone) arg("onSuccess", x -> x instanceof PunchCommitRespone && ((PunchCommitRespone) x).isRepeat())).isSuccess());
        live.commitPunch("punch-9", commits);
        // An unknown punch id gives onError with the message the service returned.
        assertEquals("no such punch", arg("onError", x -> true));
        // request reads the latest commit, here the one for the unknown id, which still carries
        // the viewer's key as sessionId.
        assertEquals(me.getKey(), request("/api/punch/commit").getString("sessionId"));

        // A start_punch event passes expireTime and remainDuration straight into the PunchAction.
        emit("start_punch", json("punchId", "punch-2", "expireTime", "2026-01-05 10:00:00", "remainDuration", 30));
        PunchAction started = arg("onSuccess", x -> x instanceof PunchAction && "punch-2".equals(((PunchAction) x).getId()));
        assertEquals(30, started.getRemainDuration());
        assertEquals("2026-01-05 10:00:00", started.getExpireTime());
        emit("stop_punch", json("punchId", "punch-2"));
        // stop_punch gives a PunchAction of type STOP_PUNCH on the same callback.
        arg("onSuccess", x -> x instanceof PunchAction && ((PunchAction) x).getType() == PunchAction.Action.STOP_PUNCH);
    }

    @Test
    public void questionnaire() throws Exception {
        join();
        // The event carries only the id, so the title, the three subjects and their options come
        // from the details the SDK loads for it.
        emit("questionnaire_publish", json("questionnaireId", "questionnaire-1"));
        QuestionnaireInfo published = arg("onQuestionnairePublish", x -> true);
        assertEquals("How was the class?", published.getTitle());
        assertEquals(3, published.getSubjects().size());
        assertEquals("No", published.getSubjects().get(0).getOptions().get(1).getContent());
        // fetchQuestionnaire delivers through onQuestionnairePublish again, so the wait is for a
        // second call.
        live.fetchQuestionnaire();
        assertTrue(StandInClient.await(() -> args("onQuestionnairePublish").size() == 2, 10_000));

        // The answers go as one JSON string: a single-choice subject with selectedOptionId, and a
        // multiple-choice subject with comma-joined selectedOptionIds.
        String answers = "[{\"subjectId\":\"subject-1\",\"selectedOptionId\":\"option-1a\"},"
                + "{\"subjectId\":\"subject-2\",\"selectedOptionIds\":\"option-2a,option-2b\"}]";
        live.sendQuestionnaireAnswer(recorder(SocketQuestionnaireHandler.QuestionnaireListener.class), "questionnaire-1", answers);
        // onSubmitResult gets (success, message).
        call("onSubmitResult", a -> a[1].equals(true) && a[2].equals("submitted"));
        JSONObject submit = request("/api/questionnaire/submit");
        assertEquals(me.getId(), submit.getString("viewerid"));
        // The answers string reaches the submit request unchanged.
        assertEquals(answers, submit.getString("answers"));

        emit("questionnaire_publish_statis", json("questionnaireId", "questionnaire-1"));
        QuestionnaireStatisInfo statis = arg("onQuestionnaireStatis", x -> true);
        // The statistics reflect this single submission: one viewer, the first subject's first
        // option counted once and its second option not at all, and the second subject's second
        // option counted once.
        assertEquals(1, statis.getSubmitAnswerViewerCount());
        assertEquals(1, statis.getSubjects().get(0).getOptions().get(0).getSelectedCount());
        assertEquals(0, statis.getSubjects().get(0).getOptions().get(1).getSelectedCount());
        assertEquals(1, statis.getSubjects().get(1).getOptions().get(1).getSelectedCount());

        emit("questionnaire_publish_stop", json("questionnaireId", "questionnaire-1"));
        assertEquals("questionnaire-1", arg("onQuestionnaireStop", x -> true));
        emit("external_questionnaire_publish", json("title", "Survey", "externalUrl", "https://survey.example/q/1"));
        // The external questionnaire callback gets the URL first and the title second.
        call("onExeternalQuestionnairePublish", a -> a[1].equals("https://survey.example/q/1") && a[2].equals("Survey"));
    }

    @Test
    public void questionnaireSubmitWithoutNetworkFails() throws Exception {
        join();
        // Routing HTTPS through a proxy at a local port makes the submit's connection fail, so
        // onSubmitResult reports false.
        System.setProperty("https.proxyHost", "127.0.0.1"); // the way to the service is cut
        System.setProperty("https.proxyPort", "9");
        try {
            live.sendQuestionnaireAnswer(recorder(SocketQuestionnaireHandler.QuestionnaireListener.class), "questionnaire-1", "[]");
            call("onSubmitResult", a -> a[1].equals(false));
        } finally {
            // System properties are shared across the JVM, so they are cleared here even when the
            // test fails, letting later tests reach the service again.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    @Test
    public void practice() throws Exception {
        join();
        // As with the questionnaire, the event carries only the id, and the options come from the
        // practice details.
        emit("practice_publish", json("practiceId", "practice-1"));
        PracticeInfo published = arg("onPracticePublish", x -> true);
        assertEquals("practice-1", published.getId());
        assertEquals(3, published.getOptions().size());
        assertFalse(published.isAnswered());
        // The server time must be within a minute of the local clock.
        assertTrue(Math.abs(published.getServerTime() - System.currentTimeMillis()) < 60_000);

        live.sendPracticeAnswer("practice-1", new ArrayList<>(Arrays.asList("p-option-a")));
        PracticeSubmitResultInfo result = arg("onPracticeSubmitResult", x -> true);
        // answerResult 1 goes with the chosen option counted once and the other option at 0.
        assertEquals(1, result.getAnswerResult());
        assertEquals(1, result.getOptions().get(0).getCount());
        assertEquals(0, result.getOptions().get(1).getCount());
        live.getPracticeInformation();
        // getPracticeInformation delivers through onPracticePublish again, now answered and
        // carrying the submit record.
        PracticeInfo current = arg("onPracticePublish", x -> ((PracticeInfo) x).isAnswered());
        assertEquals("p-option-a", current.getSubmitRecord().get(0).getOptionId());

        live.getPracticeStatis("practice-1");
        PracticeStatisInfo statis = arg("onPracticStatis", x -> true);
        assertEquals(1, statis.getAnswerPersonNum());
        // With one correct answerer, the count is 1 and the rate is the string "100%".
        assertEquals("100%", statis.getCorrectRate());
        assertTrue(statis.getOptionStatis().get(0).isCorrect());
        live.getPracticeRanking("practice-1");
        PracticeRankInfo ranking = arg("onPracticRanking", x -> true);
        assertEquals(1, ranking.getRankList().size());
        assertEquals(me.getId(), ranking.getRankList().get(0).getViewerId());

        // Both events are emitted before either is read, and each has its own callback with the
        // practice id.
        emit("practice_stop", json("practiceId", "practice-1"));
        emit("practice_close", json("practiceId", "practice-1"));
        assertEquals("practice-1", arg("onPracticeStop", x -> true));
        assertEquals("practice-1", arg("onPracticeClose", x -> true));
    }

    @Test
    public void livePlayedTime() {
        join();
        live.getLivePlayedTime();
        int time = (Integer) arg("onLivePlayedTime", x -> true);
        // The accepted window is 594 through 719 seconds.
        assertTrue("time " + time, time >= 600 - 6 && time < 600 + 120); // the data's live started 600 s ago; 6 s are kept back
        // With the live status set to 2, the same call reports through onLivePlayedTimeException
        // instead.
        StandInClient.setLiveStatus(2);
        live.getLivePlayedTime();
        assertTrue(arg("onLivePlayedTimeException", x -> true) instanceof Exception);
    }

    // ---- helpers ----

    /** Logs in as "Ann" and watches the live until the room's socket is authorized. */
    private void join() {
        // StandInClient is started on every join; the engine is initialized only the first time.
        StandInClient.start();
        if (!engineReady) {
            DWLiveEngine.init(RuntimeEnvironment.getApplication());
            engineReady = true;
        }
        LoginInfo info = new LoginInfo();
        info.setUserId("demo-user");
        info.setRoomId("demo-room");
        // This name is what the tests expect as the sender name.
        info.setViewerName("Ann");
        live = DWLive.getInstance();
        live.setDWLiveLoginParams(recorder(DWLiveLoginListener.class), info);
        live.startLogin();
        // Record index 2 is the listener's second argument, the Viewer; index 1 is the
        // TemplateInfo.
        me = (Viewer) call("onLogin", a -> true)[2];
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DocView docView = new DocView(activity);
        activity.setContentView(docView);
        // The punch callback is set before start, so the open punch is loaded during join, which
        // signInPunch relies on.
        live.setPunchCallback(recorder(BaseCallback.class));
        live.setDWLivePlayParams(recorder(DWLiveListener.class), activity, docView, new DWLivePlayer(activity));
        live.start();
        // onInitFinished marks the join as complete.
        call("onInitFinished", a -> true);
    }

    /** A listener of that type that records each call into {@link #calls}. */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, a) -> {
            // Object methods such as equals, hashCode and toString go to the test instance, so the
            // proxy can be compared or printed without being recorded.
            if (m.getDeclaringClass() == Object.class) {
                return m.invoke(this, a);
            }
            // A no-argument method gives a null array, which makes a one-slot record holding just
            // the name.
            Object[] call = new Object[1 + (a == null ? 0 : a.length)];
            call[0] = m.getName();
            System.arraycopy(a == null ? new Object[0] : a, 0, call, 1, call.length - 1);
            calls.add(call);
            return null;
        });
    }

    /** Waits for a call of that name whose record {name, args...} passes the test. */
    private Object[] call(String name, Predicate<Object[]> test) {
        // A one-slot array, so the lambda can hand the match back.
        Object[][] found = new Object[1][];
        boolean got = StandInClient.await(() -> {
            // Each poll rescans the whole list and returns the first passing record in arrival
            // order, so an earlier call of the same name satisfies a later wait unless the
            // predicate tells the two apart.
            for (Object[] c : calls) {
                if (c[0].equals(name) && test.test(c)) {
                    found[0] = c;
                    return true;
                }
            }
            return false;
        }, 20_000);
        // On timeout, the failure lists every recorded callback name to show what did arrive.
        if (!got) {
            List<Object> names = new ArrayList<>();
            calls.forEach(c -> names.add(c[0]));
            throw new AssertionError("no " + name + " among " + names);
        }
        return found[0];
    }

    /** Waits for a one-argument call of that name whose argument passes the test, and gives the argument. */
    @SuppressWarnings("unchecked")
    private <T> T arg(String name, Predicate<Object> test) {
        // Only records with exactly one argument count, so, for example, onAnnouncement's
        // two-argument calls never match here.
        return (T) call(name, c -> c.length == 2 && test.test(c[1]))[1];
    }

    /**
     * Returns the first argument of each matching record as the list stands now, without waiting.
     */
    private List<Object> args(String name) {
        List<Object> out = new ArrayList<>();
        for (Object[] c : calls) {
            if (c[0].equals(name)) {
                out.add(c[1]);
            }
        }
        return out;
    }

    /** The payloads of that event the stand-in got from this viewer, once there are n of them. */
    private List<Object> sent(String event, int n) {
        List<Object> out = new ArrayList<>();
        StandInClient.await(() -> {
            // out is cleared on each poll, so it always holds the latest full scan.
            out.clear();
            JSONArray all = StandInClient.received(event);
            for (int i = 0; i < all.length(); i++) {
                JSONObject e = all.optJSONObject(i);
                // Only entries whose viewerId is this viewer's id count, so other viewers' traffic
                // is ignored.
                if (me.getId().equals(e.optString("viewerId"))) {
                    out.add(e.opt("payload"));
                }
            }
            return out.size() >= n;
        }, 10_000);
        // Fails if fewer than n arrived within 10 s, or if more than n were recorded by the time
        // the wait ended.
        assertEquals(event, n, out.size());
        return out;
    }

    private static void emit(String event, JSONObject payload) {
        // StandInClient.emit's result must be positive, and the event name is the failure message.
        assertTrue(event, StandInClient.emit(event, payload.toString()) > 0);
    }

    /** The query of the last request the stand-in got on that path. */
    private static JSONObject request(String path) {
        JSONArray all = StandInClient.requests();
        // Scans from the end, so the latest request to the path is the one returned.
        for (int i = all.length() - 1; i >= 0; i--) {
            if (path.equals(all.optJSONObject(i).optString("path"))) {
                return all.optJSONObject(i).optJSONObject("query");
            }
        }
        throw new AssertionError("no request to " + path);
    }

    private static JSONObject answer(String content, int isPrivate, String questionUserId) throws JSONException {
        // The time and the question id are fixed; only the content, the privacy flag and the
        // asking viewer vary.
        return json("action", "answer", "time", "120", "value", json("questionId", "question-1", "content", content,
                "userId", "teacher-1", "userName", "Teacher Li", "isPrivate", isPrivate, "userAvatar", "",
                "userRole", "publisher", "questionUserId", questionUserId));
    }

    private static JSONObject json(Object... kv) {
        try {
            JSONObject o = new JSONObject();
            for (int i = 0; i < kv.length; i += 2) {
                // Keys sit at even indexes and values at odd ones; an odd-length kv throws
                // ArrayIndexOutOfBoundsException.
                o.put((String) kv[i], kv[i + 1]);
            }
            return o;
        } catch (JSONException e) {
            // The checked JSONException is rethrown unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
