package com.bokecc.sdk.mobile.live.pojo;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayInfo {
	
	public static final int PLAYING = 0;

    public static final int PREPARING = 1;
    
    public static final int FINISH = 2;

    public static final int OVER_WATCHER = 3;

	/**
	 * Taken from the required "status" key on every init.
	 */
	private int status;

	private String liveId;//直播ID

	private String stream;//视频串流

	/**
	 * Filled only by setHost, which appends. This is why init clears the list first.
	 */
	private List<VideoUrlBean> hosts = new ArrayList<VideoUrlBean>();

    private List<String> audioStreams = new ArrayList<String>();

    private List<VideoUrlBean> secureHosts = new ArrayList<VideoUrlBean>();

	private List<QualityInfo> qualities = new ArrayList<QualityInfo>();

	private List<QualityInfo> multiQualities = new ArrayList<QualityInfo>();

    /**
     * Remembers the address produced by the most recent URL build. It is overwritten on every call
     * that builds a URL.
     */
    private String playUrl;

	public PlayInfo() {
	}

	public void init(JSONObject jsonObject) throws JSONException {
		
        // The host and quality setters append rather than replace, so without these clears a
        // second init would double every list. audioStreams is not cleared here. It is replaced
        // only when the JSON has audioStream, so an earlier list survives an init without that
        // key.
        hosts.clear();
        secureHosts.clear();
        qualities.clear();
        multiQualities.clear();
		
		this.status = jsonObject.getInt("status");
		// liveId is optional and keeps its previous value when the key is absent. The keys stream,
		// host, secureHosts and quality are required.
		if (jsonObject.has("liveId")) {
			this.liveId = jsonObject.getString("liveId");
		}
		
		this.stream = jsonObject.getString("stream");

        this.setHost(jsonObject.getJSONArray("host"));

        if (jsonObject.has("audioStream")) {
            this.setAudioStream(jsonObject.getJSONArray("audioStream"));
        }

        this.setSecureHost(jsonObject.getJSONArray("secureHosts"));

        this.setQuality(jsonObject.getJSONArray("quality"));

        if (jsonObject.has("multiQuality")) {
            this.setMultiQuality(jsonObject.getJSONArray("multiQuality"));
        }
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getLiveId() {
		return liveId;
	}

	public void setLiveId(String liveId) {
		this.liveId = liveId;
	}

	public String getStream() {
		return stream;
	}

	public void setStream(String stream) {
		this.stream = stream;
	}

	/**
	 * Falls back to the plain hosts when https is requested but there are no secure hosts. The
	 * internal list itself is returned, so changes made by the caller affect this object.
	 */
	public List<VideoUrlBean> getHost(boolean useHttps) {
	    if (useHttps && secureHosts.size() > 0) {
	        return this.secureHosts;
        } else {
	        return this.hosts;
        }
	}

    public List<String> getAudioStream() {
        return audioStreams;
    }

	public void setHost(JSONArray jsonArray) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            VideoUrlBean videoUrlBean = new VideoUrlBean(jsonArray.getString(i), false);
            hosts.add(videoUrlBean);
        }
	}

    public void setAudioStream(JSONArray jsonArray) throws JSONException {
        // Unlike the other setters, this one clears before filling, so calling it twice replaces
        // the list instead of growing it.
        audioStreams.clear();
	    for (int i = 0; i < jsonArray.length(); i++) {
            audioStreams.add(jsonArray.getString(i));
        }
    }

    public void setSecureHost(JSONArray jsonArray) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            VideoUrlBean videoUrlBean = new VideoUrlBean(jsonArray.getString(i), false);
            secureHosts.add(videoUrlBean);
        }
    }

	public List<QualityInfo> getQuality() {
		return qualities;
	}

	public void setQuality(JSONArray jsonArray) throws JSONException {
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject json = jsonArray.getJSONObject(i);
			QualityInfo quality = new QualityInfo(json);
			qualities.add(quality);
		}
	}

    public List<QualityInfo> getMultiQuality() {
        return multiQualities;
    }

    public void setMultiQuality(JSONArray jsonArray) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.getJSONObject(i);
            QualityInfo quality = new QualityInfo(json);
            multiQualities.add(quality);
        }
    }

    public String getAudioPlayUrl(int index) {
        // An out-of-range index is reset to 0, so index 5 with two streams returns the first one.
        // With an empty list, get(0) throws IndexOutOfBoundsException.
        if (index >= audioStreams.size() || index < 0) {
            index = 0;
        }

        return audioStreams.get(index);
    }

    /**
     * 获取音频视频地址
     * @param multiQuality 是否获取多码率地址
     * @param https true, 使用https, 默认http
     * @param hostIndex 直播主地址index
     * @param qualityIndex 码率index
     * @return url
     */
    public String getPlayUrl(boolean multiQuality, boolean https, int hostIndex, int qualityIndex) {
        // Returns null only when the chosen scheme has no hosts to use: https with no secure hosts
        // and no plain hosts either, or plain http with no hosts.
        if (https && secureHosts.size() > 0) {
            return getHttpsPlayUrl(multiQuality, hostIndex, qualityIndex);
        } else if (hosts.size() > 0) {
            return getHttpPlayUrl(multiQuality, hostIndex, qualityIndex);
        } else {
            return null;
        }
    }

    /**
     * 拼接http请求地址
     * @param multiQuality
     * @param hostIndex
     * @param qualityIndex
     * @return url
     */
    private String getHttpPlayUrl(boolean multiQuality, int hostIndex, int qualityIndex) {
        String aliUrl = "";
        String hostUrl = "";

        // The index is clamped before any lookup. For example, hostIndex 3 with two hosts becomes
        // 0.
        if (hostIndex >= hosts.size() || hostIndex < 0) {
            hostIndex = 0;
        }
        // 查找包含ali1的主机地址
        for (int i = 0; i < hosts.size(); i++) {
            // Scans every host and skips null entries. When several contain ali1, the last one
            // wins, so [a, x.ali1, y.ali1] gives y.ali1.
            if (hosts.get(i) != null && hosts.get(i).getUrl().contains("ali1")) {
                aliUrl = hosts.get(i).getUrl();
            }
        }

        // The multi-quality list is used only when it is both requested and non-empty. Otherwise
        // the plain quality list is used, even if multiQuality was true.
        if (multiQuality && getMultiQuality().size() > 0) {
            if (qualityIndex >= getMultiQuality().size() || qualityIndex < 0) {
                qualityIndex = 0;
            }
            if (hosts.get(hostIndex) != null && hosts.get(hostIndex).getUrl().contains("ali1")) {
                hostUrl = hosts.get(hostIndex).getUrl();
                this.playUrl = String.format("http://%s/%s/%s%s.flv", hostUrl, getMultiQuality().get(qualityIndex).getApp(), stream, getMultiQuality().get(qualityIndex).getSuffix());
            } else if (TextUtils.isEmpty(getMultiQuality().get(qualityIndex).getSuffix()) || TextUtils.isEmpty(aliUrl)) {
                this.playUrl = String.format("http://%s/%s/%s%s.flv", hosts.get(hostIndex).getUrl(), getMultiQuality().get(qualityIndex).getApp(), stream, getMultiQuality().get(qualityIndex).getSuffix());
            } else {
                this.playUrl = String.format("http://%s/%s/%s%s.flv", aliUrl, getMultiQuality().get(qualityIndex).getApp(), stream, getMultiQuality().get(qualityIndex).getSuffix());
            }
        } else {
            // If the quality list is empty, index 0 is still used and get(0) throws
            // IndexOutOfBoundsException.
            if (qualityIndex >= qualities.size() || qualityIndex < 0) {
                qualityIndex = 0;
            }
            this.playUrl = String.format("http://%s/%s/%s%s.flv", hosts.get(hostIndex).getUrl(), qualities.get(qualityIndex).getApp(), stream, qualities.get(qualityIndex).getSuffix());
        }

        return this.playUrl;
    }

    /**
     * 拼接https请求地址
     * @param multiQuality
     * @param hostIndex
     * @param qualityIndex
     * @return url
     */
    private String getHttpsPlayUrl(boolean multiQuality, int hostIndex, int qualityIndex) {
        // Mirrors getHttpPlayUrl step for step, but reads secureHosts and builds an https address.
        String aliUrl = "";
        String hostUrl = "";

        if (hostIndex >= secureHosts.size() || hostIndex < 0) {
            hostIndex = 0;
        }
        // 查找包含ali1的主机地址
        for (int i = 0; i < secureHosts.size(); i++) {
            if (secureHosts.get(i) != null && secureHosts.get(i).getUrl().contains("ali1")) {
                aliUrl = secureHosts.get(i).getUrl();
            }
        }

        if (multiQuality && getMultiQuality().size() > 0) {
            if (qualityIndex >= getMultiQuality().size() || qualityIndex < 0) {
                qualityIndex = 0;
            }
            // The same three-way host choice as the http builder applies, limited to the secure
            // hosts.
            if (secureHosts.get(hostIndex) != null && secureHosts.get(hostIndex).getUrl().contains("ali1")) {
                hostUrl = secureHosts.get(hostIndex).getUrl();
                this.playUrl = String.format("https://%s/%s/%s%s.flv", hostUrl, getMultiQuality().get(qualityIndex).getApp(), stream, getMultiQuality().get(qualityIndex).getSuffix());
            } else if (TextUtils.isEmpty(getMultiQuality().get(qualityIndex).getSuffix()) || TextUtils.isEmpty(aliUrl)) {
                this.playUrl = String.format("https://%s/%s/%s%s.flv", secureHosts.get(hostIndex).getUrl(), getMultiQuality().get(qualityIndex).getApp(), stream, getMultiQuality().get(qualityIndex).getSuffix());
            } else {
                this.playUrl = String.format("https://%s/%s/%s%s.flv", aliUrl, getMultiQuality().get(qualityIndex).getApp(), stream, getMultiQuality().get(qualityIndex).getSuffix());
            }
        } else {
            if (qualityIndex >= qualities.size() || qualityIndex < 0) {
                qualityIndex = 0;
            }

            this.playUrl = String.format("https://%s/%s/%s%s.flv", secureHosts.get(hostIndex).getUrl(), qualities.get(qualityIndex).getApp(), stream, qualities.get(qualityIndex).getSuffix());
        }

        return this.playUrl;
    }
}
