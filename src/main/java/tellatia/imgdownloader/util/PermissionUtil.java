/*
 * Reports whether the app holds one or more runtime permissions. The single-permission form wraps
 * its argument in an array and delegates, so both share one check.
 */
package tellatia.imgdownloader.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public class PermissionUtil {

    public static boolean hasPermission(Context context, String permission){
        return hasPermissions(context, new String[]{permission});
    }

    public static boolean hasPermissions(Context context, String[] permissions){
        // Before API 23, permissions are granted at install, so every request counts as held.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // Stops at the first permission that is not granted; an empty array falls through and
        // returns true.
        for(String permission : permissions){
            int permissionCheck = ContextCompat.checkSelfPermission(context, permission);
            if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }
}
