// Stand-in for the app's banner ad service: it loads no banner and leaves the container as it is.
package tellatia.imgdownloader.ads;

import android.app.Activity;
import android.widget.RelativeLayout;

public class FanUtils {

    public static void loadBanner(Activity activity, RelativeLayout container) {
    }

    public static void loadBannerWithFallback(Activity activity, RelativeLayout container) {
    }
}
