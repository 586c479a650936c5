/*
 * Picks the grid row count: 2 up to API 18, otherwise 3.
 */
package tellatia.imgdownloader.util;

import android.os.Build;

public class ViewUtil {

    public static int getRowCount() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2 ? 2 : 3;
    }
}
