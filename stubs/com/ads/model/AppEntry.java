/*
 * Stand-in for the ad server client's app entry; the app only keeps the list.
 */
package com.ads.model;

public class AppEntry {
}
