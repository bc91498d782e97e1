/*
 * Runs co-hosting the way an app would, with the service that StandInClient runs acting as room
 * and teacher. Before each test, joinRoom logs in, lays out a DocView, a local renderer and a
 * CCRTCRender in an activity, starts the room and waits for onInitFinished; after each test, leave
 * stops and destroys it. The tests push room settings and speak events with emit and emitTo, read
 * this viewer's replies with sent, and wait through expect for rtcListener callbacks recorded as
 * strings in events. peerToPeer plays the teacher with its own PeerConnection and thirdPartyEngine
 * with its own RtcEngine, while three shorter tests cover a dropped socket, an answer with no
 * offer and a worker without an app id. Private SDK state is read by reflection through field.
 */
package com.bokecc.sdk.mobile.live.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;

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
import com.bokecc.sdk.mobile.live.widget.DocView;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.socket.client.Socket;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;

import standin.StandInClient;

/** Co-hosting as an app does it, with the stand-in's admin interface (and the RTC stand-ins) playing the teacher. */
@RunWith(RobolectricTestRunner.class)
public class CoHostTest {

    /**
     * Static so DWLiveEngine.init runs once across this class's tests, while each test still logs
     * in afresh.
     */
    private static boolean engineStarted;
    /**
     * Every rtcListener callback as a short string, e.g. "enter:true,false,640x480"; copy-on-write
     * because callbacks come from other threads while expect polls.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private DWLive live;
    private CCRTCRender render;
    /**
     * This viewer's id from login, used to address emitTo and to pick out this viewer's own
     * payloads in sent.
     */
    private String me;

    private final RtcClient.RtcClientListener rtcListener = new RtcClient.RtcClientListener() {
        @Override public void onAllowSpeakStatus(boolean allow) { events.add("allow:" + allow); }
        @Override public void onEnterSpeak(boolean video, boolean audio, String size) { events.add("enter:" + video + "," + audio + "," + size); }
        @Override public void onDisconnectSpeak() { events.add("disconnect"); }
        @Override public void onCameraOpen(int w, int h) { events.add("camera:" + w + "x" + h); }
        @Override public void onSpeakError(Exception e) {
            // Errors are recorded by their DWLiveException code, e.g.
            // "error:CONNECT_SERVICE_FAILED", and other exceptions by their text.
            events.add("error:" + (e instanceof DWLiveException ? ((DWLiveException) e).getErrorCode() : e));
        }
    };

    @Before
    public void joinRoom() {
        StandInClient.start();
        StandInClient.reset();
        if (!engineStarted) {
            DWLiveEngine.init(RuntimeEnvironment.getApplication());
            engineStarted = true;
        }
        // Registers a front-facing camera under id 1 with the shadow camera, so opening the camera
        // for video finds a device.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front); // the phone's front camera
        AtomicBoolean loggedIn = new AtomicBoolean();
        AtomicBoolean ready = new AtomicBoolean();
        LoginInfo info = new LoginInfo();
        info.setUserId("demo-user");
        info.setRoomId("demo-room");
        info.setViewerName("Co-host");
        live = DWLive.getInstance();
        // Only onLogin matters here; a failed login just leaves loggedIn false, and the wait below
        // then fails.
        live.setDWLiveLoginParams(new DWLiveLoginListener() {
            @Override public void onLogin(TemplateInfo t, Viewer v, RoomInfo r, PublishInfo p) { loggedIn.set(true); }
            @Override public void onException(DWLiveException e) { }
        }, info);
        live.startLogin();
        assertTrue("login", StandInClient.await(loggedIn::get, 10_000));
        me = live.getViewer().getId();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DocView docView = new DocView(activity);
        SurfaceViewRenderer local = new SurfaceViewRenderer(activity);
        render = new CCRTCRender(activity);
        // All three views sit in one LinearLayout set as content, so each is attached to a window
        // before the room starts.
        LinearLayout screen = new LinearLayout(activity);
        screen.addView(docView);
        screen.addView(local);
        screen.addView(render);
        activity.setContentView(screen);
        // The play listener is a proxy that reacts only to onInitFinished; every other
        // DWLiveListener call does nothing.
        live.setDWLivePlayParams(proxy(DWLiveListener.class, "onInitFinished", a -> ready.set(true)), activity, docView,
                new DWLivePlayer(activity));
        // The local and remote renderers are handed over before start, so they are in place before
        // any speaking begins.
        live.setRtcClientParameters(rtcListener, local, render);
        live.start();
        assertTrue("room joined", StandInClient.await(ready::get, 15_000));
    }

    @After
    public void leave() {
        // stop comes before onDestroy, and the next joinRoom logs in again from the start.
        live.stop();
        live.onDestroy();
    }

    @Test
    public void peerToPeer() throws Exception {
        // emit reaches the whole room, emitTo only this viewer; speaking has to be allowed before
        // startRtcConnect is tried.
        StandInClient.emit("room_setting", "{\"allow_speak_interaction\":true}");
        expect("allow:true");

        live.startRtcConnect();
        // The camera opens and reports 640x480, and this viewer's first request_speak asks for
        // audio and video.
        expect("camera:640x480");
        assertEquals("audiovideo", new JSONObject(sent("request_speak", 1)).getString("type"));
        StandInClient.emitTo(me, "accept_speak", "{\"videosize\":\"640x480\"}");
        // enter reports video true, audio false and the size from accept_speak, and the viewer
        // echoes that size in speak_enter.
        expect("enter:true,false,640x480");
        assertEquals("640x480", sent("speak_enter", 1));

        // The peer list names this viewer and a publisher; the offer goes to the publisher,
        // teacher-1, not to the viewer itself.
        StandInClient.emitTo(me, "speak_peer_list", new JSONArray()
                .put(new JSONObject().put("id", me).put("name", "Co-host").put("role", "student"))
                .put(new JSONObject().put("id", "teacher-1").put("name", "Teacher Li").put("role", "publisher")).toString());
        JSONObject offer = new JSONObject(sent("speak_message", 1));
        assertEquals("offer", offer.getString("event"));
        assertEquals("teacher-1", offer.getString("toid"));

        // the teacher's client answers the offer, and its connection gives a candidate
        AtomicReference<SessionDescription> answer = new AtomicReference<>();
        AtomicReference<IceCandidate> candidate = new AtomicReference<>();
        // The teacher is a second PeerConnection: it takes the viewer's offer as its remote
        // description, creates an answer and sets it as local, which starts the ICE candidate
        // awaited below.
        PeerConnection teacher = new PeerConnectionFactory(new PeerConnectionFactory.Options()).createPeerConnection(
                new ArrayList<>(), new MediaConstraints(),
                proxy(PeerConnection.Observer.class, "onIceCandidate", a -> candidate.set((IceCandidate) a[0])));
        // One proxy serves as observer for all three SDP calls, and only onCreateSuccess records
        // anything.
        SdpObserver teacherSdp = proxy(SdpObserver.class, "onCreateSuccess", a -> answer.set((SessionDescription) a[0]));
        teacher.setRemoteDescription(teacherSdp, new SessionDescription(SessionDescription.Type.OFFER,
                new JSONObject(offer.getString("data")).getString("sdp")));
        teacher.createAnswer(teacherSdp, new MediaConstraints());
        assertTrue(StandInClient.await(() -> answer.get() != null, 5_000));
        teacher.setLocalDescription(teacherSdp, answer.get());
        assertTrue(StandInClient.await(() -> candidate.get() != null, 5_000));
        // The answer and the candidate go back to the viewer as speak_message events from
        // teacher-1, shaped by fromTeacher.
        fromTeacher("answer", new JSONObject().put("sdp", answer.get().description));
        fromTeacher("candidate", new JSONObject().put("candidate", candidate.get().sdp)
                .put("sdpMid", candidate.get().sdpMid).put("sdpMLineIndex", candidate.get().sdpMLineIndex));

        // rtcClient is private in DWLive, so it is read by reflection; remote video counts as
        // shown once the remote stream's first video track has a renderer.
        RtcClient rtc = (RtcClient) field(live, "rtcClient");
        assertTrue("remote video", StandInClient.await(() -> !remoteRenderers(rtc).isEmpty(), 5_000));
        // The remote description the viewer applied must be exactly the teacher's answer.
        assertEquals(answer.get().description, rtc.peerConnection.getRemoteDescription().description);
        // The check is by identity: the remote renderer's callbacks must be the very WebRTC
        // renderer held inside CCRTCRender.
        assertSame(render.getWebRtcRender(), field(remoteRenderers(rtc).get(0), "callbacks")); // drawn in the app's CCRTCRender

        live.removeLocalRender();
        // After removeLocalRender, the local video track's private renderer list must be empty.
        assertTrue(((List<?>) field(field(rtc, "localVideoTrack"), "renderers")).isEmpty());
        live.disConnectSpeak();
        expect("disconnect");
        // Hanging up sends this viewer's id as viewerId in hangup_interaction.
        assertEquals(me, new JSONObject(sent("hangup_interaction", 1)).getString("viewerId"));

        // voice only: asked, cancelled, asked again, accepted, then ended by the teacher
        live.startVoiceRTCConnect();
        // Voice only opens no camera, reported as 0x0, and the second request_speak asks for audio
        // alone.
        expect("camera:0x0");
        assertEquals("audio", new JSONObject(sent("request_speak", 2)).getString("type"));
        live.disConnectApplySpeak();
        assertEquals(me, new JSONObject(sent("cancel_request_speak", 1)).getString("viewerId"));
        live.startVoiceRTCConnect();
        // sent only waits for the third request here; its payload is not checked.
        sent("request_speak", 3);
        StandInClient.emitTo(me, "accept_speak", "{\"videosize\":\"320x240\"}");
        expect("enter:false,false,320x240");
        // events is cleared so the next expect needs a new disconnect, not the one left over from
        // the earlier hang-up.
        events.clear();
        // The teacher ends the call by sending speak_disconnect to the room with this viewer as
        // disconnectid.
        StandInClient.emit("speak_disconnect", new JSONObject().put("disconnectid", me).toString());
        expect("disconnect");
    }

    @Test
    public void thirdPartyEngine() throws Exception {
        // Built-in speaking is off but a third-party provider is on with status "true", and that
        // alone still reports allow:true.
        StandInClient.emit("room_setting", "{\"allow_speak_interaction\":false,"
                + "\"allow_speak_third_party\":{\"provider\":\"agora\",\"status\":\"true\"}}");
        expect("allow:true");
        live.startRtcConnect();
        assertEquals("audiovideo", new JSONObject(sent("request_speak", 1)).getString("type"));

        StringBuilder appId = new StringBuilder(); // hex text of Base64, as the service sends it
        // Each byte of the Base64 text of "class-app" is written as two upper-case hex digits, so
        // the viewer's engine must undo both steps to share the app id the teacher's engine is
        // created with below.
        for (byte b : Base64.getEncoder().encode("class-app".getBytes(StandardCharsets.UTF_8))) {
            appId.append(String.format("%02X", b));
        }
        // This accept_speak carries channel, token and app id for the third-party engine; the
        // viewer still replies with the size in speak_enter.
        StandInClient.emitTo(me, "accept_speak", new JSONObject().put("channelId", "class-7")
                .put("viewToken", "token-7").put("appId", appId).put("videosize", "640x480").toString());
        assertEquals("640x480", sent("speak_enter", 1));

        // the teacher's client joins the same channel with its own engine
        List<String> teacherSaw = new CopyOnWriteArrayList<>();
        // The teacher's engine uses the plain app name and joins the same channel, and its handler
        // records when the student joins and leaves.
        RtcEngine teacher = RtcEngine.create(RuntimeEnvironment.getApplication(), "class-app", new IRtcEngineEventHandler() {
            @Override public void onUserJoined(int uid, int elapsed) { teacherSaw.add("joined"); }
            @Override public void onUserOffline(int uid, int reason) { teacherSaw.add("offline"); }
        });
        teacher.joinChannel(null, "class-7", "", 0);
        // enter reports 640x360 here, not the 640x480 that accept_speak carried.
        expect("enter:true,false,640x360");
        // The engine's SurfaceView is added to the CCRTCRender as a second child, while the WebRTC
        // renderer inside it is hidden.
        assertTrue(StandInClient.await(() -> render.getChildCount() == 2, 5_000));
        assertTrue(render.getChildAt(1) instanceof SurfaceView);
        assertEquals(View.GONE, render.getWebRtcRender().getVisibility());
        assertTrue("teacher sees the student", StandInClient.await(() -> teacherSaw.contains("joined"), 5_000));

        StandInClient.emit("speak_disconnect_third_party", new JSONObject().put("disconnectid", me).toString());
        assertTrue("teacher sees the student leave", StandInClient.await(() -> teacherSaw.contains("offline"), 5_000));
        // The third-party disconnect removes that SurfaceView again and must report disconnect
        // exactly once.
        assertTrue(StandInClient.await(() -> render.getChildCount() == 1, 5_000));
        assertEquals(1, events.stream().filter("disconnect"::equals).count());
        teacher.leaveChannel();
    }

    @Test
    public void speakWithoutConnection() throws Exception {
        StandInClient.emit("room_setting", "{\"allow_speak_interaction\":true}");
        expect("allow:true");
        // The private socket is taken before the drop so its connected state can be polled; the
        // service's disconnect must report one dropped connection for this viewer.
        Socket socket = (Socket) field(live, "socket");
        assertEquals(1, StandInClient.disconnect(me)); // the service drops the viewer
        assertTrue(StandInClient.await(() -> !socket.connected(), 5_000));

        // With the socket down, startRtcConnect must fail with CONNECT_SERVICE_FAILED and send no
        // request_speak at all.
        live.startRtcConnect();
        expect("error:CONNECT_SERVICE_FAILED");
        assertEquals(0, StandInClient.received("request_speak").length());
    }

    @Test
    public void answerWithoutConnectionIsReported() throws Exception {
        StandInClient.emit("room_setting", "{\"allow_speak_interaction\":true}");
        expect("allow:true");
        live.startRtcConnect();
        sent("request_speak", 1);
        StandInClient.emitTo(me, "accept_speak", "{\"videosize\":\"640x480\"}");
        expect("enter:true,false,640x480");
        fromTeacher("answer", new JSONObject().put("sdp", "v=0")); // no offer was made, so no connection
        // Any error is accepted, since only the prefix is checked.
        assertTrue(events.toString(), StandInClient.await(() -> events.stream().anyMatch(e -> e.startsWith("error:")), 10_000));
    }

    @Test
    public void engineWithoutAppIdEndsWaitForReady() throws Exception {
        WorkerThread worker = new WorkerThread(RuntimeEnvironment.getApplication(), "",
                RtcClient.RtcConnectType.AUDIOVIDEO, new IRtcEngineEventHandler() { });
        worker.start();
        // waitForReady runs on its own thread and is joined for at most 5 s, so if it never
        // returns the test fails instead of hanging.
        Thread waiter = new Thread(worker::waitForReady);
        waiter.start();
        waiter.join(5_000);
        assertTrue("waitForReady hangs", !waiter.isAlive());
    }

    private void expect(String event) {
        // Waits up to 10 s for that exact string; the failure message lists every event seen.
        assertTrue(event + " in " + events, StandInClient.await(() -> events.contains(event), 10_000));
    }

    /** The payload of the n-th event of that name this viewer sent, waited for. */
    private String sent(String event, int n) {
        // Each poll rebuilds mine from the service's record of that event, keeping only payloads
        // whose viewerId is this viewer, so other viewers never shift the count; n counts from 1,
        // e.g. sent("request_speak", 2) returns the second.
        List<String> mine = new ArrayList<>();
        assertTrue(event + " #" + n, StandInClient.await(() -> {
            mine.clear();
            JSONArray all = StandInClient.received(event);
            for (int i = 0; i < all.length(); i++) {
                if (me.equals(all.optJSONObject(i).optString("viewerId"))) {
                    mine.add(all.optJSONObject(i).optString("payload"));
                }
            }
            return mine.size() >= n;
        }, 10_000));
        return mine.get(n - 1);
    }

    private void fromTeacher(String event, JSONObject data) throws Exception {
        // Wraps an event as a speak_message to this viewer from teacher-1 in the publisher role,
        // with data as JSON text, the same shape as the offer the viewer sent.
        StandInClient.emitTo(me, "speak_message", new JSONObject().put("fromid", "teacher-1").put("fromname", "Teacher Li")
                .put("fromrole", "publisher").put("toid", me).put("event", event).put("data", data.toString()).toString());
    }

    private static List<?> remoteRenderers(RtcClient rtc) {
        MediaStream remote = (MediaStream) field(rtc, "remoteStream");
        // Empty until the remote stream exists; after that, the first video track's private
        // renderer list, which may still be empty.
        return remote == null ? List.of() : (List<?>) field(remote.videoTracks.get(0), "renderers");
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, String method, Consumer<Object[]> call) {
        // The proxy runs the consumer only for the named method and returns null from every call,
        // so it suits only interfaces whose methods return void or objects.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            if (m.getName().equals(method)) {
                call.accept(a);
            }
            return null;
        });
    }

    private static Object field(Object o, String name) {
        try {
            // getDeclaredField looks only in the object's own class, not its superclasses, so the
            // name must be declared there; any failure becomes an AssertionError that fails the
            // test.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
