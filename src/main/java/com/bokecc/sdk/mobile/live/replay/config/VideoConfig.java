package com.bokecc.sdk.mobile.live.replay.config;

/**
 * 视频线路配置类
 **/
public class VideoConfig extends PlayConfig{
}
