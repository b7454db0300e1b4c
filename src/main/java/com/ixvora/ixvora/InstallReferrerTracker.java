/*
 * Reads the install referrer once from the Play install referrer service and keeps it in
 * preferences. connect builds a client whose listener calls fetchReferrerDetails on success. That
 * method reads the details, ends the connection and passes the details to storeReferrerData.
 * storeReferrerData saves them as a JSON string and, when the decoded referrer query has an ir_ref
 * value, stores it as "referrer" and asks the SDK to track a pending install. hasStoredReferrer
 * inspects that saved JSON so callers can skip connecting again. create must run first, because it
 * sets the static context every other method uses.
 */
package com.ixvora.ixvora;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.ReferrerDetails;
import com.ixvora.ixvora.helpers.PrefsManager;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

public class InstallReferrerTracker {

    /**
     * Shared by all instances and replaced on each create call; connect, storeReferrerData and
     * getStoredReferrer all read it.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    /**
     * Set by connect and read by fetchReferrerDetails; stays null if connect never ran or building
     * the client threw.
     */
    private InstallReferrerClient referrerClient;

    public static InstallReferrerTracker create(Context context) {
        appContext = context;
        return new InstallReferrerTracker();
    }

    /**
     * Connect to install referrer data provider and fetch install referrer
     */
    void connect() {
        Log.i("IR-FIR", "Connecting to PlayStore...");
        // A failure while building or starting the client is only logged, leaving no connection
        // and no listener callback.
        try {
            referrerClient = InstallReferrerClient.newBuilder(appContext).build();
            referrerClient.startConnection(new InstallReferrerListener(this));
        } catch (Exception e) {
            IxvoRaImpl.logDebug("IR-FIR", "Error1 = "+e);
        }
    }

    /**
     * Fetch install Referrer from the data provided by ReferrerClient
     */
    final void fetchReferrerDetails() {
        Log.d("IR-FIR", "IN getReferrerDetails!!");
        try {
            // A null client means connect did not get as far as building one.
            if (referrerClient != null) {
                ReferrerDetails response = referrerClient.getInstallReferrer();
                if (response != null) {
                    // Referrer data
                    final String referrerUrl = response.getInstallReferrer();
                    // Referrer client click timestamp in seconds
                    final long referrerClickTime = response.getReferrerClickTimestampSeconds();
                    // App install begin timestamp in seconds
                    final long appInstallTime = response.getInstallBeginTimestampSeconds();
                    // Instant App launched after Install Referrer data retrieved
                    final boolean instantExpLaunched = response.getGooglePlayInstantParam();

                    final String referrerDetails = "**********ReferrerInfo Details**********" +
                            "\nReferrerUrl => " + referrerUrl +
                            "\nReferrerClickTime => " + referrerClickTime +
                            "\nAppInstallTime => " + appInstallTime +
                            "\nInstantExperienceLaunched => " + instantExpLaunched;
                    Log.i("IR-FIR", "Referrer Details = " + referrerDetails);

                    storeReferrerData(referrerUrl, referrerClickTime, appInstallTime, instantExpLaunched);
                } else {
                    Log.i("IR-FIR", "No Referrer Found!!");
                }
            } else {
                Log.i("IR-FIR", "Found instance of InstallReferrerClient NULL.");
            }
        } catch (Exception e) {
            IxvoRaImpl.logDebug("IR-FIR", "Error2 = "+e);
        } finally {
            // Runs after every attempt, whether it succeeded or failed, so any later read needs
            // another connect.
            if (referrerClient != null) {
                referrerClient.endConnection();
            }
        }
    }

    /**
     * Save Install Referrer data in Shared Preference
     *
     * @param referrerUrl       Referrer data
     * @param referrerClickTime Referrer client click timestamp in seconds
     * @param appInstallTime    App install begin timestamp in seconds
     * @param instantExpLaunched Instant App launched after Install Referrer data retrieved
     */
    private void storeReferrerData(String referrerUrl, long referrerClickTime, long appInstallTime, boolean instantExpLaunched) {
        Log.d("IR-FIR", "IN parseReferrerData!!");
        PrefsManager prefs = new PrefsManager(appContext);
        try {
            // The JSON save has its own try, so the ir_ref extraction below still runs even if
            // saving the details fails.
            JSONObject json = new JSONObject();
            json.put("nv_ref_url", referrerUrl);
            json.put("nv_ref_click_time", referrerClickTime);
            json.put("nv_app_install_time", appInstallTime);
            json.put("nv_instant_exp_launch", instantExpLaunched);
            prefs.putString("nv_install_ref_detail", json.toString());
        } catch (Exception e) {
            IxvoRaImpl.logDebug("IR-FIR", "Error3 = "+e);
        }
        try {
            // Example: a referrer of utm_source%3Dx%26ir_ref%3DABC decodes to
            // utm_source=x&ir_ref=ABC, which gives the map {utm_source=x, ir_ref=ABC}, so "ABC" is
            // stored.
            HashMap<String, String> referrerMap = parseQuery(URLDecoder.decode(referrerUrl, "UTF-8"));
            if(referrerMap.get("ir_ref") != null) {
                IxvoRaImpl.logDebug("ir-ref","1");
                prefs.putString("referrer", referrerMap.get("ir_ref"));
                // Called only after the referrer has been written, so the install tracking can
                // read it from preferences.
                IxvoRaImpl.getInstance(appContext).trackInstallIfPending();
            }
        } catch (Exception e) {
            IxvoRaImpl.logDebug("IR-FIR", "Error4 = "+e);
        }
    }

    /**
     * Get Installed Referrer Details from Preference
     *
     * @return Installed Referrer Details
     */
    private String getStoredReferrer() {
        // Returns null when the context is missing, the key is absent, the stored value is null or
        // empty, or reading throws.
        String nvReferrerValue = null;
        if(appContext != null) {
            try {
                PrefsManager prefs = new PrefsManager(appContext);
                if (prefs.getPreferences().contains("nv_install_ref_detail")) {
                    nvReferrerValue = prefs.getPreferences().getString("nv_install_ref_detail", null);
                    if(nvReferrerValue == null || nvReferrerValue.isEmpty()) {
                        Log.i("IR-FIR", "Error5 = Stored Referrer Data is NULL/Empty in Preference.");
                        nvReferrerValue = null;
                    }
                } else {
                    Log.i("IR-FIR", "Error6 = No Referrer Data available in Preference.");
                }
            } catch (Exception e) {
                IxvoRaImpl.logDebug("IR-FIR", "Error7 = "+e);
            }
        } else {
            IxvoRaImpl.logDebug("IR-FIR", "Error8 = Context found NULL.");
        }
        return nvReferrerValue;
    }

    /**
     * Checks whether the app has already install referrer stored
     *
     * @return true if already saved else false
     */
    boolean hasStoredReferrer() {
        // Returns true only when the stored JSON parses, has at least one key and has a non-empty
        // nv_ref_url. A parse error or a missing nv_ref_url throws into the catch and yields
        // false.
        boolean hasStoredReferrer = false;
        try {
            String jsonString = getStoredReferrer();
            if (jsonString != null && !jsonString.isEmpty()) {
                JSONObject jsonObject = new JSONObject(jsonString);
                if (jsonObject.length() > 0) {
                    String nvReferrerUrl = jsonObject.getString("nv_ref_url");
                    if (!nvReferrerUrl.isEmpty()) {
                        hasStoredReferrer = true;
                    } else {
                        Log.i("IR-FIR", "Error9 = Found Referrer URL Empty in Preference.");
                    }
                } else {
                    Log.i("IR-FIR", "Error10 = NO Referrer data in JSON in Preference.");
                }
            } else {
                Log.i("IR-FIR", "Error13 = NO Referrer data in JSON in Preference.");
            }
        } catch (Exception e) {
            IxvoRaImpl.logDebug("IR-FIR", "Error11 = "+e);
        }
        return hasStoredReferrer;
    }

    /**
     * Parse query URL
     *
     * @param url Referrer URL
     * @return HashMap of the query parameters
     */
    private HashMap<String, String> parseQuery(String url) {
        // Splits on & and then on =, keeping only the text after the first = as the value. For
        // example, "a=1&b&c=x=y" gives {a=1, b="", c=x}. A repeated key replaces the earlier one.
        // The map is created before any parsing, so a failure returns the entries gathered so far
        // rather than null.
        HashMap<String, String> referrerMap = null;
        try {
            referrerMap = new HashMap<>();
            String[] queryParams = url.split("&");
            for (String queryParam : queryParams) {
                String[] values = queryParam.split("=");
                String key = values[0];
                String value = values.length > 1 ? values[1] : "";
                referrerMap.put(key, value);
            }
        } catch (Exception e) {
            IxvoRaImpl.logDebug("IR-FIR", "Error12 = "+e);
        }
        return referrerMap;
    }

}
