/*
 * Stand-in for the DRM library's DESUtil: only the key holder the SDK writes before it points the
 * player at the local DRMServer. The stand-in DRMServer does not decrypt (see there), so nothing
 * reads the key.
 */
package com.bokecc.sdk.mobile.drm;

public class DESUtil {

    /** Key of the stream served next (the replay's pcmToken). */
    public static String token;
}
