/*
 * A generic callback: onSuccess gets the typed result, onError a message.
 */
package com.bokecc.sdk.mobile.live;

/**
 * 通用结果回调
 */
public interface BaseCallback<T> {
    void onSuccess(T t);

    void onError(String msg);
}
