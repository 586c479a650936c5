// Stand-in for a type of an ad SDK that is not served; com.bribetra.sdk.a.a_2 names it.
package com.bribetra.sdk.h.f;

public class d {
}
