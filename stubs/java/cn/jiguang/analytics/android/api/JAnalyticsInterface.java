// Stand-in for the JAnalytics SDK's JAnalyticsInterface: nothing is sent anywhere; events and
// page starts/ends are kept in a list ("event:<id>", "start:<page>", "end:<page>") and logged.
package cn.jiguang.analytics.android.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class JAnalyticsInterface {
    private static final String TAG = "JAnalyticsInterface";

    private static boolean debugMode;
    private static final List<String> records = new ArrayList<>();

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        Log.i(TAG, "init (debug=" + debugMode + ")");
    }

    public static void onEvent(Context context, CountEvent event) {
        record("event:" + (event == null ? null : event.getEventId()));
    }

    public static void onPageStart(Context context, String pageName) {
        record("start:" + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        record("end:" + pageName);
    }

    /** Everything recorded so far, oldest first. */
    public static List<String> getRecords() {
        synchronized (records) {
            return new ArrayList<>(records);
        }
    }

    private static void record(String entry) {
        synchronized (records) {
            records.add(entry);
        }
        Log.i(TAG, entry);
    }
}
