// Stand-in for the JPush push SDK's JPushInterface: no push server; it keeps the tags the app
// sets, logs the calls and answers the callback with success (code 0) on the main looper.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
    private static final String TAG = "JPushInterface";

    private static boolean debugMode;
    private static Set<String> currentTags = new LinkedHashSet<>();

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        Log.i(TAG, "init (debug=" + debugMode + ")");
    }

    public static void setTags(Context context, Set<String> tags, final TagAliasCallback callback) {
        final Set<String> copy = new LinkedHashSet<>();
        if (tags != null) copy.addAll(tags);
        synchronized (JPushInterface.class) {
            currentTags = copy;
        }
        Log.i(TAG, "setTags " + copy);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, null, Collections.unmodifiableSet(copy));
                }
            });
        }
    }

    /** The tags last set by the app. */
    public static synchronized Set<String> getTags() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(currentTags));
    }
}
