/*
 * Carries a replay lookup result: a response code and message, plus duration, plain and secure
 * play URLs and a token, each filled in through its setter.
 */
package com.bokecc.sdk.mobile.live.replay.entity;

import com.bokecc.common.log.base.ELog;
import com.bokecc.sdk.mobile.live.response.DWResponse;

public class ReplayResultInfo extends DWResponse {
    private int duration;
    private String playUrl;

    private String pcmToken;
    private String securePlayUrl;

    public ReplayResultInfo(int code, String msg) {
        super(code, msg);
    }

    /**
     * The no-argument form sets code 2000 with an ok message, so a freshly built instance reports
     * success until changed.
     */
    public ReplayResultInfo() {
        this(2000, "replay result ok");
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getSecurePlayUrl() {
        return securePlayUrl;
    }

    public void setSecurePlayUrl(String securePlayUrl) {
        this.securePlayUrl = securePlayUrl;
    }

    public String getPcmToken() {
        return pcmToken;
    }

    public void setPcmToken(String pcmToken) {
        this.pcmToken = pcmToken;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Parses a duration given as text, for example "90" gives 90. A non-integer such as "1.5", or
     * null, raises NumberFormatException, which is logged and stored as 0 instead of being thrown
     * to the caller.
     */
    public void setDuration(String duration) {
        try{
            this.duration = Integer.valueOf(duration);
        }catch (NumberFormatException e){
            ELog.d(ReplayResultInfo.class.getName(), "duration parse int format exception");
            this.duration = 0;
        }
    }
}
