/*
 * Fetches the user's details on a background thread, building the query from the "IxvoRa" shared
 * preferences plus the activity's subscription ID and the static campaign ID. If the response
 * reports success with a nonzero user ID, it saves email, name and mobile back to preferences and
 * has the activity write the raw response to a file keyed by bid. It then posts the JSON to the
 * main thread through JsonResultDelivery. The loader's own result is always null, so data reaches
 * the activity only through that posted callback.
 */
package com.ixvora.ixvora.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import com.ixvora.ixvora.IxvoRaImpl;

class InviteUserDetailsLoader extends AsyncTaskLoader<JSONObject> {
    final InviteShareActivity manager;

    InviteUserDetailsLoader(InviteShareActivity activity, Context ctx) {
        super(ctx);
        manager = activity;
    }

    @Override
    protected void onStartLoading() {
        // forceLoad runs loadInBackground on every start, since there is no cached result to
        // deliver.
        forceLoad();
    }

    @Override
    public JSONObject loadInBackground() {
        SharedPreferences prefs = IxvoRaImpl.getActivity().getSharedPreferences("IxvoRa", Context.MODE_PRIVATE);
        int bid = prefs.getInt("bid", 0);
        String bid_e = prefs.getString("bid_e", null);
        String deviceID = prefs.getString("android_id", null);
        String email = prefs.getString("email", "");
        String fname = prefs.getString("fname", "");
        String mobile = prefs.getString("mobile", "");
        String customValue = prefs.getString("customValues", "");
        HttpURLConnection con = null;
        InputStream is = null;

        try {
            Uri.Builder uriBuilder = new Uri.Builder().scheme("https").authority("www.campaign-host.example").path("campaign/mobile_app/userDetails")
                    .appendQueryParameter("bid", bid + "")
                    .appendQueryParameter("bid_e", bid_e)
                    .appendQueryParameter("email", email)
                    .appendQueryParameter("mobile", mobile)
                    .appendQueryParameter("fname", fname)
                    .appendQueryParameter("customValue", customValue)
                    .appendQueryParameter("subscriptionID", manager.subscriptionId);
            // A campaign ID of 0 leaves the parameter out, and a missing android_id is left out
            // the same way below.
            if (InviteShareActivity.campaignId != 0) {
                uriBuilder.appendQueryParameter("campaignID", InviteShareActivity.campaignId + "");
            }
            if (deviceID != null) {
                uriBuilder.appendQueryParameter("android_id", deviceID);
            }
            Uri builtUri = uriBuilder.build();
            URL url = new URL(builtUri.toString());

            con = (HttpURLConnection) url.openConnection();
            // The read timeout is 10 s and the connect timeout 15 s; if either expires, the
            // exception lands in the catch below.
            con.setReadTimeout(10000);
            con.setConnectTimeout(15000);
            con.setRequestMethod("GET");
            con.setDoInput(true);
            is = con.getInputStream(); // InputStream representation of the Response.
            Reader reader = new InputStreamReader(is, "UTF-8");
            char[] buffer = new char[256];
            StringBuilder sb = new StringBuilder();
            int read = 0;
            // Reads the body in 256-char chunks until end of stream, appending only the count
            // actually read.
            while ((read = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, read);
            }
            reader.close();
            JSONObject response = new JSONObject(sb.toString());
            // getString and getInt throw if the key is missing, which aborts the load before
            // anything is saved.
            String Authentication = response.getString("Authentication");
            int userID = response.getInt("userID");
            if (Authentication.equals("success")) {
                if (userID != 0) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("email", response.getString("email"));
                    editor.putString("fname", response.getString("fname"));
                    editor.putString("mobile", response.getString("mobile"));
                    editor.apply();
                    manager.writeUserFile(String.valueOf(response), String.valueOf(bid));

                    // Posting to the main looper makes parseUserDetails run on the UI thread
                    // instead of this worker.
                    Handler jsonCallback = new Handler(IxvoRaImpl.getActivity().getMainLooper());
                    jsonCallback.post(new JsonResultDelivery(this, response));
                }
            }
        }
        catch(Exception e){
            // Any network, parse or missing-key failure is only logged, and the loader still
            // returns null.
            Log.e(InviteShareActivity.TAG,"Error5 = " + e);
        }
        return null;
    }


}
