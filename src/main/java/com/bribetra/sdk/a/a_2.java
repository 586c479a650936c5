/*
 * Interface with two string getters, a listener setter, a lookup by placement id, a boolean query
 * and a call that may throw.
 */
package com.bribetra.sdk.a;

import com.bribetra.sdk.h.f.d;

public interface a_2 {

  String a();

  void a(c_2 listener);

  d aU(String placementId);

  void b() throws com.bribetra.sdk.d.e.a_2;

  boolean c();

  String d();

}
