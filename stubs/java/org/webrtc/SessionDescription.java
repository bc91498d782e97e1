/*
 * Stand-in for org.webrtc.SessionDescription of the 2017-era WebRTC Android API: a type (offer or
 * answer) and the SDP text.
 */
package org.webrtc;

import java.util.Locale;

public class SessionDescription {

    public enum Type {
        /**
         * There is no PRANSWER here, while the library's Type also lists it.
         */
        OFFER, ANSWER;

        /** "offer" or "answer", the form used on the wire. */
        public String canonicalForm() {
            return name().toLowerCase(Locale.US);
        }

        /** Throws IllegalArgumentException for any text other than "offer" or "answer". */
        public static Type fromCanonicalForm(String canonical) {
            return Type.valueOf(canonical.toUpperCase(Locale.US));
        }
    }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
