/*
 * Stand-in for the live service's socket.io server (the "pusher"): the room's namespace and
 * /replay, over TLS. It authorizes each connection by its sessionid, answers the viewer count and
 * teacher list, relays what viewers send as the room does, and records every event viewers send.
 */
package standin;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class Pusher {

    /** Every event the SDK's viewers emit. */
    private static final String[] VIEWER_EVENTS = {"chat_message", "private_chat", "question", "change_nickname",
            "room_user_count", "room_teachers", "answer_rollcall", "reply_vote", "request_speak", "cancel_request_speak",
            "speak_enter", "speak_message", "hangup_interaction", "hangup_interaction_third_party"};

    final List<Map<String, Object>> received = Collections.synchronizedList(new ArrayList<>());
    private final Room room;
    private final SocketIOServer server;
    private final SocketIONamespace live, replay;
    private int seq;

    Pusher(Room room, int port, byte[] keyStore, String password) {
        this.room = room;
        Configuration c = new Configuration();
        c.setHostname("127.0.0.1");
        c.setPort(port);
        c.getSocketConfig().setReuseAddress(true); // a new JVM may bind while the last one's sockets wait out TIME_WAIT
        c.setKeyStoreFormat("PKCS12");
        c.setKeyStore(new ByteArrayInputStream(keyStore));
        c.setKeyStorePassword(password);
        // a packet sent while a client upgrades from polling to websocket (e.g. "authorized" on
        // connect) can wait in this server's queue until its next write, the pong to a ping: ping often
        c.setPingInterval(1000);
        server = new SocketIOServer(c);
        live = server.addNamespace("/" + room.namespace());
        replay = server.addNamespace("/replay");
        for (SocketIONamespace ns : new SocketIONamespace[]{live, replay}) {
            ns.addConnectListener(client -> {
                Room.Viewer v = viewer(client);
                record(client, "connect", null);
                if (v == null) {
                    client.disconnect();
                } else if (ns == live) {
                    client.sendEvent("authorized");
                }
            });
            ns.addDisconnectListener(client -> record(client, "disconnect", null));
        }
        for (String event : VIEWER_EVENTS) {
            live.addEventListener(event, Object.class, (client, data, ack) -> onEvent(client, event, data));
        }
        server.start();
    }

    void stop() {
        server.stop();
    }

    private Room.Viewer viewer(SocketIOClient client) {
        return room.viewer(client.getHandshakeData().getSingleUrlParam("sessionid"));
    }

    private void record(SocketIOClient client, String event, Object data) {
        Room.Viewer v = viewer(client);
        synchronized (received) {
            received.add(Room.obj("seq", ++seq, "time", System.currentTimeMillis(), "ns", client.getNamespace().getName(),
                    "viewerId", v == null ? "" : v.id, "viewerName", v == null ? "" : v.name,
                    "sessionid", Room.str(client.getHandshakeData().getSingleUrlParam("sessionid")), "event", event,
                    "payload", data, "host", Room.str(client.getHandshakeData().getHttpHeaders().get("Host"))));
        }
    }

    private void onEvent(SocketIOClient client, String event, Object data) throws Exception {
        record(client, event, data);
        Room.Viewer v = viewer(client);
        if (v == null) {
            return;
        }
        String text = text(data);
        switch (event) {
            case "chat_message":
                live.getBroadcastOperations().sendEvent("chat_message", json(room.chat(v, text)));
                break;
            case "private_chat": {
                Map<String, Object> m = Room.map(Room.JSON.readValue(text, Map.class));
                m.put("fromuserid", v.id);
                m.put("fromusername", v.name);
                for (SocketIOClient c : clientsOf(Room.str(m.get("touserid")))) {
                    m.put("tousername", viewer(c).name);
                }
                sendTo(Room.str(m.get("touserid")), "private_chat", json(m));
                client.sendEvent("private_chat_self", json(m));
                break;
            }
            case "question": {
                Map<String, Object> value = Room.map(Room.map(Room.JSON.readValue(text, Map.class)).get("value"));
                live.getBroadcastOperations().sendEvent("question", json(room.question(v, Room.str(value.get("content")))));
                break;
            }
            case "change_nickname":
                v.name = text;
                client.sendEvent("change_nickname", text);
                break;
            case "room_user_count":
                client.sendEvent("room_user_count", String.valueOf(live.getAllClients().size()));
                break;
            case "room_teachers":
                client.sendEvent("room_teachers", json(Room.obj("teachers", room.teachers())));
                break;
            case "speak_message":
                sendTo(Room.str(Room.map(Room.JSON.readValue(text, Map.class)).get("toid")), "speak_message", text);
                break;
            default:
                break;
        }
    }

    private List<SocketIOClient> clientsOf(String viewerId) {
        List<SocketIOClient> out = new ArrayList<>();
        for (SocketIOClient c : live.getAllClients()) {
            Room.Viewer v = viewer(c);
            if (v != null && v.id.equals(viewerId)) {
                out.add(c);
            }
        }
        return out;
    }

    private int sendTo(String viewerId, String event, Object... args) {
        List<SocketIOClient> clients = clientsOf(viewerId);
        for (SocketIOClient c : clients) {
            c.sendEvent(event, args);
        }
        return clients.size();
    }

    /** Sends an event to the whole room (or /replay), or to one viewer's sockets; gives the number of sockets reached. */
    int emit(String namespace, String viewerId, String event, Object... args) {
        SocketIONamespace ns = "/replay".equals(namespace) ? replay : live;
        if (viewerId != null && !viewerId.isEmpty()) {
            return ns == live ? sendTo(viewerId, event, args) : 0;
        }
        ns.getBroadcastOperations().sendEvent(event, args);
        return ns.getAllClients().size();
    }

    /** Cuts the room sockets of one viewer, as the service does to a viewer it drops; gives the number cut. */
    int disconnect(String viewerId) {
        List<SocketIOClient> clients = clientsOf(viewerId);
        for (SocketIOClient c : clients) {
            c.disconnect();
        }
        return clients.size();
    }

    List<Map<String, Object>> connected() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (SocketIONamespace ns : new SocketIONamespace[]{live, replay}) {
            for (SocketIOClient c : ns.getAllClients()) {
                Room.Viewer v = viewer(c);
                out.add(Room.obj("ns", ns.getName(), "viewerId", v == null ? "" : v.id, "viewerName", v == null ? "" : v.name,
                        "sessionid", v == null ? "" : v.key));
            }
        }
        return out;
    }

    private static String text(Object data) throws Exception {
        return data == null ? "" : data instanceof String ? (String) data : json(data);
    }

    private static String json(Object o) throws Exception {
        return Room.JSON.writeValueAsString(o);
    }
}
