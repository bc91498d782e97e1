package com.bokecc.common.log;

/**
 * 日志请求回调
 */
public interface CCLogRequestCallback<T> {

}
