/*
 * Dialog button handler that asks the system for contacts read permission with request code 1, so
 * the answer returns to the activity's permission-result callback under that code.
 */
package com.ixvora.ixvora.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;

import androidx.core.app.ActivityCompat;

class ContactsPermissionListener implements DialogInterface.OnClickListener {
    final InviteShareActivity activity;

    ContactsPermissionListener(InviteShareActivity inviteShareActivity) {
        this.activity = inviteShareActivity;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onClick(DialogInterface dialogInterface, int i) {
        // appContext must be an Activity instance, otherwise the cast throws.
        ActivityCompat.requestPermissions((Activity) this.activity.appContext, new String[]{Manifest.permission.READ_CONTACTS}, 1);
    }
}
