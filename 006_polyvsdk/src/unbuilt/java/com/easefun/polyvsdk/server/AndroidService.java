package com.easefun.polyvsdk.server;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.easefun.polyvsdk.PolyvQOSAnalytics;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.SDKUtil;
import com.easefun.polyvsdk.log.PolyvTestEvent;
import com.easefun.polyvsdk.server.nanohttp.ServerRunner;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AndroidService extends IntentService {

    private static final String TAG = AndroidService.class.getSimpleName();
    public static final String SERVICE_ERROR_BROADCAST_ACTION = "com.easefun.polyvsdk.server.SERVICE_ERROR_BROADCAST";
    public static final String SERVICE_START_ERROR_BROADCAST_ACTION = "com.easefun.polyvsdk.server.SERVICE_START_ERROR_BROADCAST";

    /**
     * Holds the server built by the latest handled open request; each such request replaces it.
     */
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
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY lets the system recreate the service after its process is killed, and the
        // restart can deliver a null intent, which onHandleIntent ignores.
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * IntentService会在一个工作线程处理传递给它的所有的Intent直到工作完成。每一个请求执行之后，IntentService会停止自己，所以不要自己调用stopSelf。
     * @param intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG, "service onHandleIntent");
        if (intent == null) {
            return;
        }

        // A missing extra defaults to false, so only an explicit isOpen=true starts the server.
        boolean open = intent.getBooleanExtra("isOpen", false);
        if (open) {
            Log.i(TAG, "service begin start");
            List<String> exceptionList = new ArrayList<String>();
            int port = findFreePort(exceptionList);
            server = new AndroidServer("127.0.0.1", port);
            boolean isStart = false;
            int count = 10;
            // Example: if attempts 0 and 1 fail, attempt 2 runs on the third port found. Each
            // failed attempt waits 500 ms before the loop continues. After ten failures isStart
            // stays false.
            for (int i = 0; i < count; i++) {
                if (i != 0) {
                    Log.i(TAG, String.format("recreate port : %d", port));
                    port = findFreePort(exceptionList);
                    server.setPort(port);
                }
                isStart = ServerRunner.executeInstance(server, exceptionList);
                if (isStart) {
                    Log.i(TAG, "service start success");
                    // The port is published to PolyvSDKClient only after a successful start.
                    PolyvSDKClient.getInstance().setPort(port);
                    break;
                } else {
                    try {
                        TimeUnit.MILLISECONDS.sleep(500);
                    } catch (InterruptedException e) {
                        Log.e(TAG, SDKUtil.getExceptionFullMessage(e, -1));
                    }
                }
            }

            // The flag is set on both outcomes, so PolyvSDKClient always reflects the result of
            // the latest attempt.
            PolyvSDKClient.getInstance().setServiceStart(isStart);
            if (!isStart) {
                Log.e(TAG, String.format("%d次重试都没有成功开启server,请截图联系客服", count));
                String pid= SDKUtil.getPid();
                PolyvQOSAnalytics.error(pid,"", "NanoHTTPD_start_error", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam());
                PolyvTestEvent.sendExceptionListToTestEvent(pid, exceptionList);

                /*发送广播，通知server开启失败*/
                Intent servierError = new Intent();
                servierError.setAction(SERVICE_ERROR_BROADCAST_ACTION);
                servierError.putExtra("count", count);
                servierError.addCategory(Intent.CATEGORY_DEFAULT);
                // LocalBroadcastManager delivers only inside this app's process. The count extra
                // carries the number of attempts made, 10.
                LocalBroadcastManager.getInstance(this).sendBroadcast(servierError);
            }
        }
    }

    private int findFreePort(List<String> exceptionList) {
        ServerSocket socket = null;
        int port = -1;

        try {
            // Binding to port 0 lets the system choose a free port. The socket is closed at once
            // so the server can bind that port, but the port can be taken again before then, and a
            // failed start then leads to a retry. Returns -1 if no socket could be opened, adding
            // the error to the list when a list is given.
            socket = new ServerSocket(0);
            port = socket.getLocalPort();
        } catch (IOException e) {
            Log.e(TAG, SDKUtil.getExceptionFullMessage(e, -1));
            if (exceptionList != null) {
                exceptionList.add(SDKUtil.getExceptionFullMessage(e));
            }
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    Log.e(TAG, SDKUtil.getExceptionFullMessage(e, -1));
                    if (exceptionList != null) {
                        exceptionList.add(SDKUtil.getExceptionFullMessage(e));
                    }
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
