package com.easefun.polyvsdk.server;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.log.PolyvLogHelper;
import com.easefun.polyvsdk.server.startup.ServerStartHelper;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@Deprecated
public class AndroidService extends IntentService {

    private static final String TAG = AndroidService.class.getSimpleName();
    /**
     * 服务开启时的错误
     */
    public static final String SERVICE_START_ERROR_BROADCAST_ACTION = "com.easefun.polyvsdk.server.SERVICE_START_ERROR_BROADCAST";

    /**
     * 服务中的错误,如果开启服务时重新分配port无法在10次内成功开启,会发出此广播
     */
    public static final String SERVICE_ERROR_BROADCAST_ACTION = "com.easefun.polyvsdk.server.SERVICE_ERROR_BROADCAST";

    private AndroidServer server = null;

    public AndroidService() {
        super(TAG);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        Log.i(TAG, "service started");
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG, "service onHandleIntent");
        if (intent == null) {
            return;
        }
        // A missing extra reads as false, so only an explicit true starts the server; false does
        // nothing here.
        boolean isOpen = intent.getBooleanExtra("isOpen", false);

        if (isOpen) {
            Log.i(TAG, "service begin start");
            int port = -1;
            // Holds messages from every port lookup and start attempt, so the log written after a
            // total failure has the whole history.
            List<String> errorMsgList = new ArrayList<>();
            // This is -1 if no probe socket could be opened; the first attempt still uses that
            // value, and later attempts pick again.
            port = findFreePort(errorMsgList);

            server = new AndroidServer("127.0.0.1", port);

            boolean connectSuccess = false;

            //一直重试，直到成功，或达到重试次数
            int i = 0, retryTimes = 10;
            // Attempt 0 reuses the port found above; attempts 1 to 9 each look up a fresh port
            // before starting.
            for (; i < retryTimes; ++i) {
                if (i != 0) {
                    Log.i(TAG, String.format("recreate port : %d", port));
                    port = findFreePort(errorMsgList);
                    server.setPort(port);
                }

                connectSuccess = ServerStartHelper.tryStart(server, errorMsgList);
                if (connectSuccess) {
                    Log.i(TAG, "service start success");
                    PolyvSDKClient.getInstance().setPort(port);
                    break;
                } else {
                    try {
                        // The pause also follows the last failed attempt, so a full failure spends
                        // 10 × 500 ms = 5 s sleeping on top of the attempts.
                        TimeUnit.MILLISECONDS.sleep(500);
                    } catch (InterruptedException e) {
                        Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                    }
                }
            }

            // Set after the loop, so it is false exactly when all ten attempts failed.
            PolyvSDKClient.getInstance().setServiceStart(connectSuccess);

            if (!connectSuccess) {
                Log.e(TAG, String.format("%d次重试都没有成功开启server,请截图联系客服", retryTimes));

                //服务开启错误时，记录错误log，方便定位问题
                PolyvLogHelper.recordMessage(PolyvSDKUtil.getPid(), "", errorMsgList);

                Intent broadcast = new Intent();
                broadcast.setAction(SERVICE_ERROR_BROADCAST_ACTION);
                broadcast.putExtra("count", retryTimes);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                // Sent through LocalBroadcastManager, so only receivers registered with it in this
                // process receive it.
                LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
            }
        }
    }

    /**
     * Opens a ServerSocket on port 0 so the system assigns an unused port, reads that port and
     * closes the socket. On an IOException it returns -1 and adds the message to a non-null
     * errorMsgList. The port is free only at the moment of the check, so a failed start makes the
     * caller look up a new one.
     */
    private int findFreePort(List<String> errorMsgList) {
        int port = -1;
        ServerSocket ss = null;
        try {
            ss= new ServerSocket(0); // open socket with free port
            port = ss.getLocalPort();
        } catch (IOException e) {
            Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
            if (errorMsgList != null) {
                errorMsgList.add(PolyvSDKUtil.getExceptionFullMessage(e));
            }
        } finally {
            try {
                if (ss != null)
                    ss.close();
            } catch (IOException e) {
                Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                if (errorMsgList != null) {
                    errorMsgList.add(PolyvSDKUtil.getExceptionFullMessage(e));
                }
            }
        }
        return port;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.i(TAG, "server destory");
    }
}
