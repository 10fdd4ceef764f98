// Stand-in for mvvmhabit's KLog: logs to logcat.
package me.goldze.mvvmhabit.utils;

import android.util.Log;

public class KLog {

    public static void e(Object msg) {
        Log.e("KLog", String.valueOf(msg));
    }
}
