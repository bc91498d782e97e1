/*
 * Builds PlayInfo from lenient org.json text and checks how getPlayUrl joins a host, a quality's
 * app, the stream and the quality's suffix into a .flv URL. The tests also check how the HTTPS
 * flag picks secure hosts, how multiQuality takes over when the first flag is set, and the
 * fallbacks for out-of-range indexes and for a missing secure host. They also check how
 * getAudioPlayUrl bounds its index.
 */
package com.bokecc.sdk.mobile.live.pojo;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayInfoTest {

    /**
     * Two plain hosts, two secure hosts and two qualities, so a line or quality index of 1 is
     * visible in the URL. The extra text is inserted before the closing brace so that a test can
     * add fields such as multiQuality.
     */
    private static PlayInfo playInfo(String extra) throws Exception {
        PlayInfo info = new PlayInfo();
        info.init(new JSONObject("{status:0,stream:'s1',host:['h0','h1'],secureHosts:['sh0','sh1'],"
                + "quality:[{app:'live',desc:'hd',suffix:''},{app:'live',desc:'sd',suffix:'_sd'}]" + extra + "}"));
        return info;
    }

    @Test
    public void playUrlFollowsLineQualityAndScheme() throws Exception {
        PlayInfo info = playInfo("");
        assertEquals("https://sh1/live/s1_sd.flv", info.getPlayUrl(false, true, 1, 1));
        assertEquals("http://h1/live/s1.flv", info.getPlayUrl(false, false, 1, 0));
        // Out-of-range line and quality fall back to the first ones.
        assertEquals("https://sh0/live/s1.flv", info.getPlayUrl(false, true, 5, -1));
    }

    @Test
    public void multiQualityOverHttpsUsesSecureHosts() throws Exception {
        PlayInfo info = playInfo(",multiQuality:[{app:'m',desc:'hd',suffix:''},{app:'m',desc:'sd',suffix:'_sd'}]");
        // With the first argument true, the app m comes from multiQuality, not from quality, and
        // the second argument still picks the secure or the plain host.
        assertEquals("https://sh1/m/s1_sd.flv", info.getPlayUrl(true, true, 1, 1));
        assertEquals("http://h1/m/s1_sd.flv", info.getPlayUrl(true, false, 1, 1));
    }

    @Test
    public void httpsWithoutSecureHostsFallsBackToHttpAndAudioIndexIsBounded() throws Exception {
        PlayInfo info = new PlayInfo();
        info.init(new JSONObject("{status:1,stream:'s',host:['h'],secureHosts:[],quality:[{app:'a',desc:'d',suffix:''}],"
                + "audioStream:['a0','a1']}"));
        // secureHosts is empty, so an HTTPS request is built with the plain host h and the http
        // scheme.
        assertEquals("http://h/a/s.flv", info.getPlayUrl(false, true, 0, 0));
        assertEquals("a1", info.getAudioPlayUrl(1));
        // There are only two audio streams, so index 2 gives the first one rather than failing.
        assertEquals("a0", info.getAudioPlayUrl(2));
    }
}
