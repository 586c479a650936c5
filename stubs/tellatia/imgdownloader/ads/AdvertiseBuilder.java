// Stand-in for the app's interstitial ad service: it shows no ad.
package tellatia.imgdownloader.ads;

import android.app.Activity;

public class AdvertiseBuilder {

    public static void show(Activity activity) {
    }
}
