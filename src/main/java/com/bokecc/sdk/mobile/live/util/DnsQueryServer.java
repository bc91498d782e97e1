/*
 * Tests whether a host name resolves. The lookup runs on a worker thread, and the caller waits at
 * most a timeout, so a slow lookup cannot block it indefinitely. resolve sets the shared volatile
 * flags, starts the thread and joins it; run updates those flags, which resolve reads after the
 * join. An instance serves one resolve call and must not be used on the main thread.
 */
package com.bokecc.sdk.mobile.live.util;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 在工作线程中解析域名，等待结果直到超时
 */
public class DnsQueryServer implements Runnable {
    /**
     * Set in run's finally block, so it is true once the lookup has ended either way.
     */
    private volatile boolean finished;
    private String host;
    /**
     * Starts true in resolve; only an UnknownHostException sets it false.
     */
    private volatile boolean resolved;
    /**
     * Join timeout in milliseconds; a timeout argument of 0 or less keeps 3000.
     */
    private int timeoutMs = 3000;
    private Thread worker;

    private String TAG = "DnsQueryServer";

    private DnsQueryServer(Context context) {
        context.getApplicationContext();
    }

    public static synchronized DnsQueryServer create(Context context) {
        return new DnsQueryServer(context);
    }

    private boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }


    public boolean resolve(String hostName, int timeout) {
        if ((this.worker != null)) {
            throw new RuntimeException("DnsQueryServer has expired.");
        }
        if (isMainThread()) {
            throw new RuntimeException("Never call this method on UI thread");
        }

        this.host = hostName;
        this.resolved = true;
        this.finished = false;
        if (timeout > 0)
            this.timeoutMs = timeout;

        this.worker = new Thread(this);
        this.worker.start();
        try {
            this.worker.join(this.timeoutMs);
        } catch (InterruptedException e) {
            Log.e(TAG, "thread is Interrupted");
            return false;
        }
        if (this.finished) {
            Log.e(TAG, "has resloved result = " + this.resolved);
            return this.resolved;
        }
        Log.e(TAG, "not resloved check the thread state " + worker.isAlive());
        // After a timeout the answer is false while the lookup is still running, and otherwise the
        // resolved flag.
        return !this.worker.isAlive() && this.resolved;
    }

    @Override
    public void run() {
        try {
            InetAddress address = InetAddress.getByName(this.host);
            if (address instanceof Inet4Address) {
                String hostAddress = address.getHostAddress();
                Log.e(TAG, "resolved result " + hostAddress);
                this.resolved = true;
            }
        } catch (UnknownHostException e) {
            Log.e(TAG, "can't trans host to ip");
            this.resolved = false;
        } finally {
            this.finished = true;
        }
    }
}
