/*
 * Registers or looks up the user with a blocking GET to the user-details endpoint. The query is
 * built from the stored brand ids and the caller's params. A reply counts as a user only when
 * Authentication is "success" and userID is nonzero; then email, name and mobile are saved, the
 * whole reply is cached and the singleton's user id is updated. The ShareData flag picks the
 * receiver: if it is set, the flag and userDetailsPending are cleared and the raw user, or null,
 * goes to sharingDetails; otherwise the userDetails listener gets a small success object or null.
 */
package com.ixvora.ixvora.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.ixvora.ixvora.IxvoRaImpl;
import com.ixvora.ixvora.util.AppUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the user's details to the server on the calling thread (its callers already run off the
 * main thread). A registered user is stored and cached in "ir_user_<bid>.txt", and the outcome
 * goes back on the path that asked: the share-data request (the "ShareData" flag) to
 * getSharingDetails' listener, otherwise to the userDetails listener.
 */
public class ApiRequest {
    private Context context;
    private Bundle params;
    private SharedPreferences prefs;
    private JSONObject campaign;

    public ApiRequest(Context context, Bundle params, SharedPreferences prefs, JSONObject campaign) {
        this.context = context;
        this.params = params;
        this.prefs = prefs;
        this.campaign = campaign;
    }

    public void execute() {
        // Both brand ids come from preferences, so they must be stored before this runs; a missing
        // bid is sent as "0".
        int bid = prefs.getInt("bid", 0);
        int campaignId = params.getInt("campaignID");
        JSONObject user = null;
        try {
            Uri.Builder uriBuilder = new Uri.Builder()
                    .scheme("https")
                    .authority("www.ref-r.com")
                    .path("campaign/mobile_app/userDetails")
                    .appendQueryParameter("bid", bid + "")
                    .appendQueryParameter("bid_e", prefs.getString("bid_e", null))
                    .appendQueryParameter("email", params.getString("email", ""))
                    .appendQueryParameter("mobile", params.getString("mobile", ""))
                    .appendQueryParameter("fname", params.getString("fname", ""))
                    .appendQueryParameter("customValue", params.getString("customValue", ""))
                    .appendQueryParameter("subscriptionID", params.getString("subscriptionID", ""));
            // params.getInt gives 0 when campaignID is absent, and 0 means the parameter is left
            // out rather than sent as "0".
            if (campaignId != 0) {
                uriBuilder.appendQueryParameter("campaignID", campaignId + "");
            }
            String deviceID = prefs.getString("android_id", null);
            if (deviceID != null) {
                uriBuilder.appendQueryParameter("android_id", deviceID);
            }
            JSONObject response = getJson(uriBuilder);
            // getInt and getString throw when a key is missing or cannot be converted. A reply
            // without userID, Authentication, email, fname or mobile therefore ends in the catch
            // with user still null.
            int userID = response.getInt("userID");
            if (response.getString("Authentication").equals("success") && userID != 0) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("email", response.getString("email"));
                editor.putString("fname", response.getString("fname"));
                editor.putString("mobile", response.getString("mobile"));
                editor.apply();
                // The cache file is keyed by brand, so bid 4107 writes "ir_user_4107.txt".
                new AppUtils(context).writeFile(response.toString(), "ir_user_" + bid + ".txt", "IR-AR", "UserFileWritten", prefs);
                IxvoRaImpl.getInstance(context).setUserId(userID);
                user = response;
            }
        } catch (Exception e) {
            IxvoRaImpl.logDebug("IR-AR", "Error1 = " + e);
        }

        // The flag is cleared before the share path runs, so the next request without the flag
        // goes to the userDetails listener again.
        if (prefs.getBoolean("ShareData", false)) {
            prefs.edit().putBoolean("ShareData", false).apply();
            IxvoRaImpl.userDetailsPending = false;
            IxvoRaImpl.sharingDetails.processResponse(user, campaignId, campaign);
        } else {
            // The listener never sees the server's reply itself: a registered user yields
            // {"Authentication":"success","hitApi":true}, and any other outcome yields null.
            JSONObject result = null;
            if (user != null) {
                result = new JSONObject();
                try {
                    result.put("Authentication", "success");
                    result.put("hitApi", true);
                } catch (JSONException e) {
                    IxvoRaImpl.logDebug("IR-AR", "Error2 = " + e);
                }
            }
            // A null result reaches the listener as "Data not found" (ErrorType 2).
            IxvoRaImpl.getInstance(context).postUserDetailsResult(result);
        }
    }

    /**
     * GETs the URL with the SDK's timeouts and reads the whole answer as one JSON object; shared
     * by this class and WidgetRequest.
     */
    static JSONObject getJson(Uri.Builder uriBuilder) throws Exception {
        URL mUrl = new URL(uriBuilder.build().toString());
        HttpURLConnection connection = (HttpURLConnection) mUrl.openConnection();
        connection.setReadTimeout(10000);
        connection.setConnectTimeout(15000);
        connection.setRequestMethod("GET");
        connection.setDoInput(true);
        // For an HTTP error status, getInputStream throws, so the caller gets an exception instead
        // of a body.
        InputStream in = connection.getInputStream();
        Reader reader = new InputStreamReader(in, "UTF-8");
        StringBuilder sb = new StringBuilder();
        char[] buff = new char[256];

        // Reads 256 chars at a time until read returns -1, so a reply of any length is joined
        // before parsing; a body that is not a JSON object makes the constructor throw to the
        // caller.
        for (int i = reader.read(buff); i != -1; i = reader.read(buff)) {
            sb.append(buff, 0, i);
        }
        reader.close();
        return new JSONObject(sb.toString());
    }
}
