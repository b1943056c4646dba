// Stand-in for the PermissionsDispatcher runtime helpers, written for this project: permission
// checks over the framework's checkPermission.
package permissions.dispatcher;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public final class PermissionUtils {
    private PermissionUtils() { }

    /** True when every permission is granted to this process. */
    public static boolean hasSelfPermissions(Context context, String... permissions) {
        for (String p : permissions)
            if (context.checkPermission(p, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) return false;
        return true;
    }

    /** True when the request returned results and all of them are grants (an empty array means it was interrupted). */
    public static boolean verifyPermissions(int... grantResults) {
        if (grantResults == null || grantResults.length == 0) return false;
        for (int r : grantResults) if (r != PackageManager.PERMISSION_GRANTED) return false;
        return true;
    }
}
