// Stand-in for the AdMob banner view of Google Play services, which is not served: the type alone.
package com.google.android.gms.ads;

public class AdView {
}
