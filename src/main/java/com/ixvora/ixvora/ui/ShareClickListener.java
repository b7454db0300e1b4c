/*
 * Opens the system share chooser with a plain-text message built from the screen's referral link
 * and share text, plus its share subject.
 */
package com.ixvora.ixvora.ui;

import android.content.Intent;
import android.view.View;

class ShareClickListener implements View.OnClickListener {
    final ShareScreen screen;

    ShareClickListener(ShareScreen shareScreen) {
        screen = shareScreen;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // A link "L" and text "T" give "L T"; a null field is appended as "null".
        String fullText = (new StringBuilder()).append(screen.referralLink).append(" ").append(screen.popupShareText).toString();
        intent.putExtra(Intent.EXTRA_SUBJECT, screen.shareSubject);
        intent.putExtra(Intent.EXTRA_TEXT, fullText);
        screen.startActivity(Intent.createChooser(intent, "Share via"));
    }
}
