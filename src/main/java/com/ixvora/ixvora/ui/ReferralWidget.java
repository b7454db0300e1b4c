/*
 * Shows a referral campaign's terms or how-it-works HTML in a dialog. loadWidget starts a
 * background WidgetCampaignLoader, which fills campaignId, currentCampaign, tnc and howItWorks.
 * That loader then calls showHtmlDialog, which posts a WebViewDialog to the main thread.
 */
package com.ixvora.ixvora.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.Toast;

import com.ixvora.ixvora.IxvoRaImpl;

import org.json.JSONObject;

public class ReferralWidget {
    Context context;
    int campaignId;
    /**
     * Static, so the campaign found last is shared by every instance.
     */
    static JSONObject currentCampaign;
    String tnc = "";
    String howItWorks = "";


    public ReferralWidget(Context context) {
        this.context = context;
    }

    /**
     * Without a network connection only a toast is shown and no loader thread starts.
     */
    public void loadWidget(String type, int campaignId) {
        if (IxvoRaImpl.getInstance(this.context).isNetworkAvailable()) {
            Thread widgetCampaignLoader = new Thread(new WidgetCampaignLoader(this, campaignId, type));
            widgetCampaignLoader.start();
        } else {
            Toast.makeText(this.context, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    void showHtmlDialog(final String html) {
        // The loader calls this from its background thread, so the dialog is posted to the
        // context's main looper.
        new Handler(this.context.getMainLooper()).post(new WebViewDialog(ReferralWidget.this, html));
    }

    SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("IxvoRa", Context.MODE_PRIVATE);
    }
}
