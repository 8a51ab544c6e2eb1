/*
 * Combines the runtime permission check with the matching app-op check. It returns 0 when both
 * allow, -1 when the permission is refused or no package is known for the uid, and -2 when the
 * app-op is refused. checkOwnPermission runs the same test for the calling process with its own
 * package name.
 */
package app.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import androidx.core.app.AppOpsManagerCompat;

public final class PermissionChecker {
    public static int checkPermissionForUid(Context context, String permission, int pid, int uid, String packageNameForUid) {
        if (context.checkPermission(permission, pid, uid) == -1) {
            return -1;
        }
        String permissionToOp = AppOpsManagerCompat.permissionToOp(permission);
        if (permissionToOp == null) {
            return 0;
        }
        if (packageNameForUid != null) {
            if (AppOpsManagerCompat.noteProxyOp(context, permissionToOp, packageNameForUid) != 0) {
                return -2;
            }
            return 0;
        }
        PackageManager packageManager = context.getPackageManager();
        String[] packagesForUid = packageManager.getPackagesForUid(uid);
        // Without a given package name, the first package registered for the uid is used for the
        // app-op check; when there is none, the result is -1.
        if (packagesForUid == null || packagesForUid.length <= 0) {
            packageNameForUid = null;
        } else {
            packageNameForUid = packagesForUid[0];
        }
        if (packageNameForUid == null) {
            return -1;
        }
        if (AppOpsManagerCompat.noteProxyOp(context, permissionToOp, packagesForUid[0]) != 0) {
            return -2;
        }
        return 0;
    }

    public static int checkOwnPermission(Context context, String permission) {
        return checkPermissionForUid(context, permission, Process.myPid(), Process.myUid(), context.getPackageName());
    }
}
