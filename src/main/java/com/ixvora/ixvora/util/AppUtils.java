/*
 * Context-bound helpers for timing and storage: deciding whether a refresh interval has elapsed,
 * writing a string to an app-private file and recording success as a preference flag, converting
 * between days and milliseconds, picking one piece of a split string, and fetching an installed
 * package's ApplicationInfo. Failures in file writing, splitting and package lookup are logged or
 * swallowed and reported through a null result or an unset flag rather than thrown.
 */
package com.ixvora.ixvora.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ixvora.ixvora.IxvoRaImpl;

import java.io.OutputStreamWriter;
import java.util.concurrent.TimeUnit;

public class AppUtils {
    private Context context;

    /**
     * Starts true, so a debuggable build, which never updates it, reports a refresh as due.
     */
    private boolean refreshDue = true;

    public AppUtils(Context c) {
        this.context = c;
    }

    public boolean checkRefreshDue(Context context, Long currentSystemTime, Long storedSystemTime,
                                   Long refreshDurationMilliSeconds) {
        int flags = context.getApplicationInfo().flags;
        boolean isDebuggable = (flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        // Debuggable builds keep the previous result
        if (!isDebuggable) {
            // Example: current 10,000, stored 4,000, duration 5,000 gives 6,000, not below 5,000,
            // so a refresh is due.
            if ((currentSystemTime - storedSystemTime) < refreshDurationMilliSeconds) {
                refreshDue = false;
            } else {
                refreshDue = true;
            }
        }
        return refreshDue;
    }

    /**
     * Overwrites the file in app-private storage, then marks flagKey true in the given
     * preferences; on failure the flag is left unset.
     */
    public void writeFile(String data, String filename, String logTag, String flagKey,
                          SharedPreferences sharedPreferences) {
        try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
                context.openFileOutput(filename, Context.MODE_PRIVATE))) {
            outputStreamWriter.write(data);
            outputStreamWriter.close();

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(flagKey, true);
            editor.apply();
            Log.i(logTag, "!!!!!!!File written!!!!!!");
        } catch (Exception e) {
            IxvoRaImpl.logDebug(logTag, "File write failed = " + e);
        }
    }

    public long daysToMillis(String days) {
        // "7" gives 604,800,000; non-numeric text throws NumberFormatException to the caller.
        return TimeUnit.DAYS.toMillis(Long.parseLong(days));
    }

    public String millisToDays(long millis) {
        // Truncates toward zero: 129,600,000 ms, one and a half days, gives "1".
        return String.valueOf(TimeUnit.MILLISECONDS.toDays(millis));
    }

    /**
     * position is 1-based; out of range or null input gives null. Split limit 0 drops trailing
     * empty pieces, so "a,b,," with position 3 gives null.
     */
    public String splitAndGet(String inputString, int position, String regex) {
        String value;
        try {
            String[] splits = inputString.split(regex, 0);
            value = splits[position - 1];
        } catch (Exception e) {
            value = null;
        }
        return value;
    }

    public ApplicationInfo getAppInfo(String appName) {
        ApplicationInfo app = null;

        try {
            PackageManager pm = context.getPackageManager();
            // Returns null after logging when the package is not installed, since
            // getApplicationInfo throws NameNotFoundException.
            app = pm.getApplicationInfo(appName, PackageManager.GET_META_DATA);
        } catch (Exception e) {
            IxvoRaImpl.logDebug("IR-U", appName + " not available.\n" + e);
        }

        return app;
    }
}
