package android.support.v4.content;

import android.content.Context;
import android.os.Process;

/**
 * Stand-in of support-v4's ContextCompat (served only as an AAR): the member the SDK calls.
 */
public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
