// Stand-in for the Baidu map SDK initializer: no key check, no engine; it only keeps the application
// context, which the map searches (PoiSearch) need for Android's Geocoder, as the SDK keeps it too.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context c) {
        context = c.getApplicationContext();
    }

    /** Stand-in only: the context given to initialize, or null before it. */
    public static Context getContext() {
        return context;
    }
}
