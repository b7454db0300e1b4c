/*
 * Runs on its own thread, started by ReferrerManager, to fetch a referrer value for the account
 * and store it. It copies account values and timestamps into the manager's fields, then asks
 * AppUtils.checkRefreshDue whether a refresh is due since ir_ref_storedTime. If one is due, it
 * sends a GET request. On a success reply with a usable ir_ref it saves referrer, referrer_time,
 * ir_ref_storedTime and optionally referrer_code, which ReferralTracker later reads and expires.
 * It then calls the manager's listener.
 */
package com.ixvora.ixvora.network;

import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.ixvora.ixvora.util.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

class ReferrerFetcher implements Runnable {

    /**
     * run writes bid, bidEncoded, param, storedTime, currentTime and shouldFetch into this shared
     * object, so those fields hold the latest run's values.
     */
    final ReferrerManager mgr;

    ReferrerFetcher(ReferrerManager manager) {
        this.mgr = manager;
    }

    @Override
    public void run() {
        mgr.bid = mgr.prefs.getInt("bid", 0);
        mgr.bidEncoded = mgr.prefs.getString("bid_e", null);
        // When present, this bundle value is sent as the mobile query parameter.
        mgr.param = mgr.params.getString("param");
        mgr.storedTime = mgr.prefs.getLong("ir_ref_storedTime", 0);
        mgr.currentTime =  System.currentTimeMillis();
        AppUtils utils = new AppUtils(mgr.context);
        // refresh interval of two hours
        mgr.shouldFetch = utils.checkRefreshDue(mgr.context, mgr.currentTime, mgr.storedTime, 7200000L);
        JSONObject json = null;

        // Without an account id, its encoded form and a due refresh, run ends with no request and
        // no callback.
        if (mgr.bid != 0 && mgr.bidEncoded != null  && mgr.shouldFetch) {
            try {
                String authentication;
                String url = "campaign/mobile_app/tracking_ios";

                String query;

                final Uri.Builder builder = new Uri.Builder()
                        .scheme("https")
                        .authority("www.ref-r.com")
                        .path(url)
                        .appendQueryParameter("bid",mgr.bid+"")
                        .appendQueryParameter("bid_e", mgr.bidEncoded);

                if(mgr.param != null)
                    builder.appendQueryParameter("mobile", mgr.param);

                query = builder.build().toString();

                URL requestUrl = new URL(query);
                HttpURLConnection urlConnection = (HttpURLConnection)requestUrl.openConnection();
                urlConnection.setReadTimeout(10000 /* milliseconds */ );
                urlConnection.setConnectTimeout(15000 /* milliseconds */);
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoInput(true);

                InputStream inputStream = urlConnection.getInputStream();
                Reader reader = new InputStreamReader(inputStream, "UTF-8");

                int read;
                char[] buffer = new char[256];
                final StringBuilder out = new StringBuilder();
                while ((read = reader.read(buffer)) != -1) {
                    out.append(buffer, 0, read);
                }
                reader.close();

                // A body that is not JSON throws here and reaches the generic catch, so nothing is
                // stored.
                json = new JSONObject(out.toString());
                authentication = null;
                String irRef;
                try {
                    authentication = json.getString("Authentication");
                    // If "ir_ref" is missing, authentication is still set, so the branch below
                    // takes the log path. If "Authentication" is missing, authentication stays
                    // null and authentication.equals throws into the generic catch.
                    irRef = json.getString("ir_ref");
                } catch (Exception ex) {
                    irRef = null;
                }

                String irCode = null;
                if (json.has("ir_code")) {
                    irCode = json.getString("ir_code");
                }

                // ir_ref must be non-empty and must not be the literal text null, which a JSON
                // null can come back as through getString.
                if (authentication.equals("success")
                        && (irRef != null && !irRef.equals("") && !irRef.isEmpty() && !irRef.equals("null"))) {

                    long millis = System.currentTimeMillis();

                    SharedPreferences.Editor editor = mgr.prefs.edit();
                    editor.putString("referrer", irRef);
                    // ir_ref_storedTime restarts the refresh interval; referrer_time starts the
                    // period that ReferralTracker.clearExpiredReferrer checks.
                    editor.putLong("ir_ref_storedTime", System.currentTimeMillis());
                    editor.putLong("referrer_time", millis);
                    // A missing or empty ir_code keeps any earlier referrer_code.
                    if(irCode != null && !irCode.isEmpty()) {
                        editor.putString("referrer_code", irCode);
                    }
                    editor.apply();

                    Log.i("IR-TIA", "Successfully found value of IR-Ref.");
                    // apply updates the in-memory preferences at once, so the listener sees the
                    // new referrer. The call runs on this background thread.
                    mgr.listener.requestThankYouMessage();
                } else {
                    Log.d(getClass().getName(), "IxvoRa Response : " + authentication);
                }
            }
            catch(IOException e) {
                // Network and read failures log as warnings and other failures as errors. Either
                // way nothing is stored and the listener is not called.
                Log.w(ReferrerManager.LOG_TAG, "Error1 = " + e);
            }
            catch (Exception e) {
                Log.e(ReferrerManager.LOG_TAG, "Error2 = " + e);
            }
        }
    }
}
