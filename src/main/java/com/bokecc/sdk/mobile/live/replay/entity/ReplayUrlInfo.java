/*
 * Parses a replay's vod JSON into video and audio URLs, each kept in a secure list and a plain
 * list, with a matching list of line entries, plus a duration and a token. The constructor walks
 * every video and audio entry, reading secure primary and backup URLs before plain ones. Then, for
 * each media type, it moves the plain URLs into the secure lists when no secure URL was found.
 * Only the secure lists are public fields, so callers read the final URLs and lines there.
 */
package com.bokecc.sdk.mobile.live.replay.entity;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplayUrlInfo {

    /**
     * Each lines list is index-aligned with its URL list: position k holds line number k for the
     * URL at position k.
     */
    private ArrayList<ReplayLineParams> videoLines = new ArrayList<ReplayLineParams>();
    public ArrayList<ReplayLineParams> videoSecureLines = new ArrayList<ReplayLineParams>();

    private ArrayList<ReplayLineParams> audioLines = new ArrayList<ReplayLineParams>();
    public ArrayList<ReplayLineParams> audioSecureLines = new ArrayList<ReplayLineParams>();

    private ArrayList<String> videoPlainUrls = new ArrayList<String>();
    public ArrayList<String> videoSecureUrls = new ArrayList<String>();
    private ArrayList<String> audioPlainUrls = new ArrayList<String>();
    public ArrayList<String> audioSecureUrls = new ArrayList<String>();

    private int duration;
    private String pcmToken;

    public ReplayUrlInfo(JSONObject data) throws JSONException {
        // Without a vod key, all lists stay empty, duration stays 0 and the token stays null.
        if (data.has("vod")) {
            JSONObject vod = data.getJSONObject("vod");
            if (vod != null) {
                if(vod.has("video")){
                    JSONArray videoArr = vod.getJSONArray("video");
                    for (int i = 0; i < videoArr.length(); i++) {
                        JSONObject videoObj = videoArr.getJSONObject(i);
                        if (videoObj != null) {
                            parseSecureVideoUrls(videoObj);
                            parseVideoUrls(videoObj);
                        }
                    }

                    if(videoSecureUrls.size() == 0 && videoPlainUrls.size() > 0){
                        videoSecureUrls.addAll(videoPlainUrls);
                        videoSecureLines.addAll(videoLines);

                        videoPlainUrls.clear();
                        videoLines.clear();
                    }
                }

                if(vod.has("audio")){
                    JSONArray audioArr = vod.getJSONArray("audio");
                    for (int i = 0; i < audioArr.length(); i++) {
                        // This loop has no null check on the entry; each parse method returns
                        // early on null instead.
                        JSONObject audioObj = audioArr.getJSONObject(i);
                        parseSecureAudioUrls(audioObj);
                        parseAudioUrls(audioObj);
                    }

                    // Same fallback as for video: plain audio URLs and their lines move into the
                    // secure lists only when no secure audio URL was found.
                    if(audioSecureUrls.size() == 0 && audioPlainUrls.size() > 0){
                        audioSecureUrls.addAll(audioPlainUrls);
                        audioSecureLines.addAll(audioLines);

                        audioPlainUrls.clear();
                        audioLines.clear();
                    }
                }

                // getInt throws JSONException for a non-numeric duration, which aborts the whole
                // constructor.
                if(vod.has("duration")){
                    duration = vod.getInt("duration");
                }
                if(vod.has("pcmToken")){
                    pcmToken = vod.getString("pcmToken");
                }
            }
        }
    }

    /**
     * Appends the secure primary URL, then the backup, skipping absent or empty values. Each new
     * line number is the list size before adding, which keeps lines and URLs aligned.
     */
    private void parseSecureVideoUrls(JSONObject videoObj) throws JSONException {
        if(videoObj == null){
            return;
        }
        if (videoObj.has("secure")) {
            JSONObject secureObj = videoObj.getJSONObject("secure");
            if (secureObj != null) {
                if(secureObj.has("primary")){
                    String url = secureObj.getString("primary");
                    if(!TextUtils.isEmpty(url)){
                        videoSecureLines.add(new ReplayLineParams(videoSecureLines.size()));
                        videoSecureUrls.add(url);
                    }
                }
                if(secureObj.has("backup")){
                    String url = secureObj.getString("backup");
                    if(!TextUtils.isEmpty(url)){
                        videoSecureLines.add(new ReplayLineParams(videoSecureLines.size()));
                        videoSecureUrls.add(url);
                    }
                }
            }
        }
    }

    private void parseVideoUrls(JSONObject videoObj) throws JSONException {
        if(videoObj == null){
            return;
        }
        if(videoObj.has("primary")){
            String url = videoObj.getString("primary");
            if(!TextUtils.isEmpty(url)){
                videoLines.add(new ReplayLineParams(videoLines.size()));
                videoPlainUrls.add(url.replaceFirst("^http://", "https://"));
            }
        }

        if(videoObj.has("backup")){
            String url = videoObj.getString("backup");
            if(!TextUtils.isEmpty(url)){
                videoLines.add(new ReplayLineParams(videoLines.size()));
                videoPlainUrls.add(url.replaceFirst("^http://", "https://"));
            }
        }
    }

    /**
     * Same steps as the secure video parser, applied to the audio lists.
     */
    private void parseSecureAudioUrls(JSONObject audioObj) throws JSONException {
        if(audioObj == null){
            return;
        }
        if (audioObj.has("secure")) {
            JSONObject secureObj = audioObj.getJSONObject("secure");
            if (secureObj != null) {
                if(secureObj.has("primary")){
                    String url = secureObj.getString("primary");
                    if(!TextUtils.isEmpty(url)){
                        audioSecureLines.add(new ReplayLineParams(audioSecureLines.size()));
                        audioSecureUrls.add(url);
                    }
                }
                if(secureObj.has("backup")){
                    String url = secureObj.getString("backup");
                    if(!TextUtils.isEmpty(url)){
                        audioSecureLines.add(new ReplayLineParams(audioSecureLines.size()));
                        audioSecureUrls.add(url);
                    }
                }
            }
        }
    }

    private void parseAudioUrls(JSONObject audioObj) throws JSONException {
        if(audioObj == null){
            return;
        }
        if(audioObj.has("primary")){
            String url = audioObj.getString("primary");
            if(!TextUtils.isEmpty(url)){
                audioLines.add(new ReplayLineParams(audioLines.size()));
                // Plain audio URLs are stored as given, without the https rewrite applied to plain
                // video URLs.
                audioPlainUrls.add(url);
            }
        }
        if(audioObj.has("backup")){
            String url = audioObj.getString("backup");
            if(!TextUtils.isEmpty(url)){
                audioLines.add(new ReplayLineParams(audioLines.size()));
                audioPlainUrls.add(url);
            }
        }
    }

    public String getPcmToken() {
        return pcmToken;
    }

    public int getDuration() {
        return duration;
    }
}
