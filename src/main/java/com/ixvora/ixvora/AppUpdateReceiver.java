/*
 * Marks the app as updated when the installed version code is greater than the one last saved in
 * the IxvoRa preferences. It then saves the new version code so the next broadcast compares
 * against it.
 */
package com.ixvora.ixvora;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

public class AppUpdateReceiver extends BroadcastReceiver {
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("IR-AUR", "!!!");
        // Starts at 1, the same default used when reading the stored VER_CODE, so a failed lookup
        // never counts as an update.
        int verCode = 1;
        try {
            verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("IR-AUR", "Error1 = " + e);
        }
        // Example: stored 3 and installed 4 sets IsUpdated to true and VER_CODE to 4. Stored 4 and
        // installed 4 changes nothing.
        if (verCode > context.getSharedPreferences("IxvoRa", Context.MODE_PRIVATE).getInt("VER_CODE", 1)) {
            SharedPreferences.Editor ed = context.getSharedPreferences("IxvoRa", Context.MODE_PRIVATE).edit();
            ed.putBoolean("IsUpdated", true);
            ed.apply();

            ed = context.getSharedPreferences("IxvoRa", Context.MODE_PRIVATE).edit();
            ed.putInt("VER_CODE", verCode);
            ed.apply();
        }
    }
}
