/*
 * Defines string tags that name log categories; each value equals its constant's name.
 */
package com.easefun.polyvsdk.log;

public interface LogType {
    String PUSH = "PUSH";
    String DB = "DB";
    String STORAGE = "STORAGE";
    String USER = "USER";
    String EXCEPTION = "EXCEPTION";
}
