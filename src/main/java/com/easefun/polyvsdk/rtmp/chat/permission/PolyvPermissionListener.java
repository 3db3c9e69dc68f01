package com.easefun.polyvsdk.rtmp.chat.permission;

/**
 * PermissionListener 接口
 */
public interface PolyvPermissionListener {
    /**
     * 权限申请被允许时被调用
     */
    void onGranted();

    /**
     * 权限申请被拒绝时被调用
     * @param permissions 被拒绝的权限
     */
    void onDenied(String[] permissions);

    /**
     * 权限申请被永久拒绝时被调用
     * @param permissions 被永久拒绝的权限
     */
    void onShowRationale(String[] permissions);
}
