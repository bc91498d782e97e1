/*
 * Pins two HttpUtil helpers: createQueryString joins pairs in map order, form-encodes each value
 * as UTF-8 (space to +, & and 张 to percent escapes) and writes a null value as empty; getUrl sets
 * the scheme by the flag and leaves "#" as it is.
 */
package com.bokecc.sdk.mobile.live.util;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class HttpUtilTest {

    @Test
    public void queryStringEncodesValuesAndToleratesNull() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("roomid", "R1");
        params.put("viewername", "Tom Lee&张");
        params.put("liveid", null);
        assertEquals("roomid=R1&viewername=Tom+Lee%26%E5%BC%A0&liveid=", HttpUtil.createQueryString(params));
    }

    @Test
    public void getUrlForcesTheSchemeAndKeepsPlaceholders() {
        assertEquals("https://h/p", HttpUtil.getUrl("http://h/p", true));
        assertEquals("http://h/p", HttpUtil.getUrl("https://h/p", false));
        assertEquals("#", HttpUtil.getUrl("#", true));
    }
}
