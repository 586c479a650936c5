// Stand-in for an exception of an ad SDK that is not served; com.bribetra.sdk.a.a_2 throws it.
package com.bribetra.sdk.d.e;

public class a_2 extends Exception {
}
