/*
 * Pairs an a_2 source with a name in two public, mutable fields.
 */
package com.bribetra.sdk.a;

public final class b_2 {

  public a_2 Ly;
  public String b;

  public b_2(a_2 source, String name) {
    this.Ly = source;
    this.b = name;
  }

}
