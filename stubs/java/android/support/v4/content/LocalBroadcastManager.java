package android.support.v4.content;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in of support-v4's LocalBroadcastManager (served only as an AAR): the members the SDK
 * calls. A broadcast goes to the app's receivers through the context.
 */
public class LocalBroadcastManager {
    private final Context context;

    private LocalBroadcastManager(Context context) {
        this.context = context;
    }

    public static LocalBroadcastManager getInstance(Context context) {
        return new LocalBroadcastManager(context.getApplicationContext());
    }

    public boolean sendBroadcast(Intent intent) {
        context.sendBroadcast(intent);
        return true;
    }
}
