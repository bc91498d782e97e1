/*
 * Drives the flexible replay end to end against the local service that StandInClient runs. setUp
 * builds one temporary data folder of linked sample files and gives each test a fresh, writable
 * copy of replay-meta.json. startReplay attaches a DocView in a Robolectric activity and logs in,
 * while the listener turns each callback into a line in told, with play times kept apart in
 * playTimes. The first test checks login, chat, Q&A and the request queries, then pause, seek,
 * double speed, page and animation delivery and completion, on a main-looper clock the test moves
 * itself. The second test fills the metadata with many draws at equal times and checks that the
 * animation still arrives.
 */
package com.bokecc.sdk.mobile.live.replay.flexible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;
import android.view.View;

import com.bokecc.sdk.mobile.live.DWLiveEngine;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayLoginInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayQAMsg;
import com.bokecc.sdk.mobile.live.widget.DocView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInClient;

/** Job 29: the flexible replay, with its own player, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DWLiveFlexibleReplayTest {

    /** What the app is told, one line per callback (they come from worker and timer threads). */
    private final List<String> told = new CopyOnWriteArrayList<>();
    /**
     * Every onPlayTime value, kept apart from told so tests can clear and search reported
     * positions (through at and contains) without touching the event lines.
     */
    private final List<Long> playTimes = new CopyOnWriteArrayList<>();
    /** The stand-in's data: the sample's files, with a replay-meta.json of its own that a test may change. */
    private static Path data;

    @Before
    public void setUp() throws Exception {
        // Only the first setUp finds data null, so the folder, the property and DWLiveEngine.init
        // are done once and reused by every later test.
        if (data == null) {
            data = Files.createTempDirectory("flexible-data");
            // Every sample file except replay-meta.json is linked rather than copied; that one
            // file is left out so each test gets a real, writable copy below.
            for (File f : new File("stubs/server/data").listFiles()) {
                if (!f.getName().equals("replay-meta.json")) {
                    Files.createSymbolicLink(data.resolve(f.getName()), f.getAbsoluteFile().toPath());
                }
            }
            // Points the service at this folder through the standin.data system property.
            System.setProperty("standin.data", data.toString());
            DWLiveEngine.init(RuntimeEnvironment.getApplication());
        }
        // Runs before every test: REPLACE_EXISTING restores the sample metadata and undoes edits a
        // previous test wrote into the copy, such as the extra draws.
        Files.copy(new File("stubs/server/data/replay-meta.json").toPath(), data.resolve("replay-meta.json"),
                StandardCopyOption.REPLACE_EXISTING);
    }

    @Test
    public void logsInPlaysAndHandsItsTimelineOn() throws Exception {
        DWLiveFlexibleReplay replay = DWLiveFlexibleReplay.getInstance();
        DocView docView = startReplay();

        // Waits up to 10 s for at least one play time and six told lines; login, chat, qa,
        // duration, prepared and playing true are the six checked below.
        assertTrue(told.toString(), StandInClient.await(() -> !playTimes.isEmpty() && told.size() >= 6, 10_000));
        // Login must come first, but the other lines come from several threads in no fixed order,
        // hence containsAll.
        assertEquals("login Stand-in live room 1", told.get(0));
        assertTrue(told.toString(), told.containsAll(List.of("chat Welcome back,Thanks",
                "qa What is on page two?:[The contents]", "duration 3000", "prepared", "playing true")));
        // query takes the latest request to each path; the play request asks for demo-video-e
        // rather than the room id given at start, while the login and info requests carry the
        // viewer name and record id from startReplay.
        assertEquals("demo-video-e", query("/api/vod/v2/play/mobilesdk").getString("videoid"));
        assertEquals("Flexible viewer", query("/api/callback/login").getString("viewername"));
        assertEquals("demo-record", query("/api/view/callback/info").getString("recordid"));

        // paused, the timer reports no play time
        replay.changePlayerStatus(false);
        // Play times are cleared after pausing so only times reported while paused can count;
        // completion is removed so the final wait needs a fresh one.
        playTimes.clear();
        told.remove("completion");
        // frozen runs the looper without advancing its clock, so 1.2 s of real time with no play
        // time shows the timer has stopped.
        assertFalse(frozen(() -> !playTimes.isEmpty(), 1_200));
        // sought to 1000 ms, then 250 ms of the clock at twice the speed: 1500 ms (the clock, held
        // by the test, moves only a little as views lay out)
        replay.setSeekPosition(1000);
        replay.setPlaySpeed(2f);
        replay.changePlayerStatus(true);
        // 250 ms of looper clock at speed 2 is 500 ms of media, so from 1000 the timer should
        // report about 1500; at accepts any value from 1500 to 1699.
        step(250);
        assertTrue(playTimes.toString(), frozen(() -> at(1500) > 0, 3_000));
        // the pages due by then (not SDK pages) go to the image view
        assertTrue(frozen(() -> docView.getWebView().getVisibility() == View.GONE
                && docView.getImageView().getVisibility() == View.VISIBLE, 2_000));

        // on to about 2700 ms: within 500 ms of the end the duration is reported, the animation at 2 s
        // reaches the page, then the play completes
        step((2700 - at(1500)) / 2);
        // The step above covers half the gap from the reported time to 2700, e.g. from 1520 it
        // steps 590 ms, which at 2x is 1180 ms of media.
        assertTrue(playTimes.toString(), frozen(() -> playTimes.contains(3000L), 3_000));
        // The animation call is looked for in the web view's URL; String.valueOf turns a null URL
        // into "null" so the poll keeps waiting instead of throwing.
        assertTrue(StandInClient.await(() -> String.valueOf(docView.getWebView().getUrl())
                .contains("on_cc_live_dw_animation_change({\"docid\":\"doc-1\",\"step\":1,\"page\":2})"), 3_000));
        assertTrue(told.toString(), StandInClient.await(() -> told.contains("completion"), 3_000));
        // Destroyed at the end, as the next test obtains the replay through getInstance again.
        replay.onDestroy();
    }

    @Test
    public void manyDrawsAtTheSameSecondsStillReachTheDocument() throws Exception {
        // 60 more drawings at seconds 0, 1, 2, 0, 1, 2...: the sort merges runs and meets equal times
        JSONObject meta = new JSONObject(Files.readString(data.resolve("replay-meta.json")));
        JSONArray draws = meta.getJSONArray("draw");
        // Each copy is a new JSONObject parsed from the first draw's text, so setting its time
        // leaves the original alone; times cycle 0, 1, 2, giving 20 extra draws per second.
        for (int i = 0; i < 60; i++) {
            draws.put(new JSONObject(draws.getJSONObject(0).toString()).put("time", i % 3));
        }
        // Written before startReplay so the service hands out the enlarged metadata; setUp
        // restores the sample copy for the next test.
        Files.writeString(data.resolve("replay-meta.json"), meta.toString());
        DWLiveFlexibleReplay replay = DWLiveFlexibleReplay.getInstance();
        DocView docView = startReplay();

        // the animation at 2 s, after them all, reaches the page
        assertTrue(told.toString(), StandInClient.await(() -> String.valueOf(docView.getWebView().getUrl())
                .contains("on_cc_live_dw_animation_change({\"docid\":\"doc-1\",\"step\":1,\"page\":2})"), 10_000));
        replay.onDestroy();
    }

    /** Starts the replay with a document view in an activity's window, as an app does. */
    private DocView startReplay() {
        StandInClient.start();
        StandInClient.reset();
        // setup takes the activity through its lifecycle to resumed, so the DocView set as content
        // has a real window to lay out in.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DocView docView = new DocView(activity);
        activity.setContentView(docView);

        DWLiveFlexibleReplay replay = DWLiveFlexibleReplay.getInstance();
        // The listener, document view and surface are all set before startPlayReplay, so the first
        // callbacks, pages and frames have somewhere to go.
        replay.setDWLiveFlexibleReplayListener(listener);
        replay.setDocView(docView);
        // A Surface over a SurfaceTexture gives the player an output without any on-screen view.
        replay.setSurface(new Surface(new SurfaceTexture(0)));
        ReplayLoginInfo info = new ReplayLoginInfo();
        info.setUserId("demo-user");
        info.setRoomId("demo-room");
        info.setRecordId("demo-record");
        info.setViewerName("Flexible viewer");
        replay.startPlayReplay(activity, info);
        return docView;
    }

    /** A play time reported from ms to ms + 200, else 0. */
    private long at(long ms) {
        // Returns the first match in report order, e.g. with times [1000, 1510, 1620], at(1500)
        // gives 1510; 0 means none, which callers test with > 0.
        return playTimes.stream().filter(t -> t >= ms && t < ms + 200).findFirst().orElse(0L);
    }

    private static void step(long ms) {
        // idleFor moves the main looper's clock forward by ms and runs every task that falls due
        // within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits like StandInClient.await, running the main looper, but without moving its clock. */
    private static boolean frozen(BooleanSupplier condition, long ms) throws InterruptedException {
        // Polls every 20 ms of wall time until ms have passed, returning as soon as the condition
        // holds; idle runs only tasks already due, so delayed main-looper tasks stay pending.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** The query of the last request the stand-in got at this path. */
    private static JSONObject query(String path) throws Exception {
        JSONArray r = StandInClient.requests();
        // Searched from the end, so when a path was requested more than once the latest query
        // wins.
        for (int i = r.length() - 1; i >= 0; i--) {
            if (path.equals(r.getJSONObject(i).getString("path"))) {
                return r.getJSONObject(i).getJSONObject("query");
            }
        }
        throw new AssertionError("no request to " + path);
    }

    /**
     * Callbacks arrive on worker and timer threads, so they only append to the copy-on-write
     * lists, each as one comparable line, e.g. onDuration(3000) gives "duration 3000".
     */
    private final DWLiveFlexibleReplayListener listener = new DWLiveFlexibleReplayListener() {
        @Override public void onLogin(RoomInfo room, TemplateInfo template) {
            told.add("login " + room.getName() + " " + template.getPdfView());
        }
        @Override public void onLoginFailed(String msg) { told.add("login failed " + msg); }
        @Override public void onPrepared() { told.add("prepared"); }
        @Override public void onBufferStart() { told.add("buffering"); }
        @Override public void onBufferEnd() { told.add("buffered"); }
        @Override public void onDuration(long duration) { told.add("duration " + duration); }
        @Override public void onPlayTime(long time) { playTimes.add(time); }
        @Override public void onPlayStatusChange(boolean playing) { told.add("playing " + playing); }
        @Override public void onCompletion() { told.add("completion"); }
        // The chat set becomes one line in its iteration order, e.g. two messages give "chat
        // Welcome back,Thanks"; an empty set adds an empty line.
        @Override public void onChatMessage(TreeSet<ReplayChatMsg> chat) {
            StringBuilder s = new StringBuilder();
            for (ReplayChatMsg m : chat) {
                s.append(s.length() == 0 ? "chat " : ",").append(m.getContent());
            }
            told.add(s.toString());
        }
        // Unlike chat, each question gets its own line, with its answers' contents run together
        // inside the brackets.
        @Override public void onQuestionAnswer(TreeSet<ReplayQAMsg> qa) {
            for (ReplayQAMsg m : qa) {
                StringBuilder s = new StringBuilder("qa " + m.getReplayQuestionMsg().getContent() + ":[");
                m.getReplayAnswerMsgs().forEach(a -> s.append(a.getContent()));
                told.add(s + "]");
            }
        }
    };
}
