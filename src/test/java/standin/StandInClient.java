/*
 * Lets tests start the local server and drive it over its admin HTTP interface. Each public method
 * builds a path and query; call sends it and requires HTTP 200; array or the "sent" field turns
 * the answer body into a result. Checked exceptions are wrapped in IllegalStateException, so a
 * failing admin call ends the test at once. await links the server's threads to Robolectric: it
 * alternates running the paused main looper with real sleeps, so both background work and delayed
 * main-thread posts get to finish.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Test support: starts the stand-in of the live service (stubs/server) once per JVM and plays the
 * teacher through its admin interface (http://127.0.0.1:9080).
 *
 * The server is loaded by the system class loader, outside Robolectric's sandboxes, so one server
 * serves every test class; a stand-in already running (e.g. started by hand) is reused.
 */
public final class StandInClient {

    /**
     * Integer.getInteger falls back to 9080 when standin.adminPort is unset or not a number.
     */
    private static final String ADMIN = "http://127.0.0.1:" + Integer.getInteger("standin.adminPort", 9080);
    /**
     * Each await round sleeps 20 ms and moves the looper clock 20 ms, so a 10,000 ms timeout
     * allows about 500 rounds, plus the time that idling and the condition take.
     */
    private static final long STEP_MS = 20;

    private StandInClient() {
    }

    /** Starts the stand-in on the sample data (or -Dstandin.data=DIR) unless it already runs. */
    public static synchronized void start() {
        try {
            Class<?> server = Class.forName("standin.StandInServer", true, ClassLoader.getSystemClassLoader());
            // initialize is true, so StandInServer's static initializers run before start is
            // invoked; the null receiver is passed because start is static. The data path is
            // relative to the working directory.
            server.getMethod("start", String.class).invoke(null, System.getProperty("standin.data", "stubs/server/data"));
        } catch (ReflectiveOperationException e) {
            // For an InvocationTargetException the cause is the server's own failure, so that is
            // what the test reports; a missing class or method is reported as the reflective
            // exception itself.
            throw new IllegalStateException("the stand-in did not start", e.getCause() != null ? e.getCause() : e);
        }
    }

    /** Sends an event to every viewer in the room; the payload (JSON text, mostly) goes as one string argument, null sends none. Gives the number of sockets reached. */
    public static int emit(String event, String payload) {
        // A null viewer id leaves out the "to" parameter, which addresses the whole room.
        return emitTo(null, event, payload);
    }

    /** Sends an event to the sockets of one viewer (its id from the login answer). */
    public static int emitTo(String viewerId, String event, String payload) {
        // Example: emitTo("v1", "chat", p) builds "event=chat&to=v1"; both values are
        // form-encoded.
        String q = "event=" + enc(event) + (viewerId == null ? "" : "&to=" + enc(viewerId));
        try {
            // The payload travels as the request body, and a null payload sends no body. An answer
            // without a "sent" count raises JSONException, which is wrapped here.
            return new JSONObject(call("POST", "/emit?" + q, payload)).getInt("sent");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What viewers sent (and their connects and disconnects), in order: {seq, ns, viewerId, viewerName, sessionid, event, payload, host}. */
    public static JSONArray received() {
        return array("/received");
    }

    public static JSONArray received(String event) {
        // Same records as received(), but the server filters them to the one event name.
        return array("/received?event=" + enc(event));
    }

    /** Analytics POSTs: {host, path, params, phoneInfo}. */
    public static JSONArray posts() {
        return array("/posts");
    }

    /** Report GETs: {host, path, query}. */
    public static JSONArray reports() {
        return array("/reports");
    }

    /** Every HTTP request to the service: {method, host, path, query}. */
    public static JSONArray requests() {
        return array("/requests");
    }

    /** Connected sockets: {ns, viewerId, viewerName, sessionid}. */
    public static JSONArray viewers() {
        return array("/viewers");
    }

    /** Cuts the room sockets of one viewer, as the service does to a viewer it drops; gives the number cut. */
    public static int disconnect(String viewerId) {
        try {
            // Disconnect answers with the same "sent" count that emit uses.
            return new JSONObject(call("POST", "/disconnect?to=" + enc(viewerId), null)).getInt("sent");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The live status the play URL answer gives: 0 playing, 1 waiting for the stream, 2 ended. */
    public static void setLiveStatus(int status) {
        // The status is sent as given; no range check is made on this side.
        call("POST", "/live?status=" + status, null);
    }

    /** Sets a field of the template that later logins get (e.g. chatView to "0"), until the next reset. */
    public static void setTemplate(String field, String value) {
        // Example: setTemplate("chatView", "0") posts "/template?chatView=0"; the field name is
        // encoded as well as the value.
        call("POST", "/template?" + enc(field) + "=" + enc(value), null);
    }

    /** The teacher answers a question (privately or not); the answer goes into the history viewers get on entry. */
    public static void answer(String questionId, boolean isPrivate, String content) {
        // The answer text goes in the body as UTF-8, not in the query, so long or non-ASCII
        // content needs no URL encoding.
        call("POST", "/answer?question=" + enc(questionId) + (isPrivate ? "&private=1" : ""), content);
    }

    /** Clears the records and puts the room back as its data folder says (logins stay valid). */
    public static void reset() {
        call("POST", "/reset", null);
    }

    /**
     * Waits until the condition holds, running the paused main looper meanwhile and moving its
     * clock along with the time waited (so delayed posts run). Gives whether the condition held.
     */
    public static boolean await(BooleanSupplier condition, long timeoutMs) {
        for (long waited = 0; ; waited += STEP_MS) {
            // Idling before each check lets pending main-thread work run first, so the condition
            // sees its effects.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // This comes after the check, so the condition gets one last look when time is up; a
            // timeout of 0 checks once and returns without sleeping.
            if (waited >= timeoutMs) {
                return false;
            }
            try {
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                // Restoring the interrupt flag lets the caller still see the interrupt after await
                // gives up.
                Thread.currentThread().interrupt();
                return false;
            }
            // Advancing the looper clock by the same 20 ms that was slept keeps postDelayed tasks
            // firing in step with real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        }
    }

    private static JSONArray array(String path) {
        try {
            // The GET endpoints answer with a JSON array; any other body raises JSONException,
            // which is wrapped.
            return new JSONArray(call("GET", path, null));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String call(String method, String path, String body) {
        try {
            // A new connection is opened for every call; nothing is kept between calls.
            HttpURLConnection c = (HttpURLConnection) new URL(ADMIN + path).openConnection();
            c.setRequestMethod(method);
            c.setConnectTimeout(5000);
            // A 5 s connect and 10 s read limit make a stuck server fail the test instead of
            // hanging it.
            c.setReadTimeout(10000);
            if (body != null) {
                // Output is enabled only when there is a body; GET calls from this class never
                // send one.
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // The error body is not read; the message carries only the path and the status.
            if (c.getResponseCode() != 200) {
                throw new IllegalStateException("stand-in admin " + path + ": HTTP " + c.getResponseCode());
            }
            try (InputStream in = c.getInputStream()) {
                // readAllBytes reads until the server closes the stream, so the whole answer is
                // held in memory.
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException("stand-in admin " + path, e);
        }
    }

    private static String enc(String s) {
        // Form encoding: spaces become "+" and non-ASCII characters become UTF-8 percent escapes.
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
