// Stand-in for the Pgyer crash SDK: crash reports go to no service here.
package com.pgyersdk.crash;

import android.content.Context;

public class PgyCrashManager {

    public static void register(Context context) {
    }
}
