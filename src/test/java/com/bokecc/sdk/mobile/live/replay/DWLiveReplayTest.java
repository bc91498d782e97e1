/*
 * Runs online replay through the DWLiveReplay singleton the way an app does, against a server
 * controlled by StandInClient that serves a copy of sample data. The first setUp builds a
 * temporary data directory that links every sample file except replay.json and initialises the
 * engine. useData then writes replay.json with chosen fields overridden and clears the server's
 * request log. Tests log in, start playback with a DocView, and check three records: listener
 * events in events, scripts and URLs caught by the RecordingWebView shadow, and the requests the
 * server logged. Methods run in name order because some tests rely on state an earlier one left in
 * the singleton, and tearDown waits for unfinished starts so that no late bus message holds up the
 * next test.
 */
package com.bokecc.sdk.mobile.live.replay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.ValueCallback;

import com.bokecc.sdk.mobile.drm.DESUtil;
import com.bokecc.sdk.mobile.live.DWLiveEngine;
import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.pojo.PracticeInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.replay.config.ReplayLineConfig;
import com.bokecc.sdk.mobile.live.replay.data.ReplayDrawHandler;
import com.bokecc.sdk.mobile.live.replay.doc.DrawManager;
import com.bokecc.sdk.mobile.live.replay.entity.ReplayLineParams;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayBroadCastMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayLoginInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayQAMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.Viewer;
import com.bokecc.sdk.mobile.live.widget.DocView;
import com.bokecc.sdk.mobile.live.widget.DocWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInClient;

/** Online replay as an app runs it, against the stand-in (a copy of its data, whose replay.json a test may change). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DWLiveReplayTest.RecordingWebView.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the line switch, last, leaves the replay on audio
public class DWLiveReplayTest {

    /** Records every script and URL the document views get, in order. */
    @Implements(android.webkit.WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static and copy-on-write: views record from the main thread while the test thread scans
         * the list. setUp clears it for each test.
         */
        static final List<String> JS = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            JS.add(script);
            // Calls through to the shadow so that recording does not change what the view does
            // with the script.
            super.evaluateJavascript(script, callback);
        }

        @Implementation
        @Override
        protected void loadUrl(String url) {
            JS.add(url);
            super.loadUrl(url);
        }
    }

    /**
     * Null only before the first setUp, which creates the directory and initialises the engine;
     * later tests reuse both.
     */
    private static Path data;
    /**
     * A singleton, so login, line and audio-only state carry from one test to the next. The fixed
     * method order depends on this.
     */
    private final DWLiveReplay replay = DWLiveReplay.getInstance();
    /**
     * Listeners add from other threads while the test polls, hence the copy-on-write list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /** Starts whose data requests still run on a pool thread (they end with onInitFinished). */
    private final AtomicInteger starting = new AtomicInteger();
    /**
     * Set only by startReplay, so tearDown stops and destroys a player only when a test made one.
     */
    private DWReplayPlayer player;

    @Before
    public void setUp() throws Exception {
        if (data == null) {
            data = Files.createTempDirectory("replay-data");
            // Symbolic links let tests use the sample data unchanged, while replay.json (and
            // replay-meta.json in one test) can be rewritten in the temporary directory without
            // touching the stubs folder.
            for (File f : new File("stubs/server/data").listFiles()) {
                if (!f.getName().equals("replay.json")) {
                    Files.createSymbolicLink(data.resolve(f.getName()), f.getAbsoluteFile().toPath());
                }
            }
            // The property names the data directory and is set before the first useData starts the
            // server.
            System.setProperty("standin.data", data.toString());
            DWLiveEngine.init(RuntimeEnvironment.getApplication());
        }
        // Each test begins with unaltered replay.json and an empty request log.
        useData();
        RecordingWebView.JS.clear();
    }

    @After
    public void tearDown() {
        if (player != null) {
            replay.stop();
            player.destroy();
        }
        // the bus hands events to the main thread in one message: left queued (as a start's last
        // event, posted late), it would hold up later tests
        StandInClient.await(() -> starting.get() == 0, 10_000);
        // Running the main looper delivers whatever the bus has queued, so it cannot reach a later
        // test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void controlPausesResumesSpeedsSeeksStopsAndRetriesOnNextLine() throws Exception {
        startReplay();
        assertTrue(StandInClient.await(player::isPlaying, 10_000));
        replay.setSpeed(2f);
        long at = player.getCurrentPosition();
        StandInClient.await(() -> false, 300);
        assertEquals(2f, replay.getSpeed(), 0);
        // At double speed, about 300 ms of waiting should advance the media about 600 ms, with a
        // 40 ms tolerance for timing.
        assertEquals(600, player.getCurrentPosition() - at, 40);
        replay.setSpeed(1f);

        // paused once page 2's animation is shown at 2 s: the position holds, page 2's drawing still arrives
        assertTrue(StandInClient.await(() -> js("animationChange(", 0) >= 0, 10_000));
        replay.pause();
        at = player.getCurrentPosition();
        assertTrue(StandInClient.await(() -> js("draw-r2", 0) >= 0, 5_000));
        assertEquals(DWReplayPlayer.State.PAUSED, player.getPlayerState());
        assertEquals(at, player.getCurrentPosition());
        // back to 1 s: the drawings are cleared, then page 2 and its drawing come again
        int seek = RecordingWebView.JS.size();
        player.seekTo(1000);
        replay.resume();
        assertTrue(player.isPlaying());
        // The calls are chained: find window.clear() after the seek, then the page change at
        // second 1 after that, then draw-r2 after that. A missing step passes -1 along, so the
        // whole is -1 until all three appear in this order.
        assertTrue(StandInClient.await(() -> js("draw-r2", js("pageChange({\"time\":1", js("window.clear()", seek))) >= 0, 10_000));
        // Page 2 must be reported twice: once in the first pass and once after the seek back.
        assertEquals(2, pages().stream().filter(p -> p.contains(" 2/2 ")).count());

        replay.stop();
        assertEquals(DWReplayPlayer.State.IDLE, player.getPlayerState());

        // media that fails: each retry takes the next line; the fourth failure reaches the app
        useData("video", "media/missing.wav", "audio", "media/missing.wav");
        start();
        assertTrue(StandInClient.await(() -> events.contains("player error 1"), 15_000));
        // Collects the host of each failing media request. Four requests, each on a different host
        // from the one before, show that every retry moved to another line.
        List<String> hosts = requests("/media/missing.wav").stream().map(r -> r.optString("host")).collect(Collectors.toList());
        assertEquals(4, hosts.size());
        for (int i = 1; i < hosts.size(); i++) {
            assertFalse(hosts.toString(), hosts.get(i).equals(hosts.get(i - 1)));
        }
    }

    @Test
    public void loginGivesRoomViewerAndLiveInfoOrLoginFailed() throws Exception {
        String loggedIn = login("demo-room");
        assertEquals("login video, documents, chat, Q&A " + replay.getViewer().getId() + " Replay viewer", loggedIn);
        assertTrue(replay.getViewer().getId().startsWith("viewer-"));
        assertEquals("Stand-in live room", replay.getRoomInfo().getName());
        assertEquals("2026-01-05 09:00:00", replay.getReplayLiveInfo().getStartTime());
        assertEquals("2026-01-05 10:00:00", replay.getReplayLiveInfo().getEndTime());
        // The login request carries the record id and viewer name taken from ReplayLoginInfo.
        JSONObject q = requests("/api/callback/login").get(0).getJSONObject("query");
        assertEquals("demo-record Replay viewer", q.getString("recordid") + " " + q.getString("viewername"));

        // An unknown room reaches the login listener's onException with LOGIN_FAILED and the
        // server's message.
        assertEquals("login failed LOGIN_FAILED no such replay", login("no-room"));
    }

    @Test
    public void playKeepsDocumentInStepAndHandsChatQaBroadcasts() throws Exception {
        startReplay();
        assertTrue(StandInClient.await(() -> {
            // page2 is the index of the page change at second 1 found after the one at second 0.
            // The animation at second 2 and drawing draw-r2 must both come after it.
            int page2 = js("pageChange({\"time\":1", js("pageChange({\"time\":0", 0));
            return js("animationChange({\"time\":2", page2) >= 0 && js("draw-r2", page2) >= 0;
        }, 15_000));
        assertTrue(events.containsAll(Arrays.asList("lines 2+1", "chat [Welcome back, Thanks]",
                "qa [What is on page two?=[The contents]]", "broadcast [Replay starts, Page two]", "pages [Cover, Contents]")));
        assertTrue(player.getPlayUrl(), player.getPlayUrl().matches("https://[^/]+/media/replay\\.wav"));
        // One request for the media shows that playback needed no retry.
        assertEquals(1, requests("/media/replay.wav").size());
        // pages and drawings as the position passes their times
        assertEquals(Arrays.asList("page doc-1 Lesson one 1/2 1280x720", "page doc-1 Lesson one 2/2 1280x720"), pages());
        assertTrue(js("draw-r1", 0) >= 0);

        // behind a PCM token the player reads the media through the DRM server
        replay.stop();
        useData("pcmToken", "demo-pcm");
        start();
        assertTrue(StandInClient.await(player::isPlaying, 10_000));
        // With a PCM token, the player URL points to a local proxy whose url parameter holds the
        // encoded media URL. DESUtil.token keeps the token for that proxy.
        assertTrue(player.getPlayUrl(), player.getPlayUrl().matches("http://127\\.0\\.0\\.1:\\d+/\\?url=https%3A%2F%2F[^%]+%2Fmedia%2Freplay\\.wav"));
        assertEquals("demo-pcm", DESUtil.token);
        assertEquals(1, requests("/media/replay.wav").size());
    }

    @Test
    public void practiceInfoDuringReplay() throws Exception {
        login("demo-room");
        List<PracticeInfo> got = new CopyOnWriteArrayList<>();
        // The practice info arrives asynchronously through the callback, so the test waits for the
        // list to fill.
        replay.getPracticeInformation("practice-1", got::add);
        assertTrue(StandInClient.await(() -> !got.isEmpty(), 10_000));
        assertEquals("practice-1 1 3", got.get(0).getId() + " " + got.get(0).getType() + " " + got.get(0).getOptions().size());
        assertEquals("practice-1", requests("/api/practice/info").get(0).getJSONObject("query").getString("practiceId"));
    }

    @Test
    public void switchLineRebuildsPlayerAtPositionOrRejectsIt() throws Exception {
        startReplay();
        assertTrue(StandInClient.await(() -> player.getCurrentPosition() >= 1000, 10_000));
        List<String> results = new CopyOnWriteArrayList<>();
        ReplayLineSwitchListener onLine = (status, line) -> results.add(status + ":" + line);
        replay.changeLineWithPlayParameter(line(true, 1), onLine); // the audio has one line only
        long at = player.getCurrentPosition();
        replay.changeLineWithPlayParameter(line(true, 0), onLine);
        replay.changeLineWithPlayParameter(line(false, 0), onLine); // within 3 s of the last change
        assertTrue(results.toString(), results.get(0).startsWith("-1:"));
        assertEquals(Arrays.asList("0:0", "-2:0"), results.subList(1, 3));
        assertTrue(StandInClient.await(player::isPlaying, 10_000));
        assertFalse(replay.isPlayVideo());
        assertTrue(player.getPlayUrl().endsWith("/media/replay-audio.wav"));
        // The rebuilt player resumes at or after the position taken before the switch, not from
        // the start.
        assertTrue(player.getCurrentPosition() >= at);
        assertEquals(1, requests("/media/replay-audio.wav").size());
    }

    @Test
    public void aFailedPlayInfoRejectsLineChangesAndRetriesUntilThePlayerErrs() throws Exception {
        // sorts first: no play info has arrived in this JVM yet, nor has a player been prepared
        List<String> results = new CopyOnWriteArrayList<>();
        replay.changeLineWithPlayParameter(line(false, 0), (status, line) -> results.add(status + ":" + line));
        assertEquals(Arrays.asList("-1:0"), results);
        useData("hosts", "none"); // the play info request fails
        startReplay();
        // With play info unavailable, the replay keeps retrying until the player itself reports an
        // error. It also tells the listener GET_PLAY_URL_FAILED.
        assertTrue(StandInClient.await(() -> events.stream().anyMatch(e -> e.startsWith("player error")), 15_000));
        assertTrue(events.toString(), events.contains("error GET_PLAY_URL_FAILED"));
        // the next start plays
        replay.stop();
        // Restores the data, so this start must play; a failed start leaves no state that blocks
        // the next one.
        useData();
        start();
        assertTrue(StandInClient.await(player::isPlaying, 10_000));
    }

    @Test
    public void qaSetFindsAndRemovesItsMessages() throws Exception {
        ReplayQAMsg msg = new ReplayQAMsg();
        msg.setQuestionMsg(new JSONObject("{\"content\":\"Why?\",\"questionUserName\":\"A\",\"questionUserId\":\"a\",\"time\":1,\"encryptId\":\"q-1\"}"));
        ReplayQAMsg sameSecond = new ReplayQAMsg();
        sameSecond.setQuestionMsg(new JSONObject("{\"content\":\"How?\",\"questionUserName\":\"B\",\"questionUserId\":\"b\",\"time\":1,\"encryptId\":\"q-2\"}"));
        // A fresh ReplayQAMsg serves as the set's comparator. Two questions at the same second
        // with different ids must both stay, and the same comparator must let contains and remove
        // find msg.
        TreeSet<ReplayQAMsg> qa = new TreeSet<>(new ReplayQAMsg()); // as the Q&A handler sorts them
        qa.add(msg);
        qa.add(sameSecond);
        assertEquals(2, qa.size());
        assertTrue(qa.contains(msg));
        assertTrue(qa.remove(msg));
    }

    @Test
    public void usingAudioOnlyALineBeyondTheAudioLinesFallsBackToTheFirst() throws Exception {
        replay.disableVideo(); // as the line switch, sorted before, left it
        // Written directly instead of through useData, because useData only puts string values and
        // audioHosts must be an array. reset then clears the request log, as useData would.
        JSONObject twoLines = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/data/replay.json").toPath()),
                StandardCharsets.UTF_8)).put("audioHosts", new JSONArray(Arrays.asList("127.0.0.1", "localhost")));
        Files.write(data.resolve("replay.json"), twoLines.toString().getBytes(StandardCharsets.UTF_8));
        StandInClient.reset();
        startReplay();
        assertTrue(StandInClient.await(player::isPlaying, 10_000));
        // Retrying at the current position with false moves playback to the second audio host.
        replay.retryReplay(player.getCurrentPosition(), false); // on to the second audio line
        assertTrue(StandInClient.await(() -> player.isPlaying() && player.getPlayUrl().startsWith("https://localhost/"), 10_000));
        replay.stop();
        // Now there is one audio line, and the line index carried over from the retry is beyond
        // it. The next start must fall back to the first line instead of failing.
        useData(); // this replay's audio has one line only
        start();
        assertTrue(StandInClient.await(() -> player.isPlaying() && player.getPlayUrl().endsWith("/media/replay-audio.wav"), 15_000));
    }

    @Test
    public void drawsComeAgainAfterAFailedSnapshotOrAReleasedLoader() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("userid", "demo-user");
        params.put("roomid", "demo-room");
        params.put("recordid", "demo-record");
        // a page snapshot the service fails is asked for again on the next tick of that page
        DrawManager.get().release();
        DrawManager.get().setParams(params);
        DocWebView web = new DocView(Robolectric.buildActivity(Activity.class).setup().get()).getWebView();
        // With recordId set to gone, the snapshot request for this page fails, and this first
        // call's result is ignored.
        useData("recordId", "gone");
        DrawManager.get().showDocDraw(web, "doc-1", "demo-record", 1000, 1, 0);
        useData();
        // The same page and tick, asked again with the data restored, now returns a script
        // containing draw-r1. A failed snapshot is fetched again, not remembered as empty.
        assertTrue(String.valueOf(DrawManager.get().showDocDraw(web, "doc-1", "demo-record", 1000, 1, 0)).contains("draw-r1"));

        // a range loader used again after release asks for every range again
        ReplayDrawHandler loader = new ReplayDrawHandler();
        for (int round = 0; round < 2; round++) {
            StandInClient.reset();
            loader.setReplayParams(new HashMap<>(params));
            // With these arguments the loader asks for the ranges 0~2 and 3~4. The second round,
            // after release, must ask for both again.
            loader.setDrawSuggestInfo(4, 2);
            loader.requestDraw();
            assertTrue(StandInClient.await(() -> ranges().equals(Arrays.asList("0~2", "3~4")), 5_000));
            StandInClient.await(() -> false, 300); // the last range's answer is parsed
            loader.release();
        }
    }

    @Test
    public void pageInfoWithSharedTimesReachesTheAppInTimeOrder() throws Exception {
        JSONArray turns = new JSONArray();
        List<String> titles = new ArrayList<>(), atOne = new ArrayList<>();
        // Turn i has time i % 2. Sorted by time with equal times kept in list order, the expected
        // titles are the even ones p0 to p30, then the odd ones p1 to p31.
        for (int i = 0; i < 32; i++) { // the service lists the turns at 0 s and at 1 s by turns
            turns.put(new JSONObject().put("time", i % 2).put("docName", "Lesson one").put("encryptDocId", "doc-1")
                    .put("url", "https://127.0.0.1/pages/doc1-1.png").put("pageNum", 1).put("pageTitle", "p" + i)
                    .put("useSDK", false).put("docTotalPage", 2));
            (i % 2 == 0 ? titles : atOne).add("p" + i);
        }
        titles.addAll(atOne);
        Path meta = data.resolve("replay-meta.json");
        // replay-meta.json is a symbolic link into the stubs folder. Deleting the link before
        // writing leaves the sample file unchanged, and the finally block puts the link back.
        Files.delete(meta);
        Files.write(meta, new JSONObject().put("pageChange", turns).toString().getBytes(StandardCharsets.UTF_8));
        try {
            StandInClient.reset();
            startReplay();
            assertTrue(StandInClient.await(() -> events.contains("pages " + titles), 10_000));
        } finally {
            Files.delete(meta);
            Files.createSymbolicLink(meta, new File("stubs/server/data/replay-meta.json").getAbsoluteFile().toPath());
            StandInClient.reset();
        }
    }

    /** The draw ranges asked for, as start~end. */
    private static List<String> ranges() {
        try {
            return requests("/api/view/replay/v2/draw/range").stream().map(r -> r.optJSONObject("query"))
                    .map(q -> q.optString("starttime") + "~" + q.optString("endtime")).collect(Collectors.toList());
        } catch (JSONException e) {
            // Wrapped as unchecked so that ranges can be called inside the await lambda, which
            // cannot throw a checked exception.
            throw new IllegalStateException(e);
        }
    }

    private static ReplayLineConfig line(boolean audioOnly, int line) {
        ReplayLineConfig config = new ReplayLineConfig();
        config.setDisableVideo(audioOnly);
        config.setReplayLineConfig(new ReplayLineParams(line));
        return config;
    }

    /** replay.json of the sample data with the given fields changed; the stand-in reads it again. */
    private static void useData(String... fields) throws Exception {
        // Re-read from the stubs folder each time, so overrides from an earlier call never add up.
        // Values are put as strings.
        JSONObject replay = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/data/replay.json").toPath()),
                StandardCharsets.UTF_8));
        for (int i = 0; i < fields.length; i += 2) {
            replay.put(fields[i], fields[i + 1]);
        }
        Files.write(data.resolve("replay.json"), replay.toString().getBytes(StandardCharsets.UTF_8));
        StandInClient.start();
        // Clearing the request log means requests() counts only what happens after this call.
        StandInClient.reset();
    }

    private String login(String roomId) {
        // Clears events and then removes the first event, so after login events holds only
        // playback events.
        events.clear();
        ReplayLoginInfo info = new ReplayLoginInfo();
        info.setUserId("demo-user");
        info.setRoomId(roomId);
        info.setRecordId("demo-record");
        info.setViewerName("Replay viewer");
        replay.setLoginParams(new DWLiveReplayLoginListener() {
            @Override
            public void onLogin(TemplateInfo t, Viewer v) {
                events.add("login " + t.getName() + " " + v.getId() + " " + v.getName());
            }

            @Override
            public void onException(DWLiveException e) {
                events.add("login failed " + e.getErrorCode() + " " + e.getMessage());
            }
        }, info);
        replay.startLogin();
        assertTrue(StandInClient.await(() -> !events.isEmpty(), 10_000));
        return events.remove(0);
    }

    /** Logs in and starts the replay with a document view in an activity's window, as an app does. */
    private void startReplay() {
        assertTrue(login("demo-room").startsWith("login "));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DocView docView = new DocView(activity);
        activity.setContentView(docView);
        player = new DWReplayPlayer(activity);
        player.setOnErrorListener((mp, what, extra) -> events.add("player error " + what));
        replay.setReplayParams(listener, activity, player, docView);
        // Waits until the document view has received its display-mode script, then calls
        // dpLoadComplete as the loaded page would, before starting.
        assertTrue(StandInClient.await(() -> js("displayMode=1", 0) >= 0, 5_000));
        docView.getWebView().dpLoadComplete(); // what the document-player page calls once loaded
        start();
    }

    private void start() {
        // Incremented before start; onInitFinished decrements it, and tearDown waits for it to
        // reach zero.
        starting.incrementAndGet();
        replay.start(null);
    }

    /** Where the document views first got a script or URL with this part, from an index on (-1: none, or from is -1). */
    private static int js(String part, int from) {
        // The condition i >= 0 makes a from of -1 return -1 at once, which lets calls be chained
        // by passing one result as the next start.
        for (int i = from; i >= 0 && i < RecordingWebView.JS.size(); i++) {
            if (RecordingWebView.JS.get(i).contains(part)) {
                return i;
            }
        }
        return -1;
    }

    private List<String> pages() {
        return events.stream().filter(e -> e.startsWith("page ")).collect(Collectors.toList());
    }

    private static List<JSONObject> requests(String path) throws JSONException {
        JSONArray all = StandInClient.requests();
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            // Matches the exact path, so requests to similar paths are not counted.
            if (all.getJSONObject(i).getString("path").equals(path)) {
                found.add(all.getJSONObject(i));
            }
        }
        return found;
    }

    private final DWLiveReplayListener listener = new DWLiveReplayListener() {
        @Override
        public void onQuestionAnswer(TreeSet<ReplayQAMsg> qa) {
            events.add("qa " + qa.stream().map(m -> m.getReplayQuestionMsg().getContent() + "="
                    + m.getReplayAnswerMsgs().stream().map(a -> a.getContent()).collect(Collectors.toList()))
                    .collect(Collectors.toList()));
        }

        @Override
        public void onChatMessage(TreeSet<ReplayChatMsg> chat) {
            events.add("chat " + chat.stream().map(ReplayChatMsg::getContent).collect(Collectors.toList()));
        }

        @Override
        public void onBroadCastMessage(ArrayList<ReplayBroadCastMsg> b) {
            events.add("broadcast " + b.stream().map(ReplayBroadCastMsg::getContent).collect(Collectors.toList()));
        }

        @Override
        public void onPageInfoList(ArrayList<ReplayPageInfo> pages) {
            events.add("pages " + pages.stream().map(ReplayPageInfo::getPageTitle).collect(Collectors.toList()));
        }

        @Override
        public void onPageChange(String docId, String docName, int page, int total, int width, int height) {
            events.add("page " + docId + " " + docName + " " + page + "/" + total + " " + width + "x" + height);
        }

        @Override
        public void onException(DWLiveException e) {
            events.add("error " + e.getErrorCode());
        }

        // Not recorded; the video-and-audio variant reports the line counts that the tests check.
        @Override
        public void numberOfReceivedLines(int n) {
        }

        @Override
        public void numberOfReceivedLinesWithVideoAndAudio(List<ReplayLineParams> video, List<ReplayLineParams> audio) {
            events.add("lines " + video.size() + "+" + audio.size());
        }

        @Override
        public void onInitFinished() {
            // Matches the increment in start, so tearDown's wait ends once every start has
            // finished its data requests.
            starting.decrementAndGet();
        }
    };
}
