/*
 * Takes a bitmap delivered through BitmapCallback, wraps it in a BitmapDrawable and sets it as the
 * background of the LinearLayout passed in at construction.
 */
package com.ixvora.ixvora.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.LinearLayout;

import com.ixvora.ixvora.IRInterfaces.BitmapCallback;

class ActionBarBackgroundCallback implements BitmapCallback {
    final ActionBarView parent;
    final LinearLayout layout;

    ActionBarBackgroundCallback(ActionBarView owner, LinearLayout container) {
        this.parent = owner;
        this.layout = container;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        layout.setBackgroundDrawable(new BitmapDrawable(bitmap));
    }
}
