/*
 * Mutable holder for the current network state: a connected flag that defaults to true, a
 * mobile-network flag that defaults to false and a proxy name that defaults to an empty string,
 * each read and written through a plain getter and setter.
 */
package com.bokecc.common.http.bean;

/**
 * 当前网络信息
 */
public class NetworkInfo {

    /**
     * 是否连接到网络
     */
    private boolean connectToNetwork = true;

    /**
     * 是否是移动网络
     */
    private boolean mobileNetwork = false;

    /**
     * 代理服务器名称
     */
    private String proxyName = "";

    public boolean isConnectToNetwork() {
        return connectToNetwork;
    }

    public void setConnectToNetwork(boolean connectToNetwork) {
        this.connectToNetwork = connectToNetwork;
    }

    public boolean isMobileNetwork() {
        return mobileNetwork;
    }

    public void setMobileNetwork(boolean mobileNetwork) {
        this.mobileNetwork = mobileNetwork;
    }

    public String getProxyName() {
        return proxyName;
    }

    public void setProxyName(String proxyName) {
        this.proxyName = proxyName;
    }
}
