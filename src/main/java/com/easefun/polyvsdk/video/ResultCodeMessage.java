/*
 * Holds an immutable pair of an int result code and a message string, set once in the constructor
 * and read through getters.
 */
package com.easefun.polyvsdk.video;

class ResultCodeMessage {
    // <editor-fold defaultstate="collapsed" desc="常量">
    final static int CODE_1 = 1;
    /**
     * Nothing ties these constants to the code field, so any int may be stored.
     */
    final static int CODE_2 = 2;
    final static int CODE_3 = 3;
    // </editor-fold>

    private final int code;
    private final String message;

    // <editor-fold defaultstate="collapsed" desc="创建">
    public ResultCodeMessage(int code, String message) {
        // No checks are made here, so any code and a null message are kept as given.
        this.code = code;
        this.message = message;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="getter">
    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
    // </editor-fold>

}
