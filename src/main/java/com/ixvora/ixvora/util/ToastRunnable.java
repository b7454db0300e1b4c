/*
 * Shows the message as a long toast through the owning ResourceHelper's context; showToast posts
 * it to the main looper.
 */
package com.ixvora.ixvora.util;

import android.widget.Toast;

class ToastRunnable implements Runnable {
    final ResourceHelper owner;
    final String message;
    ToastRunnable(ResourceHelper resourceHelper, String message) {
        owner = resourceHelper;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(owner.context, message,
                Toast.LENGTH_LONG).show();
    }
}
