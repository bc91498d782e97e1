/*
 * Adapts ijkplayer's IjkMediaPlayer to the AbstractPlayer methods for replay playback. initPlayer
 * must run first: it creates the native player, applies decoding and network options, and attaches
 * listeners that forward native events to mPlayerEventListener. Control calls pass straight to the
 * native player, and most of them turn IllegalStateException into onError(-1). Looping and
 * hardware-decode flags are kept in fields so reset can reapply them along with the options.
 * release hands the player to a background thread that detaches the listeners before freeing it.
 */
package com.bokecc.sdk.mobile.live.replay;

import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.bokecc.common.log.base.ELog;
import com.bokecc.sdk.mobile.live.util.ThreadUtils;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkPlayer extends AbstractPlayer {

  //调试开关
  private boolean debugLogging = true;
  //是否硬解码
  private boolean enableMediaCodec;
  //是否循环
  private boolean looping;
  /**
   * Created in initPlayer; every other method dereferences it without a null check, so initPlayer
   * must run before any of them.
   */
  private IjkMediaPlayer mediaPlayer;
  /**
   * Created in initPlayer and used only by release, which calls it without a null check.
   */
  private ThreadUtils.ThreadChecker threadChecker;
  //缓冲进度
  private int bufferedPercentage;

  /**
   * Reports hardware decoding as available when android.media.MediaCodecList can be loaded by
   * name, and returns false on any exception while loading it. The result is logged through both
   * ELog and android.util.Log.
   */
  private boolean isHardwareDecodeSupported() {
    boolean isHPlatform = true;
    try {
      Class<?> aClass = Class.forName("android.media.MediaCodecList");
      ELog.e("ijkplayer", "aClass.getName() = " + aClass.getName());
    } catch (Exception e) {
      e.printStackTrace();
      isHPlatform = false;
    }
    Log.e("ijkplayer", "isHardcode = " + isHPlatform);
    return isHPlatform;
  }

  @Override
  public void initPlayer() {
    threadChecker =  new ThreadUtils.ThreadChecker();
    mediaPlayer = new IjkMediaPlayer();
    //设置日志级别
    IjkMediaPlayer.native_setLogLevel(debugLogging ? 4 : 8);
    // Options are applied before any data source is set; setOptions also runs the MediaCodecList
    // probe.
    setOptions();
    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    // set listener
    mediaPlayer.setOnErrorListener(errorListener);
    mediaPlayer.setOnCompletionListener(completionListener);
    mediaPlayer.setOnInfoListener(infoListener);
    mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
    mediaPlayer.setOnPreparedListener(preparedListener);
    mediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
    // Answers true to every native invoke request without looking at what or args.
    mediaPlayer.setOnNativeInvokeListener(new IjkMediaPlayer.OnNativeInvokeListener() {

      @Override
      public boolean onNativeInvoke(int what, Bundle args) {
        return true;
      }
    });
    mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
  }

  @Override
  public void setOptions() {
    // mediacodec is switched on here only when the probe passes. reset later calls
    // setEnableMediaCodec, which writes the same key again from the stored flag, so after a reset
    // the flag decides; it stays false unless setEnableMediaCodec(true) was called.
    if (isHardwareDecodeSupported()) {
      mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
    }
    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 1);
    //准确seek
    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
    // 清除dns缓存
    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1);
    // 是否开启断流重新连接
    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "reconnect", 1);
    // 分析流长度
    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 10240);
    // 快速seek
    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "fastseek");
  }

  @Override
  public void setDataSource(String path) {
    try {
      // Any exception from setDataSource, checked or not, becomes onError(-1) on the event
      // listener.
      mediaPlayer.setDataSource(path);
    } catch (Exception e) {
      mPlayerEventListener.onError(-1);
    }
  }

  @Override
  public void pause() {
    // IllegalStateException, raised when a call comes in a wrong player state, is reported as
    // onError(-1) instead of being thrown; other exceptions still propagate.
    try {
      mediaPlayer.pause();
    } catch (IllegalStateException e) {
      mPlayerEventListener.onError(-1);
    }
  }

  @Override
  public void start() {
    try {
      mediaPlayer.start();
    } catch (IllegalStateException e) {
      mPlayerEventListener.onError(-1);
    }
  }

  @Override
  public void stop() {
    try {
      mediaPlayer.stop();
    } catch (IllegalStateException e) {
      mPlayerEventListener.onError(-1);
    }
  }

  @Override
  public void prepareAsync() {
    try {
      // Preparation finishes asynchronously, and preparedListener later forwards onPrepared.
      mediaPlayer.prepareAsync();
    } catch (IllegalStateException e) {
      mPlayerEventListener.onError(-1);
    }
  }

  @Override
  public void reset() {
    // reset returns the native player to its idle state, so the video-size listener, the looping
    // flag, the options and the decode flag are applied again from this class's fields.
    mediaPlayer.reset();
    //IjkPlayer需要重新设置
    mediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
    mediaPlayer.setLooping(looping);
    setOptions();
    // Runs after setOptions so the stored enableMediaCodec flag overrides the probe-based
    // mediacodec value.
    setEnableMediaCodec(enableMediaCodec);
  }

  @Override
  public boolean isPlaying() {
    return mediaPlayer.isPlaying();
  }

  @Override
  public void seekTo(long time) {
    try {
      // The long is narrowed to int, so positions above Integer.MAX_VALUE do not survive the cast.
      mediaPlayer.seekTo((int) time);
    } catch (IllegalStateException e) {
      mPlayerEventListener.onError(-1);
    }
  }

  @Override
  public void release() {
    // 检查调用线程
    threadChecker.checkIsOnValidThread();
    //以下代码为了保证底层播放对象正常释放，清除监听，结束线程
    Thread releaseThread = new ReleaseThread(mediaPlayer);
    // The native release runs on a new thread, so this method returns before the player is freed,
    // and mediaPlayer still points at that player afterwards.
    releaseThread.start();
  }

  @Override
  public long getCurrentPosition() {
    return mediaPlayer.getCurrentPosition();
  }

  @Override
  public long getDuration() {
    return mediaPlayer.getDuration();
  }

  @Override
  public int getBufferedPercentage() {
    // Cached by bufferingUpdateListener; it is 0 until the first buffering update arrives.
    return this.bufferedPercentage;
  }

  @Override
  public void setSurface(Surface surface) {
    mediaPlayer.setSurface(surface);
  }

  @Override
  public void setDisplay(SurfaceHolder holder) {
    mediaPlayer.setDisplay(holder);
  }

  @Override
  public void setVolume(float v1, float v2) {
    mediaPlayer.setVolume(v1, v2);
  }

  @Override
  public void setLooping(boolean isLooping) {
    // Stored so that reset can restore looping on the native player.
    looping = isLooping;
    mediaPlayer.setLooping(isLooping);
  }

  @Override
  public void setEnableMediaCodec(boolean isEnable) {
    // Stored so that reset can reapply it; the same 0 or 1 value drives all four mediacodec
    // options below.
    enableMediaCodec = isEnable;
    int value = isEnable ? 1 : 0;
    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", value);//开启硬解码
    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", value);//开启mediacodec硬解码自动旋转
    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", value);//开启mediacodec硬解码分辨率变化支持
    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", value);//开启硬解码H265
  }

  @Override
  public void setSpeed(float speed) {
    mediaPlayer.setSpeed(speed);
  }

  @Override
  public long getTcpSpeed() {
    return mediaPlayer.getTcpSpeed();
  }

  @Override
  public int getVideoWidth() {
    return mediaPlayer.getVideoWidth();
  }

  @Override
  public int getVideoHeight() {
    return mediaPlayer.getVideoHeight();
  }

  @Override
  public float getDropFrameRate() {
    return mediaPlayer.getDropFrameRate();
  }

  @Override
  public float getSpeed(float speed) {
    return mediaPlayer.getSpeed(speed);
  }

  /**
   * Returning true marks the error as handled; only what is forwarded, and extra is dropped.
   */
  private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
      if (mPlayerEventListener != null) {
        mPlayerEventListener.onError(what);
      }
      return true;
    }
  };

  private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
      if (mPlayerEventListener != null) {
        mPlayerEventListener.onCompletion();
      }
    }
  };

  /**
   * 这个监听的事件有视屏缓冲开始/结束，视屏渲染开始，视屏解码开始，显示画面旋转等等，具体可看文档
   */
  private IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
      if (mPlayerEventListener != null) {
        mPlayerEventListener.onInfo(what, extra);
      }
      return true;
    }
  };

  private IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
      // The percent is forwarded and also cached for getBufferedPercentage; the caching happens
      // even when no event listener is set.
      if (mPlayerEventListener != null) {
        mPlayerEventListener.onBufferUpdate(percent);
      }
      bufferedPercentage = percent;
    }
  };

  private IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
      if (mPlayerEventListener != null) {
        mPlayerEventListener.onPrepared();
      }
    }
  };

  private IMediaPlayer.OnSeekCompleteListener seekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {
      if (mPlayerEventListener != null) {
        mPlayerEventListener.onSeekComplete(iMediaPlayer);
      }
    }
  };

  private IMediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sar_num, int sar_den) {
      // Width and height are read from the player rather than from the callback arguments, and the
      // sar values are ignored. A size with a zero side, e.g. 1280x0, is not reported.
      int playerWidth = iMediaPlayer.getVideoWidth();
      int playerHeight = iMediaPlayer.getVideoHeight();
      if (playerWidth != 0 && playerHeight != 0) {
        if (mPlayerEventListener != null) {
          mPlayerEventListener.onVideoSizeChanged(playerWidth, playerHeight);
        }
      }
    }
  };

  /**
   * A static nested class, so the thread holds a reference only to the native player and not to
   * the IjkPlayer wrapper.
   */
  static class ReleaseThread extends Thread {
    private IjkMediaPlayer player;

    ReleaseThread(IjkMediaPlayer mediaPlayer) {
      super();
      this.player = mediaPlayer;
    }

    @Override
    public void run() {
      try {
        //清除监听
        this.player.setOnErrorListener(null);
        this.player.setOnCompletionListener(null);
        this.player.setOnInfoListener(null);
        this.player.setOnBufferingUpdateListener(null);
        this.player.setOnPreparedListener(null);
        this.player.setOnVideoSizeChangedListener(null);
        this.player.release();
        ELog.i("IjiPlayer", "player ReleaseThread end");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
