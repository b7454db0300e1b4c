package com.ixvora.ixvora.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.ixvora.ixvora.IxvoRaImpl;
import com.ixvora.ixvora.util.AppUtils;


import org.json.JSONObject;

/**
 * Fetches the brand's widget settings (campaigns and widget rules) on a background thread and
 * caches them in "ir_widget_<bid>.txt", which sets WidgetFileWritten for the readers that wait on
 * it. A refused or failed request leaves the file and the flag as they were.
 */
public class WidgetRequest {
    private SharedPreferences prefs;
    private Context context;

    public WidgetRequest(SharedPreferences prefs, Context context) {
        this.prefs = prefs;
        this.context = context;
    }

    /**
     * Returns at once with no callback; the result shows only through the cache file and its flag.
     */
    public void fetch() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                requestWidgetSettings();
            }
        }).start();
    }

    private void requestWidgetSettings() {
        int bid = prefs.getInt("bid", 0);
        String bidEncoded = prefs.getString("bid_e", null);
        // Without both the brand id and its encoded form, no request is made and nothing is
        // cached.
        if (bid == 0 || bidEncoded == null) {
            return;
        }
        try {
            Uri.Builder uriBuilder = new Uri.Builder()
                    .scheme("https")
                    .authority("www.ref-r.com")
                    .path("campaign/mobile_app/widgetSettings")
                    .appendQueryParameter("bid", bid + "")
                    .appendQueryParameter("bid_e", bidEncoded);
            JSONObject result = ApiRequest.getJson(uriBuilder);
            // A missing Authentication key throws into the catch, so nothing is written.
            if (result.getString("Authentication").equals("success")) {
                new AppUtils(context).writeFile(result.toString(), "ir_widget_" + bid + ".txt", "IR-WR", "WidgetFileWritten", prefs);
            } else {
                // A refusal keeps the earlier cache, so readers go on using the previous settings.
                Log.d("IR-WR", "IxvoRa Response : " + result);
            }
        } catch (Exception e) {
            IxvoRaImpl.logDebug("IR-WR", "Error1 = " + e);
        }
    }
}
