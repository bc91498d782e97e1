/*
 * Static device-information helpers. The Build fields need no context. ANDROID_ID, screen size and
 * toasts use ApplicationData's Application, so ApplicationData.init must run before them,
 * otherwise getApplication returns null and the call fails with NullPointerException.
 */
package com.bokecc.common.utils;

import android.app.Application;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.bokecc.common.application.ApplicationData;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 设备信息工具类，使用{@link ApplicationData}中的Application
 */
public class Tools {

    private static Application getApplication() {
        return ApplicationData.getInstance().getApplication();
    }

    /**
     * 获取设备的ANDROID_ID
     */
    public static String getAndroidID() {
        return Settings.Secure.getString(getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取系统版本，如"10"
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取手机型号
     */
    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * 获取本机第一个非回环的IPv4地址，没有时返回""
     */
    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // Walks interfaces and their addresses in enumeration order and returns the first IPv4
            // address that is not loopback; IPv6 addresses are skipped. getNetworkInterfaces may
            // return null, which the null check handles.
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // On a SocketException the stack trace is printed and the method falls through to
            // return "".
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 屏幕宽度，单位px
     */
    public static int getScreenWidth() {
        // Read from the Application's resources, in pixels, not density-independent units.
        return getApplication().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度，单位px
     */
    public static int getScreenHeight() {
        return getApplication().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 显示提示，需在主线程调用
     * @param message 提示内容
     * @param isLong true长时间显示 false短时间显示
     */
    public static void showToast(String message, boolean isLong) {
        // isLong chooses between Toast.LENGTH_LONG and LENGTH_SHORT.
        Toast.makeText(getApplication(), message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
