/*
 * Receives the close icon fetched by BitmapLoader and sets it as the image of the parent
 * ActionBarView's closeImageButton.
 */
package com.ixvora.ixvora.ui;

import android.graphics.Bitmap;

import com.ixvora.ixvora.IRInterfaces.BitmapCallback;

class CloseImageBitmapListener implements BitmapCallback {
    final ActionBarView parent;

    CloseImageBitmapListener(ActionBarView actionBarView) {
        this.parent = actionBarView;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        parent.closeImageButton.setImageBitmap(bitmap);
    }
}
