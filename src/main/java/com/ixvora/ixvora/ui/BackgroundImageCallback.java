/*
 * Receives a loaded bitmap and shows it as the login screen's background by wrapping it in a
 * BitmapDrawable and setting that on the login's root layout.
 */
package com.ixvora.ixvora.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.ixvora.ixvora.IRInterfaces.BitmapCallback;

class BackgroundImageCallback implements BitmapCallback {
    final CampaignLogin login;

    BackgroundImageCallback(CampaignLogin campaignLogin) {
        this.login = campaignLogin;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        this.login.rootLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
    }
}
