/*
 * Starts the SDK when the process comes up in the foreground. It fetches the install referrer
 * unless one is already stored, registers activity lifecycle callbacks, and then runs the SDK's
 * first-call flags, init and parameter-event steps in that order. Each created activity's launch
 * intent data is passed to the SDK's deep-link handler. register is static, so an app with its own
 * Application class can call it from that class's onCreate.
 */
package com.ixvora.ixvora;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

public class IxvoRaApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "IRA";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate()!!!");
        register(this);
    }

    /**
     * Does nothing when the app is judged to be in the background, so that start skips referrer
     * fetching, SDK setup and deep-link registration.
     */
    public static void register(Application selfApp) {
        if (!isAppInBackground(selfApp.getApplicationContext())) {
            // Referrer errors are caught here so the SDK setup below still runs.
            try {
                InstallReferrerTracker referrerTracker = InstallReferrerTracker.create(selfApp.getApplicationContext());
                if (!referrerTracker.hasStoredReferrer()) {
                    referrerTracker.connect();
                }
            } catch (Exception e) {
                Log.e(TAG, "Error1 = " + e);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // The new IxvoRaApplication serves only as the callback object; selfApp remains
                // the application that receives the callbacks.
                selfApp.registerActivityLifecycleCallbacks(new IxvoRaApplication());
            }
            IxvoRaImpl.getInstance(selfApp).saveFirstCallFlags();
            IxvoRaImpl.getInstance(selfApp).initSdk();
            IxvoRaImpl.getInstance(selfApp).sendParamEvent(null);
        }
    }

    @Override
    public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
        // getData returns null when the launching intent has no URI, and that null is passed on to
        // handleDeepLink unchanged.
        final Uri uri = activity.getIntent().getData();
        IxvoRaImpl.getInstance(activity).handleDeepLink(uri);
    }

    /**
     * Above KitKat Watch it looks for a foreground process whose package list includes this
     * package; older versions compare the top activity of the most recent task. Starts as true, so
     * a null or empty result counts as background.
     */
    private static boolean isAppInBackground(Context context) {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
            if (runningProcesses != null) {
                for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String activeProcess : processInfo.pkgList) {
                            if (activeProcess.equals(context.getPackageName())) {
                                isInBackground = false;
                            }
                        }
                    }
                }
            }
        } else {
            List<ActivityManager.RunningTaskInfo> task = am.getRunningTasks(1);
            if (task != null && task.size() > 0) {
                if (task.get(0).topActivity.getPackageName().equals(context.getPackageName()))
                    isInBackground = false;
            }
        }
        return isInBackground;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
