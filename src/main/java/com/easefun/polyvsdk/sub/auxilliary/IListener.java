/*
 * Generic callback receiving either a result of type T or a failure.
 */
package com.easefun.polyvsdk.sub.auxilliary;

/**
 * 自定义接口回调
 */

public interface IListener<T> {
    void success(T t);
    void fail(Throwable t);
}
