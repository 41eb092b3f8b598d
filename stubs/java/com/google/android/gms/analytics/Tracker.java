package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Stand-in for Google Analytics (com.google.android.gms.analytics), an analytics service that can't be had here: hits sent to it go nowhere.
 */
public class Tracker {
    public void send(Map<String, String> params) {
    }
}
