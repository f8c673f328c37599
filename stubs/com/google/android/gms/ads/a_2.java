/*
 * Stand-in for the ad service's ad listener, under its shrunk name; c() is "ad closed".
 */
package com.google.android.gms.ads;

public class a_2 {
    public void c() {
    }
}
