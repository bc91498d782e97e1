package com.bokecc.sdk.mobile.live.replay.pojo;

/**
 * A timed replay doc event (page change, draw data or page animation), kept in time-sorted lists.
 */
public interface ReplayDrawInterface {

    /**
     * Time of the event in seconds from the start of the replay.
     */
    int getTime();
}
