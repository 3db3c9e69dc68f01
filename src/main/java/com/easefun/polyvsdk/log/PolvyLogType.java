/*
 * String constants naming log categories: database, storage, push, exception and user.
 */
package com.easefun.polyvsdk.log;

public interface PolvyLogType {

    String DB = "DB";
    String STORAGE = "STORAGE";
    String PUSH = "PUSH";
    String EXCEPTION = "EXCEPTION";
    String USER = "USER";

}
