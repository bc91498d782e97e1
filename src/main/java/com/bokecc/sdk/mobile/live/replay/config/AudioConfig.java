package com.bokecc.sdk.mobile.live.replay.config;

/**
 * 音频线路配置类
 **/
public class AudioConfig extends PlayConfig{
}
