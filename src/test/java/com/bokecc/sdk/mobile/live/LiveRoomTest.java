/*
 * Runs the live-room SDK end to end under Robolectric the way an app would: log in, build an
 * activity holding a DocView and a DWLivePlayer, start the room, then compare what reached the app
 * with what StandInClient recorded (HTTP requests, socket viewers, received events). One dynamic
 * proxy implements both listener interfaces and appends every callback as {method name, args...}
 * to a concurrent list. The helpers seen, count and last read that list, and await polls them from
 * the test thread while SDK threads keep adding to it. setUp clears the server's record before
 * each test and tearDown stops the room, so tests share only the once-per-process engine init.
 * media() rebuilds the streams the player opened from the request log, and play() waits until a
 * new one appears.
 */
package com.bokecc.sdk.mobile.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandInClient.await;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.webkit.WebView;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.Exception.ErrorCode;
import com.bokecc.sdk.mobile.live.pojo.Answer;
import com.bokecc.sdk.mobile.live.pojo.BroadCastMsg;
import com.bokecc.sdk.mobile.live.pojo.ChatMessage;
import com.bokecc.sdk.mobile.live.pojo.LoginInfo;
import com.bokecc.sdk.mobile.live.pojo.PageInfo;
import com.bokecc.sdk.mobile.live.pojo.PublishInfo;
import com.bokecc.sdk.mobile.live.pojo.QualityInfo;
import com.bokecc.sdk.mobile.live.pojo.Question;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TeacherInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.pojo.Viewer;
import com.bokecc.sdk.mobile.live.widget.DocImageView;
import com.bokecc.sdk.mobile.live.widget.DocView;
import com.bokecc.sdk.mobile.live.widget.DocWebView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInClient;

/** A viewer in the live room, as an app runs it, against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {

    /**
     * Static, so DWLiveEngine.init runs only for the first test of the process, although JUnit
     * creates a new test object for every test.
     */
    private static boolean engineStarted;
    /** Every callback the app got: {name, args...}. */
    private final List<Object[]> calls = new CopyOnWriteArrayList<>();
    /**
     * One object serves as both the login listener and the play listener. Every call is recorded
     * and answered with null. The method name sits at index 0, so callback arguments start at
     * index 1, which is why tests read a[1], a[2] and so on.
     */
    private final Object listener = Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{DWLiveListener.class, DWLiveLoginListener.class}, (p, m, a) -> {
                // A call with no parameters arrives with a null args array and is recorded as its
                // name alone.
                calls.add(a == null ? new Object[]{m.getName()} : prepend(m.getName(), a));
                return null;
            });
    /**
     * Taken once per test object; tearDown stops it so a room started by one test does not keep
     * playing into the next.
     */
    private final DWLive live = DWLive.getInstance();
    /**
     * Set by join(); stays null in tests that never join.
     */
    private DWLivePlayer player;
    /**
     * Set by join(); its web view is where document events end up as evaluated JavaScript.
     */
    private DocView docView;

    /**
     * Lets play() take lambdas and method references that throw checked exceptions, such as
     * live::restartVideo.
     */
    private interface Step {
        void run() throws Exception;
    }

    /**
     * reset runs after the engine is ready and before any login. Tests read index 0 of viewers()
     * and received(...) as their own, so they depend on reset discarding earlier traffic.
     */
    @Before
    public void setUp() {
        StandInClient.start();
        if (!engineStarted) {
            DWLiveEngine.init(RuntimeEnvironment.getApplication());
            engineStarted = true;
        }
        StandInClient.reset();
    }

    /**
     * Runs even after a failed assertion. In leaveAndComeBack it stops the second room, joined
     * after onDestroy.
     */
    @After
    public void tearDown() {
        live.stop();
    }

    /** Job 2: the four login objects from the stand-in's answer; a name with a space survives the default marquee; a wrong room fails. */
    @Test
    public void login() {
        // The wrong room goes first: it must produce onException, with the DWLiveException at
        // index 1, and no onLogin.
        login("no-such-room", "Tom Lee");
        assertTrue(await(() -> seen("onException"), 10_000));
        assertEquals(ErrorCode.LOGIN_FAILED, ((DWLiveException) last("onException")[1]).getErrorCode());
        assertFalse(seen("onLogin"));

        // The same proxy and list are reused, so the earlier onException is still recorded. The
        // final count of 1 shows that the successful login added no second one.
        login("demo-room", "Tom Lee");
        assertTrue(await(() -> seen("onLogin"), 10_000));
        Object[] a = last("onLogin");
        // onLogin carries template, viewer, room and publish info at indices 1 to 4.
        TemplateInfo template = (TemplateInfo) a[1];
        Viewer viewer = (Viewer) a[2];
        RoomInfo room = (RoomInfo) a[3];
        assertEquals("video, documents, chat, Q&A", template.getName());
        assertEquals("1", template.getPdfView());
        assertEquals("Tom Lee", viewer.getName());
        assertTrue(viewer.getId().startsWith("viewer-"));
        assertEquals("Tom Lee", viewer.getMarquee().getText().getContent());
        assertEquals("Stand-in live room", room.getName());
        assertEquals("1280x720", ((PublishInfo) a[4]).getResolution());
        // The viewer passed to the callback is the same object DWLive keeps.
        assertSame(viewer, live.getViewer());
        assertEquals("Welcome to the stand-in room", live.getAnnouncement());
        assertEquals(1, count("onException"));
    }

    /** Job 3: play URL, the player playing it, the socket joined with the session key, lines, qualities, user count and teachers. */
    @Test
    public void watch() {
        join("Ann");
        // No wait is needed here because join already waited until the player was playing.
        assertEquals("127.0.0.1/live/demo-stream.flv", last(media()));
        assertTrue(seen("onStreamStart"));
        assertEquals(DWLive.PlayStatus.PLAYING, last("onLiveStatus")[1]);
        // Index 0 is this viewer, since reset ran before the login.
        JSONObject socket = StandInClient.viewers().optJSONObject(0);
        assertEquals("/demo-room", socket.optString("ns"));
        assertEquals(live.getViewer().getKey(), socket.optString("sessionid"));
        Object[] init = last("onInitFinished");
        // The room reports 2 lines, which is why changePlaySource(2) in changePlayback is out of
        // range.
        assertEquals(2, init[1]);
        List<?> qualities = (List<?>) init[2];
        // The first quality has an empty suffix; selecting the second with setQuality(1) turns
        // demo-stream.flv into demo-stream_ld.flv.
        assertEquals(Arrays.asList("", "_ld"),
                Arrays.asList(((QualityInfo) qualities.get(0)).getSuffix(), ((QualityInfo) qualities.get(1)).getSuffix()));
        // The user count and teacher list arrive over the socket after the join, so they are
        // awaited rather than assumed to be present at onInitFinished.
        assertTrue(await(() -> seen("onUserCountMessage") && seen("onOnlineTeachers"), 5_000));
        assertEquals(1, last("onUserCountMessage")[1]);
        TeacherInfo teacher = (TeacherInfo) ((List<?>) last("onOnlineTeachers")[1]).get(0);
        assertEquals(Arrays.asList("teacher-1", "Teacher Li", "publisher"), Arrays.asList(teacher.getId(), teacher.getName(), teacher.getRole()));
        // Both socket requests name the logged-in viewer's id.
        assertEquals(live.getViewer().getId(), StandInClient.received("room_user_count").optJSONObject(0).optString("viewerId"));
        assertEquals(live.getViewer().getId(), StandInClient.received("room_teachers").optJSONObject(0).optString("viewerId"));
    }

    /** Job 4: end_stream gives onStreamEnd and holds restarts; publish_stream asks the play URL again and plays, and restartVideo works again. */
    @Test
    public void streamEndAndPublish() throws Exception {
        join("Ann");
        // The live status is set before end_stream is emitted, so whatever the SDK queries after
        // the end sees this value.
        StandInClient.setLiveStatus(1);
        assertEquals(1, StandInClient.emit("end_stream", "{\"value\":{\"endNormal\":true}}"));
        assertTrue(await(() -> seen("onStreamEnd"), 5_000));
        assertEquals(true, last("onStreamEnd")[1]);
        // Called synchronously with no wait; the assertion only checks that the player state is
        // still PLAYING afterwards.
        live.restartVideo();
        assertEquals(DWLivePlayer.PlayerState.PLAYING, player.getPlayState());

        StandInClient.setLiveStatus(0);
        // Counts play-URL requests before publish_stream, to show the event triggers exactly one
        // more.
        int plays = paths("/api/rtmp/play").size();
        assertEquals("127.0.0.1/live/demo-stream.flv", play(() -> StandInClient.emit("publish_stream", null)));
        assertEquals(plays + 1, paths("/api/rtmp/play").size());
        // Two starts: one from join and one from publish_stream.
        assertEquals(2, count("onStreamStart"));
        assertEquals("127.0.0.1/live/demo-stream.flv", play(live::restartVideo));
    }

    /** Job 5: after reconnect_failed the room is joined again through the backup pusher. */
    @Test
    public void reconnectUsesBackupPusher() {
        join("Ann");
        // Cleared so that the onInitFinished awaited next can only come from the rejoin.
        calls.clear();
        assertEquals(1, StandInClient.emit("reconnect_failed", null));
        assertTrue(await(() -> seen("onInitFinished"), 10_000));
        JSONArray connects = StandInClient.received("connect");
        // The last connect is the rejoin, and its host differs from the one the first join played
        // from.
        assertEquals("localhost:9443", connects.optJSONObject(connects.length() - 1).optString("host"));
        // Still one viewer, so the dropped socket is not counted alongside the new one.
        assertEquals(1, StandInClient.viewers().length());
    }

    /** Job 6: each playback change prepares the player on the URL it names; a line out of range does nothing. */
    @Test
    public void changePlayback() throws Exception {
        join("Ann");
        assertEquals("localhost/live/demo-stream.flv", play(() -> live.changePlaySource(1)));
        // Out of range: no wait is possible, so the check is only that the player still plays.
        live.changePlaySource(2);
        assertEquals(DWLivePlayer.PlayerState.PLAYING, player.getPlayState());
        assertEquals("localhost/live/demo-stream_ld.flv", play(() -> live.setQuality(1)));
        // SOUND mode takes effect on restartVideo and opens a different path, /media/live.flv.
        assertEquals("localhost/media/live.flv", play(() -> {
            live.setDefaultPlayMode(DWLive.PlayMode.SOUND);
            live.restartVideo();
        }));
        // Back to video, the _ld suffix is still there, so the chosen quality survived the mode
        // round trip.
        assertEquals("localhost/live/demo-stream_ld.flv", play(() -> live.changePlayMode(null, DWLive.PlayMode.VIDEO)));
        // Played-back play adds the offset as a query; media() renders only the first query
        // parameter, which here gives ?wsStreamTimeREL=120.
        assertEquals("localhost/live/demo-stream_ld.flv?wsStreamTimeREL=120", play(() -> live.startPlayedBackPlay(120)));
        assertEquals(true, last("isPlayedBack")[1]);
        // Not awaited because changePlaySource(0) follows. The combined result is the first host
        // with no suffix, and isPlayedBack reports false.
        live.setQuality(0);
        assertEquals("127.0.0.1/live/demo-stream.flv", play(() -> live.changePlaySource(0)));
        assertEquals(false, last("isPlayedBack")[1]);
    }

    /** Job 7: the document page loaded; page, animation and drawing events reach its functions; free mode turns pages. */
    @Test
    public void documents() {
        join("Ann");
        DocWebView web = docView.getWebView();
        ShadowWebView page = shadowOf((WebView) web.getView());
        // The t parameter changes from run to run, so a regex is used. Pattern.quote keeps
        // characters such as '?' or '.' in BASE_DP_URL literal.
        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().matches(
                Pattern.quote(URLConstant.BASE_DP_URL) + "1&t=\\d+&waterMark=0"));
        web.dpLoadComplete(); // as the page does once loaded
        // js() returns only the most recent script, so each wait checks the newest evaluation; a
        // later script could replace it before the poll sees it.
        assertTrue(await(() -> js(page).startsWith("javascript:window.resetWithMeta("), 5_000));
        live.changeDocBackgroundColor("#000000");
        assertTrue(await(() -> js(page).contains("background-color:#000000"), 5_000));

        // useSDK is false, so the page is shown by the web view's pageChange function rather than
        // drawn by the SDK.
        assertEquals(1, StandInClient.emit("page_change", "{\"action\":\"page_change\",\"value\":{\"docid\":\"doc-1\","
                + "\"fileName\":\"Lesson one\",\"page\":1,\"totalPage\":2,\"mode\":0,\"url\":\"https://127.0.0.1/pages/doc1-1.png\","
                + "\"useSDK\":false,\"width\":1280,\"height\":720}}"));
        assertTrue(await(() -> js(page).startsWith("javascript:pageChange(") && js(page).contains("doc1-1.png"), 5_000));
        // subList(1, 7) skips the callback name at index 0.
        assertEquals(Arrays.asList("doc-1", "Lesson one", 1, 2, 1280, 720), Arrays.asList(last("onPageChange")).subList(1, 7));
        StandInClient.emit("animation_change", "{\"value\":{\"docid\":\"doc-1\",\"page\":1,\"step\":2}}");
        assertTrue(await(() -> js(page).startsWith("javascript:animationChange(") && js(page).contains("\"step\":2"), 5_000));
        StandInClient.emit("draw", "{\"value\":{\"type\":2,\"docid\":\"doc-1\",\"page\":1,\"drawid\":\"d-9\",\"draw\":[{\"x\":0.1,\"y\":0.2}]}}");
        assertTrue(await(() -> js(page).startsWith("javascript:window.cacheAndDraw(") && js(page).contains("d-9"), 5_000));

        assertFalse(live.changePageTo("doc-1", 2)); // the page follows the teacher
        live.changeDocModeType(DWLive.DocModeType.FREE_MODE);
        // The finally block restores NORMAL_MODE even if an assertion fails; tearDown only calls
        // stop.
        try {
            assertTrue(live.changePageTo("doc-1", 2));
            assertTrue(await(() -> js(page).startsWith("javascript:pageChange(") && js(page).contains("doc1-2.png"), 5_000));
        } finally {
            live.changeDocModeType(DWLive.DocModeType.NORMAL_MODE);
        }
    }

    /** Job 7: the document page can be debugged remotely only in a debuggable app. */
    @Test
    @Config(shadows = DebugFlagWebView.class)
    public void webDebuggingOnlyInDebuggableApps() {
        // Each DocWebView is built after the debuggable flag on the activity's ApplicationInfo is
        // changed, and the shadow keeps only the last value passed in.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        new DocWebView(activity);
        assertFalse(DebugFlagWebView.enabled);
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        new DocWebView(activity);
        assertTrue(DebugFlagWebView.enabled);
    }

    /** Job 7: a path drawing without points draws nothing, and the page's later drawings still draw. */
    @Test
    public void pathWithoutPoints() throws Exception {
        // There are no assertions: the test passes when neither drawPath call throws.
        DocImageView image = new DocImageView(RuntimeEnvironment.getApplication());
        PageInfo page = new PageInfo();
        page.setDocId("doc-1");
        page.setPageIndex(1);
        page.setUseSDk(true);
        page.setWidth(100);
        page.setHeight(60);
        image.setBackgroundBitmap(page);
        // org.json accepts single-quoted JSON. Filling %s with "" gives "draw":[], a path with no
        // points.
        String path = "{'type':2,'docid':'doc-1','page':1,'alpha':1,'color':255,'thickness':2,'draw':[%s]}";
        image.drawPath(new JSONObject(String.format(path, "")), false);
        image.drawPath(new JSONObject(String.format(path, "{'x':0.1,'y':0.2},{'x':0.5,'y':0.5}")), false);
    }

    /** Job 8: chat, Q&A, broadcasts and the last page from the history; private answers only for this viewer's questions. */
    @Test
    @SuppressWarnings("unchecked")
    public void history() throws Exception {
        join("Ann");
        // Read without awaiting, so the histories must already be delivered by the time join sees
        // onInitFinished.
        List<ChatMessage> chat = (List<ChatMessage>) last("onHistoryChatMessage")[1];
        assertEquals(Arrays.asList("Teacher Li: Hello everyone", "Another viewer: Hi teacher"),
                Arrays.asList(chat.get(0).getUserName() + ": " + chat.get(0).getMessage(), chat.get(1).getUserName() + ": " + chat.get(1).getMessage()));
        List<BroadCastMsg> broadcasts = (List<BroadCastMsg>) last("onHistoryBroadcastMsg")[1];
        assertEquals(Arrays.asList("Class starts soon", "Slides are online"),
                Arrays.asList(broadcasts.get(0).getContent(), broadcasts.get(1).getContent()));
        assertEquals(Arrays.asList("question-1", "question-2"), questionIds());
        assertEquals(Arrays.asList("Next Friday"), answers()); // the private answer to another viewer is dropped
        // The history's last page is page 2 of 2, unlike the live page_change to page 1 in
        // documents().
        assertEquals(Arrays.asList("doc-1", "Lesson one", 2, 2, 1280, 720), Arrays.asList(last("onPageChange")).subList(1, 7));
        DocWebView web = docView.getWebView();
        web.dpLoadComplete();
        // After the page loads, the reset script must already carry page 2's image.
        assertTrue(await(() -> js(shadowOf((WebView) web.getView())).startsWith("javascript:window.resetWithMeta(")
                && js(shadowOf((WebView) web.getView())).contains("doc1-2.png"), 5_000));

        live.sendQuestionMsg("May I hand in late?");
        assertTrue(await(() -> seen("onQuestion"), 5_000));
        String mine = ((Question) last("onQuestion")[1]).getId();
        StandInClient.answer(mine, true, "Yes, you may");
        // Same login, new session: calls is cleared between stop and start, so the histories read
        // next come from the restart.
        live.stop();
        calls.clear();
        live.start();
        assertTrue(await(() -> seen("onHistoryQuestionAnswer") && seen("onInitFinished"), 10_000));
        // The viewer's own question follows the two history questions, and its private answer is
        // kept, unlike the other viewer's.
        assertEquals(Arrays.asList("question-1", "question-2", mine), questionIds());
        assertEquals(Arrays.asList("Next Friday", "Yes, you may"), answers());
    }

    /** Job 21: stop ends play and socket; after onDestroy a new login and start work again. */
    @Test
    public void leaveAndComeBack() {
        join("Ann");
        String key = live.getViewer().getKey();
        live.stop();
        // The player stops synchronously, but the socket leaving is awaited.
        assertFalse(player.isPlaying());
        assertTrue(await(() -> StandInClient.viewers().length() == 0, 5_000));
        // The disconnect carries the session key the viewer joined with.
        assertEquals(key, StandInClient.received("disconnect").optJSONObject(0).optString("sessionid"));
        // onDestroy comes before the next login; join then logs in again under a new name.
        live.onDestroy();

        calls.clear();
        join("Ann again");
        assertEquals("Ann again", StandInClient.viewers().optJSONObject(0).optString("viewerName"));
    }

    // ---- the app's side ----

    private void login(String roomId, String name) {
        // Only the room and viewer name vary; the user id is fixed for every login.
        LoginInfo info = new LoginInfo();
        info.setUserId("demo-user");
        info.setRoomId(roomId);
        info.setViewerName(name);
        live.setDWLiveLoginParams((DWLiveLoginListener) listener, info);
        live.startLogin();
    }

    /** Logs in, shows the document in an activity, starts and waits until the room is joined and the player plays. */
    private void join(String name) {
        login("demo-room", name);
        assertTrue("login", await(() -> seen("onLogin"), 10_000));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        docView = new DocView(activity);
        activity.setContentView(docView);
        player = new DWLivePlayer(activity);
        live.setDWLivePlayParams((DWLiveListener) listener, activity, docView, player);
        live.start();
        // All three must hold: the room is joined, the player plays, and the socket with this
        // viewer's session key is listed.
        assertTrue("joined and playing", await(() -> seen("onInitFinished") && player.isPlaying()
                && StandInClient.viewers().toString().contains(live.getViewer().getKey()), 15_000));
    }

    /** Runs a step and waits until the player opened a new stream and plays it; gives host, path and query of that stream. */
    private String play(Step step) throws Exception {
        // Counted before the step runs, so a stream the step opens counts even if its URL repeats
        // an earlier one; media() lists every request.
        int before = media().size();
        step.run();
        // Both the new request and playback are required, since the player may still report
        // playing on the old stream.
        assertTrue("played", await(() -> media().size() > before && player.isPlaying(), 10_000));
        return last(media());
    }

    /** The streams the player opened at the stand-in, in order: host/path[?query]. */
    private static List<String> media() {
        List<String> out = new ArrayList<>();
        // paths(null) returns every recorded request, in order.
        for (JSONObject r : paths(null)) {
            if (r.optString("path").endsWith(".flv")) {
                JSONObject q = r.optJSONObject("query");
                // An empty query object gives no '?'; otherwise only its first name and value are
                // kept.
                String query = q.length() == 0 ? "" : "?" + q.names().optString(0) + "=" + q.optString(q.names().optString(0));
                out.add(r.optString("host") + r.optString("path") + query);
            }
        }
        return out;
    }

    private static List<JSONObject> paths(String path) {
        JSONArray all = StandInClient.requests();
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            // A null path matches every request.
            if (path == null || path.equals(all.optJSONObject(i).optString("path"))) {
                out.add(all.optJSONObject(i));
            }
        }
        return out;
    }

    private List<String> questionIds() {
        List<String> out = new ArrayList<>();
        // Uses the latest history callback, so after a restart only the new history is read.
        for (Object q : (List<?>) last("onHistoryQuestionAnswer")[1]) {
            out.add(((Question) q).getId());
        }
        return out;
    }

    private List<String> answers() {
        List<String> out = new ArrayList<>();
        for (Object a : (List<?>) last("onHistoryQuestionAnswer")[2]) {
            out.add(((Answer) a).getContent());
        }
        return out;
    }

    private static String js(ShadowWebView page) {
        // String.valueOf turns a missing script into "null", so startsWith and contains never hit
        // a null.
        return String.valueOf(page.getLastEvaluatedJavascript());
    }

    private boolean seen(String name) {
        return count(name) > 0;
    }

    private int count(String name) {
        int n = 0;
        for (Object[] c : calls) {
            // Every recorded call with this name is counted, including duplicates.
            n += name.equals(c[0]) ? 1 : 0;
        }
        return n;
    }

    private Object[] last(String name) {
        Object[] found = null;
        for (Object[] c : calls) {
            // Keeps overwriting, so the newest matching call wins. It returns null when none
            // matched, and callers that index the result then throw.
            found = name.equals(c[0]) ? c : found;
        }
        return found;
    }

    /** Keeps what the SDK asked of web contents debugging. */
    @Implements(WebView.class)
    public static class DebugFlagWebView extends ShadowWebView {
        /**
         * Static because Robolectric creates shadow instances itself, and
         * setWebContentsDebuggingEnabled is static.
         */
        static boolean enabled;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean on) {
            enabled = on;
        }
    }

    private static <T> T last(List<T> list) {
        // Throws IndexOutOfBoundsException on an empty list; play() calls it only after waiting
        // for at least one stream.
        return list.get(list.size() - 1);
    }

    private static Object[] prepend(Object first, Object[] rest) {
        // Example: name "onLogin" with four args gives a five-element array with the args at
        // indices 1 to 4.
        Object[] all = new Object[rest.length + 1];
        all[0] = first;
        System.arraycopy(rest, 0, all, 1, rest.length);
        return all;
    }
}
