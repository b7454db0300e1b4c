/*
 * Fetches the user's details from the referral service using identifiers stored in the "IxvoRa"
 * preferences. The GET reply is read whole as UTF-8 and parsed as JSON. On success it saves the
 * returned contact fields and the raw reply locally, then hands the reply to the screen on the
 * main thread. A rejected reply re-enables the SDK and closes the screen.
 */
package com.ixvora.ixvora.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import com.ixvora.ixvora.IxvoRaImpl;

class UserDetailsLoader extends AsyncTaskLoader<JSONObject> {
    final ShareScreen screen;

    UserDetailsLoader(ShareScreen shareScreen, Context context) {
        super(context);
        screen = shareScreen;
    }

    @Override
    protected void onStartLoading() {
        // Loading starts on every start request with no cached result, since loadInBackground
        // always returns null.
        forceLoad();
    }

    @Override
    public JSONObject loadInBackground() {
        // All values come from the preferences file shared with the rest of the SDK.
        SharedPreferences prefs = screen.getSharedPreferences("IxvoRa", Context.MODE_PRIVATE);
        // A missing bid reads as 0 and is still sent as "0".
        int bid = prefs.getInt("bid", 0);
        String encryptedId = prefs.getString("bid_e", null);
        String deviceId = prefs.getString("android_id", null);
        String email = prefs.getString("email", "");
        String firstName = prefs.getString("fname", "");
        String mobile = prefs.getString("mobile", "");
        String customValue = prefs.getString("customValues", "");

        try {
            Uri.Builder builder = new Uri.Builder()
                    .scheme("https")
                    .authority("www.ref-r.com")
                    .path("campaign/mobile_app/userDetails")
                    .appendQueryParameter("bid", String.valueOf(bid))
                    .appendQueryParameter("bid_e", encryptedId)
                    .appendQueryParameter("email", email)
                    .appendQueryParameter("mobile", mobile)
                    .appendQueryParameter("fname", firstName)
                    .appendQueryParameter("customValue", customValue)
                    .appendQueryParameter("subscriptionID", screen.subscriptionId);

            // Campaign ID 0 means none is set, so the parameter is left out.
            if (ShareScreen.campaignId != 0) {
                builder.appendQueryParameter("campaignID", String.valueOf(ShareScreen.campaignId));
            }
            // The device ID is sent only if one was stored earlier.
            if (deviceId != null) {
                builder.appendQueryParameter("android_id", deviceId);
            }

            String urlString = builder.build().toString();
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Read timeout 10 s, connect timeout 15 s; a timeout surfaces as an IOException and
            // ends in the warning branch.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);

            InputStream is = conn.getInputStream();
            Reader reader = new InputStreamReader(is, "UTF-8");
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[256];
            int n;
            // Reads 256 characters at a time until the end of the stream to collect the whole
            // body.
            while ((n = reader.read(buf)) != -1) {
                sb.append(buf, 0, n);
            }
            reader.close();

            JSONObject json = new JSONObject(sb.toString());
            // A reply without "Authentication" or "userID" throws a JSONException, which the
            // general catch logs.
            String auth = json.getString("Authentication");
            int userId = json.getInt("userID");
            // Both a "success" flag and a non-zero user ID are needed; if either fails, the else
            // branch runs.
            if (auth.equals("success") && userId != 0) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("email", json.getString("email"));
                editor.putString("fname", json.getString("fname"));
                editor.putString("mobile", json.getString("mobile"));
                editor.apply();
                // For bid 42 the reply is saved to "ir_user_42.txt".
                String filename = "ir_user_" + bid + ".txt";
                String content = String.valueOf(json);
                screen.appUtils.writeFile(content, filename, "IR-SS", "UserFileWritten", prefs);
                // Cleared before the post, so it is already false when the main-thread runnable
                // runs.
                screen.dismissDialog = false;
                // Views may only be touched on the main thread, so the details are applied through
                // its looper.
                Handler handler = new Handler(screen.getMainLooper());
                handler.post(new UserDetailsRunnable(this, json));
            } else {
                IxvoRaImpl.logDebug("INShrScrn", "Improper response from user details");
                IxvoRaImpl.sdkEnabled = true;
                screen.finish();
            }
        } catch (IOException e) {
            Log.w(ShareScreen.TAG, "Error6 = " + e);
        } catch (Exception e) {
            Log.e(ShareScreen.TAG, "Error7 = " + e);
        }
        // The result is never returned through the loader; success is delivered only by the posted
        // runnable.
        return null;
    }
}
