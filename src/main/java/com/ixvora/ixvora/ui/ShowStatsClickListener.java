/*
 * When the view is clicked, loads the "referral_stats" JSON from the "IxvoRa" private preferences,
 * takes the entry keyed by ShareScreen.campaignId and stores it in the screen's referralStats,
 * then renders that field as HTML in a WebView inside an AlertDialog with a Close button. The
 * screen is reached through the owner task's own owner, and the dialog is shown even when no
 * stored stats were found, using whatever referralStats already held.
 */
package com.ixvora.ixvora.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

class ShowStatsClickListener implements View.OnClickListener {
    final ShareScreenSetupTask owner;

    ShowStatsClickListener(ShareScreenSetupTask shareScreenSetupTask) {
        owner = shareScreenSetupTask;
    }

    @Override
    public void onClick(View v) {
        try {
            SharedPreferences sharedPreferences = owner.owner.screen.
                    getSharedPreferences("IxvoRa",
                            Context.MODE_PRIVATE);

            String refStats = sharedPreferences.getString("referral_stats",
                    null);

            if (refStats != null) {
                JSONObject refStatsJson = new JSONObject(refStats);
                // org.json getString throws JSONException when the campaign key is absent, so the
                // catch below skips the assignment and the earlier referralStats is displayed.
                refStats = refStatsJson.getString(String.valueOf(ShareScreen.campaignId));

                if (refStats != null) {
                    owner.owner.screen.referralStats = refStats;
                }
            }
        } catch (JSONException e) {
            Log.e(ShareScreen.TAG, "Error4 = " + e);
        }

        RelativeLayout layout = new RelativeLayout(owner.owner.screen.context);

        RelativeLayout.LayoutParams l1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Centers the WebView vertically in the layout while letting it span the full width.
        l1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        WebView w = new WebView(owner.owner.screen);
        w.loadDataWithBaseURL(null, owner.owner.screen.referralStats,
                "text/html", "UTF-8", null);

        w.setVerticalScrollBarEnabled(false);
        w.setHorizontalScrollBarEnabled(false);

        layout.addView(w, l1);

        // The dialog and WebView use owner.owner.screen as their context, so it must be an activity
        // able to show a dialog.
        new AlertDialog.Builder(owner.owner.screen)
                .setView(layout)
                .setPositiveButton("Close", new DialogDismissListener(this))
                .create()
                .show();
    }
}
