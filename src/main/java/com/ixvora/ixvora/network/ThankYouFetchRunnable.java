/*
 * Runs on a plain thread started by ThankYouMessageLoader.load. It first reads the business id,
 * its encoded form and the stored referrer from the loader's preferences into the loader's own
 * fields. It then GETs the thankyouMsg endpoint and, on "success" with a non-empty message, saves
 * that message under "thankYouMessage".
 */
package com.ixvora.ixvora.network;

import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ixvora.ixvora.IxvoRaImpl;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

class ThankYouFetchRunnable implements Runnable {
    final ThankYouMessageLoader owner;

    ThankYouFetchRunnable(ThankYouMessageLoader loader) {
        this.owner = loader;
    }

    @Override
    public void run() {
        Log.d("ThMsgAsync", "IR!!!!!!");
        owner.bid = owner.prefs.getInt("bid",0);
        owner.bidEncoded =owner.prefs.getString("bid_e",null);
        owner.referrer =owner.prefs.getString("referrer",null);
        // If no business id, encoded id or referrer has been stored yet, no request is made.
        if(owner.bid==0 || owner.bidEncoded==null || owner.referrer==null){
            return;
        }
        JSONObject result = null;
        try {
            // Query is bid, bid_e and referrer, e.g. bid=5&bid_e=<enc>&referrer=<stored referrer>.
            Uri.Builder uriBuilder = new Uri.Builder()
                    .scheme("https")
                    .authority("www.ref-r.com")
                    .path("campaign/mobile_app/thankyouMsg")
                    .appendQueryParameter("bid",owner.bid + "")
                    .appendQueryParameter("bid_e", owner.bidEncoded)
                    .appendQueryParameter("referrer",owner.referrer);
            String url = uriBuilder.build().toString();
            URL mUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) mUrl.openConnection();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            InputStream in = connection.getInputStream();
            Reader reader = new InputStreamReader(in, "UTF-8");
            StringBuilder sb = new StringBuilder();
            char[] buff = new char[256];

            for (int i = reader.read(buff); i != -1; i = reader.read(buff))
            {
                sb.append(buff, 0, i);
            }
            reader.close();
            result = new JSONObject(sb.toString());

            String authentication = result.getString("Authentication");
            // Assigned before the success check, so the loader's field holds the reply's message
            // even when authentication fails.
            owner.thankYouMessage = result.getString("message");
            // TextUtils.isEmpty treats both null and "" as empty, so neither one is saved.
            if (authentication.equals("success") && !TextUtils.isEmpty(owner.thankYouMessage)) {
                SharedPreferences.Editor editor = owner.prefs.edit();
                editor.putString("thankYouMessage", owner.thankYouMessage);
                editor.apply();
            } else
            {
                Log.d("IR-TYMA", "IxvoRa Response : " + authentication);
            }
        } catch (Exception e) {
            IxvoRaImpl.logDebug("IR-TYMA","Error = " + e);
        }
    }
}
