package com.ixvora.ixvora.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

/**
 * Asks for READ_CONTACTS with request code 1, which the activity's permission callback receives.
 */
class ContactsPermissionListener implements DialogInterface.OnClickListener {
    final InviteShareActivity activity;

    ContactsPermissionListener(InviteShareActivity inviteShareActivity) {
        this.activity = inviteShareActivity;
    }

    @Override
    @TargetApi(16)
    public void onClick(DialogInterface dialogInterface, int i) {
        ActivityCompat.requestPermissions((Activity) this.activity.appContext, new String[]{"android.permission.READ_CONTACTS"}, 1);
    }
}
