/*
 * Checks the analytics events and report requests the SDK sends during a live session and during a
 * replay session. Each test drives the public SDK API and then reads back the POSTs and GETs that
 * StandInClient recorded. Every test begins with start, which starts and resets the recorder and
 * initializes the engine only once. The post and report helpers both go through first, which polls
 * the recorded list until a matching entry appears or 15 s pass. quiet builds listeners that do
 * nothing, and field reads a private field of the player by reflection.
 */
package com.bokecc.common.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.bokecc.sdk.mobile.live.DWLive;
import com.bokecc.sdk.mobile.live.DWLiveEngine;
import com.bokecc.sdk.mobile.live.DWLiveListener;
import com.bokecc.sdk.mobile.live.DWLiveLoginListener;
import com.bokecc.sdk.mobile.live.DWLivePlayer;
import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.pojo.LoginInfo;
import com.bokecc.sdk.mobile.live.pojo.PublishInfo;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.pojo.Viewer;
import com.bokecc.sdk.mobile.live.replay.DWLiveReplay;
import com.bokecc.sdk.mobile.live.replay.DWLiveReplayListener;
import com.bokecc.sdk.mobile.live.replay.DWLiveReplayLoginListener;
import com.bokecc.sdk.mobile.live.replay.DWReplayPlayer;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayLoginInfo;
import com.bokecc.sdk.mobile.live.widget.DocView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.StandInClient;

/** The SDK's analytics POSTs and report GETs, from a live and a replay run, as an app without debug logging starts them. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsReportTest {

    /**
     * Set after the first init, so later calls to start skip DWLiveEngine.init.
     */
    private static boolean engineStarted;

    private static Application start() {
        StandInClient.start();
        // reset comes before any SDK call in the test, so anything it clears can only come from
        // earlier tests.
        StandInClient.reset();
        Application app = RuntimeEnvironment.getApplication();
        if (!engineStarted) {
            DWLiveEngine.init(app);
            engineStarted = true;
        }
        return app;
    }

    @Test
    public void liveEvents() throws Exception {
        Application app = start();
        // Atomic because onLogin may fire on another thread while await polls from the test
        // thread.
        AtomicBoolean loggedIn = new AtomicBoolean();
        LoginInfo info = new LoginInfo();
        info.setUserId("demo-user");
        info.setRoomId("demo-room");
        DWLive live = DWLive.getInstance();
        live.setDWLiveLoginParams(new DWLiveLoginListener() {
            @Override public void onLogin(TemplateInfo t, Viewer v, RoomInfo r, PublishInfo p) { loggedIn.set(true); }
            @Override public void onException(DWLiveException e) { }
        }, info);
        live.startLogin();
        // The wait's boolean result is asserted, so a login that never arrives fails with the
        // message 'login' instead of hanging.
        assertTrue("login", StandInClient.await(loggedIn::get, 10_000));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DocView docView = new DocView(activity);
        // The DocView becomes the activity's content, so it is attached before it is handed to the
        // play parameters.
        activity.setContentView(docView);
        DWLivePlayer player = new DWLivePlayer(activity);
        // Every callback of this listener returns null, so the test judges the run by the recorded
        // traffic and not by callbacks.
        live.setDWLivePlayParams((DWLiveListener) quiet(DWLiveListener.class), activity, docView, player);
        live.start();

        JSONObject join = post("join");
        assertEquals("200", join.getString("code"));
        // scene_type "0" marks the live join; the replay test expects "1" for its join.
        assertEquals("0", join.getString("scene_type"));
        assertEquals("demo-room", join.getString("roomid"));
        JSONObject pusher = post("pusher");
        assertEquals("200", pusher.getString("code"));
        JSONObject play = post("play");
        assertEquals("200", play.getString("code"));
        assertTrue(play.getString("cdn"), play.getString("cdn").endsWith(".flv"));
        // Waiting until the speed-control timer is alive means the player's speedTask field is set
        // before reflection reads it.
        assertTrue(StandInClient.await(player::isSpeedControlTimerAlive, 5_000));
        ((Runnable) field(player, "speedTask")).run(); // the first beat, 60 s on
        JSONObject beat = post("heartbeat");
        assertEquals("60", beat.getString("heartinter"));
        // num "1" goes with the single manual run of speedTask above.
        assertEquals("1", beat.getString("num"));
        for (JSONObject p : new JSONObject[]{join, pusher, play, beat}) { // the base fields, on every event
            assertEquals("2001", p.getString("business"));
            // userid carries the viewer id assigned at login, while appid carries the user id from
            // LoginInfo.
            assertEquals(live.getViewer().getId(), p.getString("userid"));
            assertEquals("demo-user", p.getString("appid"));
            assertEquals("android-sdk", p.getString("platform"));
            assertEquals(DWLiveEngine.VERSION, p.getString("ver"));
        }
        // This is the first recorded POST of any event, checked for the endpoint path and the
        // shape of phoneInfo.
        JSONObject sent = StandInClient.posts().getJSONObject(0);
        assertEquals("/event/live/v1/client", sent.getString("path"));
        // The pattern expects four semicolon-ended parts, where ss is two digit runs joined by
        // '*', such as ss=1080*1920.
        assertTrue(sent.getString("phoneInfo"), sent.getString("phoneInfo").matches("sv=.*;pm=.*;ss=\\d+\\*\\d+;did=.*;"));
        assertEquals(live.getViewer().getId(), report("/report/live/heartbeat").getString("viewerid"));
        assertEquals("0", report("/report/live/play").getString("result"));
        live.stop();

        // without debug, init leaves the SDK's log lines out of logcat and writes no log file
        assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> String.valueOf(l.msg).startsWith("sdk_bokecc:")));
        // DebugLogTest shows that debug init writes log.txt into a directory named after the
        // version under filesDir; here that directory must not exist at all.
        assertFalse(new File(app.getFilesDir(), DWLiveEngine.VERSION).exists());
    }

    @Test
    public void replayReports() throws Exception {
        start();
        AtomicBoolean loggedIn = new AtomicBoolean();
        ReplayLoginInfo info = new ReplayLoginInfo();
        info.setUserId("demo-user");
        info.setRoomId("demo-room");
        info.setRecordId("demo-record");
        DWLiveReplay replay = DWLiveReplay.getInstance();
        replay.setLoginParams(new DWLiveReplayLoginListener() {
            @Override public void onLogin(TemplateInfo t, com.bokecc.sdk.mobile.live.replay.pojo.Viewer v) { loggedIn.set(true); }
            @Override public void onException(DWLiveException e) { }
        }, info);
        replay.startLogin();
        assertTrue("login", StandInClient.await(loggedIn::get, 10_000));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DWReplayPlayer player = new DWReplayPlayer(activity);
        // The last argument is null, so the replay gets no document view.
        replay.setReplayParams((DWLiveReplayListener) quiet(DWLiveReplayListener.class), activity, player, null);
        replay.start(null);

        JSONObject login = report("/report/replay/login");
        JSONObject play = report("/report/replay/play");
        for (JSONObject q : new JSONObject[]{login, play}) {
            assertEquals("demo-user", q.getString("userid"));
            assertEquals("demo-room", q.getString("roomid"));
            assertEquals("1", q.getString("terminal"));
            // getString throws if recordid is missing, so this only requires the field to be
            // present; its value is not compared.
            assertNotNull(q.getString("recordid"));
        }
        assertEquals("0", play.getString("result"));
        // scene_type "1" separates the replay join from the live join's "0".
        assertEquals("1", post("join").getString("scene_type"));
        replay.stop();
        player.destroy();
    }

    /** The params of the first analytics POST of that event, waited for. */
    private static JSONObject post(String event) throws Exception {
        return first(event, () -> StandInClient.posts(), "params", "event");
    }

    /** The query of the first report GET to that path, waited for. */
    private static JSONObject report(String path) throws Exception {
        return first(path, () -> StandInClient.reports(), "query", "path");
    }

    /**
     * Shared by post and report: part names the sub-object returned ('params' or 'query') and key
     * names the field to match. When key is 'path', the match is on the entry itself; otherwise it
     * is inside part. For example, post("join") finds the first entry whose params.event is 'join'
     * and returns those params.
     */
    private static JSONObject first(String value, java.util.function.Supplier<JSONArray> list, String part, String key)
            throws Exception {
        // A one-slot array, because the lambda can capture only effectively final locals but must
        // hand the match back.
        JSONObject[] found = new JSONObject[1];
        assertTrue(value, StandInClient.await(() -> {
            JSONArray all = list.get();
            // Scans in recorded order and stops at the first match; once found is set, the
            // condition holds and the wait ends.
            for (int i = 0; i < all.length() && found[0] == null; i++) {
                JSONObject e = all.optJSONObject(i);
                JSONObject p = e.optJSONObject(part);
                if (value.equals((key.equals("path") ? e : p).optString(key))) {
                    found[0] = p;
                }
            }
            return found[0] != null;
        }, 15_000));
        return found[0];
    }

    private static Object quiet(Class<?> listener) {
        // Every method returns null, so the proxy suits listener interfaces whose callbacks return
        // void.
        return Proxy.newProxyInstance(listener.getClassLoader(), new Class<?>[]{listener}, (p, m, a) -> null);
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, so a field declared in a
        // superclass gives NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
