/*
 * Manages the SDK's process-wide lifecycle. init() creates a single instance in the app's main
 * process, registers a connectivity receiver, sets up optional logging, foreground tracking and
 * report logging, and starts the X5 web kernel on a background thread. The X5 result goes to the
 * static InitCallback, so it must be set before the kernel finishes loading to be notified. A
 * second init() in the main process throws, and getInstance() returns null until init has run
 * there.
 */
package com.bokecc.sdk.mobile.live;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.bokecc.sdk.mobile.live.broadcast.NetBroadcastReceiver;
import com.bokecc.common.log.base.ELog;
import com.bokecc.common.log.base.FwLog;
import com.bokecc.sdk.mobile.live.replay.utils.ForegroundCallback;
import com.bokecc.sdk.mobile.live.util.report.ReportLogUtils;
import com.tencent.smtt.sdk.QbSdk;

/**
 * DWLiveEngine类，负责管理SDK生命周期行为
 */
public class DWLiveEngine {
    /**
     * SDK版本号
     **/
    public static final String VERSION = "3.10.0";
    /**
     * Minor build number, logged together with VERSION when debug init is enabled.
     */
    public static final String MINOR = "17";
    /**
     * Set once by init(); stays null in a non-main process or before init runs.
     */
    private static DWLiveEngine instance;
    /**
     * Static so the X5 callback can reach it; it is read only when the kernel reports
     * onViewInitFinished, so a callback set after that point is not called for that load.
     */
    private static InitCallback initCallback;
    private Application application;
    private NetBroadcastReceiver netReceiver;

    /**
     * 构造函数
     */
    private DWLiveEngine(Application application) {
        // With a null application the instance keeps no context and registers no receiver, so
        // getContext() returns null.
        if (application == null) {
            return;
        }

        this.application = application;

        // Registers a receiver for network connectivity broadcasts on the application.
        netReceiver = new NetBroadcastReceiver();
        IntentFilter netFilter = new IntentFilter();
        netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        application.registerReceiver(netReceiver, netFilter);
    }

    /**
     * 初始化SDK资源，不开启日志记录
     *
     * @param application application对象【必须】
     */
    public static void init(Application application) {
        // Same as init(application, false), so no file logging is set up.
        init(application, false);
    }

    /**
     * 设置x5内核初始化完成的回调
     */
    public static void setInitCallback(InitCallback initCallback) {
        DWLiveEngine.initCallback = initCallback;
    }

    public static void disableDatabase() {
    }

    public static void enableDatabase() {
    }

    public static void init(final Application application, boolean isDebug) {
        // 仅在主进程中初始化
        if (!isMainProcess(application)) {
            return;
        }
        // Double-checked creation: the inner else throws if another thread created the instance
        // between the outer check and taking the lock, and the outer else throws on a plain
        // repeated call.
        if (instance == null) {
            synchronized (DWLiveEngine.class) {
                if (instance == null) {
                    instance = new DWLiveEngine(application);
                } else {
                    throw new ExceptionInInitializerError("多次调用init()进行初始化操作");
                }
            }
            // init log
            if (isDebug) {
                // Logging is initialised only in debug mode, with VERSION passed in.
                FwLog.init(application.getApplicationContext(), VERSION);
                ELog.d(DWLiveEngine.class, "SDK start init, VERSION:" + VERSION + " MINOR:" + MINOR);
            }

            //初始化前后台状态回调
            ForegroundCallback.init(application);

            // x5初始化
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // X5 setup runs off the caller's thread, so init() returns without waiting for
                    // the kernel to load.
                    initX5(application.getApplicationContext());
                }
            }).start();

            // Report logging is initialised after the X5 thread has been started and does not wait
            // for it.
            ReportLogUtils.getInstance().init(VERSION, application);
        } else {
            throw new ExceptionInInitializerError("多次调用init()进行初始化操作");
        }
    }

    private static void initX5(Context appContext) {
        // 允许移动网络下进行内核下载
        QbSdk.setDownloadWithoutWifi(true);
        // QbSdk calls onViewInitFinished with whether the X5 kernel loaded, and that boolean is
        // forwarded to the InitCallback if one is set.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean result) {
                // x5内核初始化完成的回调，result表示x5内核是否加载成功
                String msg = "x5 init finish , result = " + result + " thread:" + Thread.currentThread().getName();
                ELog.d(DWLiveEngine.class, msg);
                if(initCallback != null){
                    initCallback.onInitFinished(result);
                }
            }

            @Override
            public void onCoreInitFinished() {
                String msg = "x5 init finish " + Thread.currentThread().getName();
                ELog.d(DWLiveEngine.class, msg);
            }
        };
        // Starts X5 environment setup with the callback above; results arrive asynchronously, and
        // the thread they arrive on is logged.
        QbSdk.initX5Environment(appContext.getApplicationContext(), cb);
    }

    /**
     * 获取DWLiveEngine类的唯一实例
     *
     * @return DWLiveEngine类的实例
     */
    public static DWLiveEngine getInstance() {
        return instance;
    }

    /**
     * 是否为主程序中的进程。
     */
    private static boolean isMainProcess(Application application) {
        // Compares the package name with the current process name; an app's default process
        // carries the package name, so a separately named process such as one ending in ":remote"
        // does not match.
        return application.getPackageName().equals(getProcessName(application));
    }

    /**
     * 获取当前运行的进程名。
     */
    private static String getProcessName(Application application) {
        // Scans the running processes for the current pid; if none matches, the empty name is
        // returned and isMainProcess yields false.
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) application.getSystemService(Application.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
            }
        }
        return processName;
    }

    /**
     * 获取Application context对象
     *
     * @return android.content.Context
     */
    public Context getContext() {
        // Returns null when the instance was built without an application.
        if (application != null) {
            return application.getApplicationContext();
        } else {
            return null;
        }
    }

}
