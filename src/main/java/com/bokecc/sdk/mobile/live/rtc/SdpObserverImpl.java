/*
 * Handles every SDP callback of RtcClient's peer connection. A created description is set locally
 * and signalled over the socket, create and set failures reach the listener as plain Exceptions,
 * and a successful set is only logged. The peerConnection, viewer, remoteId, socket and listener
 * fields of RtcClient are read directly each time a callback runs.
 */
package com.bokecc.sdk.mobile.live.rtc;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * RtcClient's one SDP observer, shared by its offers, answers and remote descriptions. A created
 * offer or answer is set as the local description and sent to remoteId as a speak_message.
 */
class SdpObserverImpl implements SdpObserver {
    private final RtcClient rtcClient;

    SdpObserverImpl(RtcClient rtcClient) {
        this.rtcClient = rtcClient;
    }

    /**
     * The message has the shape of RtcClient's candidate messages, with event "offer" or "answer".
     * Its data is the JSON text of an object holding the single key "sdp", which is what
     * RtcClient.parseSessionDescription cuts the SDP out of.
     */
    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        Log.d("rtcclient", "onCreateSuccess " + sessionDescription.type);
        PeerConnection peerConnection = rtcClient.peerConnection;
        // With no connection, the description is neither set nor sent.
        if (peerConnection == null) {
            return;
        }
        // Passing this observer sends the result of the set back to onSetSuccess or onSetFailure
        // here.
        peerConnection.setLocalDescription(this, sessionDescription);
        try {
            JSONObject data = new JSONObject();
            data.put("sdp", sessionDescription.description);

            JSONObject message = new JSONObject();
            message.put("fromname", rtcClient.viewer.getName());
            message.put("fromid", rtcClient.viewer.getId());
            // This client always sends the role "student".
            message.put("fromrole", "student");
            message.put("toid", rtcClient.remoteId);
            message.put("event", sessionDescription.type.canonicalForm());
            // The SDP object is sent as a string of JSON rather than as a nested object, so the
            // message carries it as escaped text.
            message.put("data", data.toString());
            rtcClient.socket.emit("speak_message", message.toString());
        } catch (JSONException e) {
            // The local description has already been set by this point, so a JSON failure leaves
            // it set while nothing is sent.
            Log.e("rtcclient", e.getLocalizedMessage());
        }
    }

    @Override
    public void onSetSuccess() {
        Log.d("rtcclient", "onSetSuccess");
    }

    @Override
    public void onCreateFailure(String s) {
        Log.e("rtcclient", "onCreateFailure " + s);
        if (rtcClient.listener != null) {
            // A plain Exception, not a DWLiveException, so the listener gets no ErrorCode for this
            // failure.
            rtcClient.listener.onSpeakError(new Exception(s));
        }
    }

    @Override
    public void onSetFailure(String s) {
        Log.e("rtcclient", "onSetFailure " + s);
        if (rtcClient.listener != null) {
            rtcClient.listener.onSpeakError(new Exception(s));
        }
    }
}
