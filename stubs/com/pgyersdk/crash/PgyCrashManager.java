// Stand-in for the Pgyer SDK (not served by any registry): no crash reporting.
package com.pgyersdk.crash;

import android.content.Context;

public class PgyCrashManager {

    private PgyCrashManager() {
    }

    public static void register(Context context) {
    }
}
