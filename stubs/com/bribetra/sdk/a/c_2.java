// Stand-in for a type of an ad SDK that is not served; com.bribetra.sdk.a.a_2 names it.
package com.bribetra.sdk.a;

public interface c_2 {
}
