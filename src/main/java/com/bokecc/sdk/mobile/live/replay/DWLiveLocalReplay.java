/*
 * Plays a replay stored under a local base path and keeps the document image in step with the
 * video position. start() either resumes a paused player or launches a new LocalTask, and the acks
 * it sends feed the player URL, template and room info, chat, Q&A, broadcasts, stroke data and the
 * time-ordered page and draw list. The draw list arriving starts a Timer whose ticks walk the
 * pending entries up to the current second, switch the background page and redraw strokes.
 * setReplayParams should come before start(), because the player, views and base path it stores
 * are what every other step reads.
 */
package com.bokecc.sdk.mobile.live.replay;

import android.view.Surface;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.Exception.ErrorCode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.bokecc.common.log.base.ELog;
import com.bokecc.sdk.mobile.live.pojo.PageInfo;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.replay.doc.DrawManager;
import com.bokecc.sdk.mobile.live.replay.local.LocalTask;
import com.bokecc.sdk.mobile.live.replay.local.LocalTaskAck;
import com.bokecc.sdk.mobile.live.replay.local.TimerMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayBroadCastMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayDrawInterface;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayLiveInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageChange;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayQAMsg;
import com.bokecc.sdk.mobile.live.util.HttpUtil;
import com.bokecc.sdk.mobile.live.util.ThreadPoolManager;
import com.bokecc.sdk.mobile.live.widget.DocImageView;
import com.bokecc.sdk.mobile.live.widget.DocView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

/**
 * Singleton that plays a locally stored replay and keeps the document view in step with the video.
 * Results from the LocalTask and the timer ticks both arrive through the EventBus.
 */
public class DWLiveLocalReplay {

    /**
     * Created eagerly; the constructor registers it with the default EventBus once, so both
     * subscriber methods below receive events from then on.
     */
    private static DWLiveLocalReplay instance = new DWLiveLocalReplay();

    private DWLiveLocalReplayListener listener;

    /**
     * Every page-change and draw entry from the last GET_PAGE ack; the tick loop assumes ascending
     * time order because it stops at the first later entry.
     */
    private ArrayList<ReplayDrawInterface> drawList = new ArrayList<ReplayDrawInterface>();

    /**
     * Entries not yet applied, starting as a copy of drawList and shrinking as playback passes
     * them; it is rebuilt on a backward seek.
     */
    private ArrayList<ReplayDrawInterface> pendingDrawList;

    private ReplayLiveInfo replayLiveInfo;

    private DWReplayPlayer replayPlayer;

    private DocView docView;

    private DocImageView docImageView;

    /**
     * One Timer thread shared by every startPlayTimer call; only the TimerTask is replaced.
     */
    private Timer timer = new Timer();

    private TimerTask timerTask;

    /**
     * Tick period in milliseconds, read only when startPlayTimer schedules, so changing it does
     * not affect a running timer.
     */
    private long timerInterval = 1000l;

    /**
     * Position in whole seconds seen by the previous tick, used to detect a backward seek.
     */
    private long lastPosition = 0;

    private String basePath;

    private TemplateInfo templateInfo;

    private RoomInfo roomInfo;

    /**
     * Last page-change entry applied; it stays set between ticks so strokes keep being drawn on
     * that page even when no new page change arrives.
     */
    private ReplayDrawInterface currentPageChange = null;

    /**
     * Current loader; acks whose task id differs from this one are dropped.
     */
    private LocalTask localTask;

    public static DWLiveLocalReplay getInstance() {
        return instance;
    }

    private DWLiveLocalReplay() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Clears drawn strokes and refills the pending list with every entry, so after seeking back
     * the next tick reapplies page changes from the start up to the new position.
     */
    private void resetDraw() {
        if (null != docImageView) {
            docImageView.clearDrawInfo();
        }
        pendingDrawList = new ArrayList<ReplayDrawInterface>(drawList);
    }

    /**
     * If docView is null, docImageView keeps whatever value it had before; statistics are switched
     * off on the player.
     */
    public void setReplayParams(DWLiveLocalReplayListener listener, DWReplayPlayer player, DocView docView, String basePath) {
        this.replayPlayer = player;
        this.docView = docView;
        this.listener = listener;
        this.basePath = basePath;
        if(null != player) {
            replayPlayer.setStatisticsEnabled(false);
        }
        if (null != docView) {
            this.docImageView = this.docView.getImageView();
        }
    }

    /**
     * With a null surface the player keeps its current one.
     */
    public void start(Surface surface) {
        if (null != replayPlayer && null != surface) {
            replayPlayer.updateSurface(surface);
        }
        start();
    }

    /**
     * A paused player is only resumed without reloading; otherwise any earlier task is cancelled
     * and a new one loads from basePath, and late acks from the old task fail the id check.
     */
    public void start () {
        ELog.i("DWLiveLocalReplay" , "...start...");

        if (null != replayPlayer && replayPlayer.isPaused()) {
            resume();
        } else {
            if (null != localTask) {
                ELog.i("DWLiveLocalReplay" , "...task cancel...");
                localTask.cancel();
            }
            localTask = new LocalTask(basePath);
            localTask.start();
        }
    }

    public void resume() {
        ELog.d("DWLiveLocalReplay", "DWLiveLocalReplay :call resume");
        if (null != replayPlayer && replayPlayer.isPaused()) {
            replayPlayer.resume();
        }
    }

    /**
     * Restarts the URL already held by the player from replayTime, releasing first so the new
     * start position applies to a fresh start.
     */
    public void retryReplay(long replayTime) {
        ELog.d("DWLiveLocalReplay", "retryReplay" + replayTime);
        if (null != replayPlayer) {
            replayPlayer.release();
            replayPlayer.setStartPosition(replayTime);
            replayPlayer.setPlayUrl(replayPlayer.getPlayUrl());
            replayPlayer.startLocal();
        }
    }

    /**
     * Only pauses, so a later start() takes the resume path; exceptions from the player are
     * logged, not thrown.
     */
    public void stop() {
        try {
            if(null != replayPlayer) {
                ELog.d("DWLiveLocalReplay", "DWLiveLocalReplay stop");
                replayPlayer.pause();
            }
        } catch (Exception e) {
            ELog.e("DWLiveLocalReplay", e.getMessage() + "");
        }
    }

    public void releasePlayer() {
        if (null != replayPlayer) {
            this.replayPlayer.release();
        }
    }

    /**
     * Runs on the main thread; the casts below rely on the data type the task attaches to each ack
     * type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnLocalTaskCallback(LocalTaskAck ack) {
        if (null == localTask) {
            return;
        }

        if (localTask.taskId() != ack.getTaskId()) {
            return;
        }
        ELog.i("DWLiveLocalReplay" , "receive:type:" + ack.getType());

        // The player is released before the new URL is set and local playback starts.
        if (ack.getType() == LocalTaskAck.GET_PLAY_URL) {
            if (null != replayPlayer) {
                replayPlayer.release();
                replayPlayer.setPlayUrl((String)ack.getData());
                replayPlayer.startLocal();
            }
        } else if (ack.getType() == LocalTaskAck.GET_TEMPLATE_ROOM) {
            handleTemplateInfo(ack.getData(), ack.getExtra1());
        } else if (ack.getType() == LocalTaskAck.GET_LIVEINFO) {
            replayLiveInfo = (ReplayLiveInfo)ack.getData();
        } else if (ack.getType() == LocalTaskAck.GET_BROADCAST) {
            if (null != listener) {
                listener.onBroadCastMessage((ArrayList<ReplayBroadCastMsg>)ack.getData());
            }
        } else if (ack.getType() == LocalTaskAck.GET_CHATMSG) {
            if (null != listener) {
                listener.onChatMessage((TreeSet<ReplayChatMsg>) ack.getData());
            }
        } else if (ack.getType() == LocalTaskAck.GET_QAMSG) {
            if (null != listener) {
                listener.onQuestionAnswer((TreeSet<ReplayQAMsg>) ack.getData());
            }
        } else if (ack.getType() == LocalTaskAck.GET_PAGE) {
            drawList.clear();
            drawList.addAll((Collection<? extends ReplayDrawInterface>) ack.getData());
            if (null != listener) {
                listener.onPageInfoList((ArrayList<ReplayPageInfo>) ack.getExtra1());
            }
            resetDraw();
            startPlayTimer();
        } else if (ack.getType() == LocalTaskAck.GET_DRAW) {
            // Stroke data is handed to DrawManager, which showDocDraw reads on each tick.
            DrawManager.get().addDrawDataLocal((List<com.bokecc.sdk.mobile.live.replay.pojo.ReplayDrawData>)ack.getData());
        } else if (ack.getType() == LocalTaskAck.INIT_FINISHED) {
            if (null != listener) {
                listener.onInitFinished();
            }
        } else if (ack.getType() == LocalTaskAck.ERROR) {
            if (null != listener) {
                listener.onException(new DWLiveException(ErrorCode.PROCESS_FAIL , ack.getMsg()));
            }
        } else if (ack.getType() == LocalTaskAck.ON_PARSER_REPLAY_ERROR) {
            if (null != listener) {
                listener.onException(new DWLiveException(ErrorCode.PROCESS_FAIL , ack.getMsg()));
            }
        }
    }

    /**
     * Each argument is kept only if it has the expected type, otherwise the earlier value stays;
     * the listener then gets the current pair, either of which may be null.
     */
    public void handleTemplateInfo(Object data1, Object data2) {
        if (data1 instanceof  TemplateInfo) {
            templateInfo = (TemplateInfo) data1;
        }

        if (data2 instanceof RoomInfo) {
            roomInfo = (RoomInfo) data2;
        }

        if (null != listener) {
            listener.onInfo(templateInfo,roomInfo);
        }
    }

    public RoomInfo getRoomInfo() {
        return roomInfo;
    }

    /**
     * Does nothing unless the player is playing and a doc image view exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimerRecive(TimerMsg timerMsg) {
        if (null != replayPlayer && replayPlayer.isPlaying()) {
            if (null == docImageView) {
                return;
            }
        } else {
            return;
        }

        // Milliseconds to whole seconds by integer division, e.g. 12750 becomes 12.
        long currentPosition = replayPlayer.getCurrentPosition() / 1000;

        if (null == drawList || drawList.size() == 0) {
            return;
        }

        // Time went backwards, e.g. lastPosition 30 and current 10, so the pending list is
        // refilled and entries up to second 10 are applied again.
        if (lastPosition > currentPosition) {
            resetDraw();
        }

        boolean pageChanged = false;
        ReplayDrawInterface pageChangeMsg = null;
        Iterator<ReplayDrawInterface> iterator = pendingDrawList.iterator();
        List<ReplayDrawInterface> removeMsgs = new LinkedList<ReplayDrawInterface>();
        // Collects every entry at or before the current second; when several are page changes only
        // the last one is shown, e.g. changes at 5 and 8 with current 9 show the page from 8.
        while (iterator.hasNext()) {
            ReplayDrawInterface draw = iterator.next();
            long drawTime = draw.getTime();
            if (drawTime > currentPosition) {
                break;
            }

            if (draw instanceof ReplayPageChange) {
                pageChanged = true;
                pageChangeMsg = draw;
            }

            removeMsgs.add(draw);
        }

        // Removed after the loop rather than during it, so applied entries are not applied again
        // on later ticks.
        pendingDrawList.removeAll(removeMsgs);

        if (pageChanged) {
            if (null == docImageView) {
                return;
            }
            ReplayPageChange replayPageChange = (ReplayPageChange)pageChangeMsg;
            PageInfo pageInfo = new PageInfo();
            pageInfo.setPageIndex(replayPageChange.getPageNum());
            pageInfo.setPageUrl(HttpUtil.getUrl(replayPageChange.getUrl(),false));
            pageInfo.setDocId(replayPageChange.getEncryptDocId());
            // Page images are read from basePath/image/<docId>/<pageIndex>.jpg.
            String imageFilePath = this.basePath + "/image/" + pageInfo.getDocId() + "/" + pageInfo.getPageIndex() + ".jpg";
            docImageView.setBackgroundBitmap(pageInfo,true, imageFilePath);
            currentPageChange = pageChangeMsg;
            if (null != listener) {
                listener.onPageChange(
                        replayPageChange.getEncryptDocId(),
                        replayPageChange.getDocName(),
                        replayPageChange.getPageNum(),
                        replayPageChange.getDocTotalPage()
                );
            }
        }

        // Strokes for the current page up to the current second are redrawn on every tick, not
        // only when the page changes.
        ReplayPageChange pageChange = (ReplayPageChange)this.currentPageChange;
        if (null != pageChange) {
            DrawManager.get().showDocDraw(docImageView, currentPosition, pageChange.getPageNum(),false);
        }

        lastPosition = currentPosition;
    }

    /**
     * Cancelling the earlier task keeps one tick source; the first tick is posted at once and
     * later ones every timerInterval milliseconds from the Timer thread, delivered to
     * onTimerRecive on the main thread.
     */
    private void startPlayTimer() {
        ELog.i("DWLiveLocalReplay" , "start play timer");
        if (null != timerTask) {
            timerTask.cancel();
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                EventBus.getDefault().post(new TimerMsg());
            }
        };
        timer.schedule(timerTask,0 ,timerInterval);
    }

    /**
     * Stops ticks, destroys the player, empties both lists, drops the view, player and listener
     * references, then releases DrawManager and the shared thread pool; later player and listener
     * calls are skipped until setReplayParams runs again.
     */
    public void onDestroy() {

        if(null != timerTask) {
            timerTask.cancel();
        }

        if (null != replayPlayer) {
            replayPlayer.destroy();
        }

        if (null != pendingDrawList) {
            pendingDrawList.clear();
        }

        if (null != drawList) {
            drawList.clear();
        }

        docView = null;
        docImageView = null;
        replayPlayer = null;
        listener = null;

        DrawManager.get().release();
        ThreadPoolManager.getInstance().destroy();
    }

    public TemplateInfo getTemplateInfo() {
        return this.templateInfo;
    }

    public ReplayLiveInfo getReplayLiveInfo() {
        return this.replayLiveInfo;
    }


    public void setSpeed(float speed) {
        if (null != replayPlayer) {
            replayPlayer.setSpeed(speed);
        }
    }

    /**
     * Returns 0 when no player is set.
     */
    public float getSpeed() {
        if (null != replayPlayer) {
            return replayPlayer.getSpeed(1.0f);
        }
        return 0;
    }

    /**
     * Takes effect the next time the timer is started.
     */
    public void setDocTimerInterval(long interval) {
        this.timerInterval = interval;
    }

    public void setDocScaleType(DocView.ScaleType scaleType) {
        if (null != docView) {
            docView.setDocScaleType(scaleType);
        }
    }
}
