/*
 * Reports one invite to the server on an AsyncTask started by track(). The business id and its
 * encoded form come from the given preferences, and the source, user id and campaign id come from
 * the extras bundle. The source is normalised to a fixed key before the updatePoints GET is sent.
 * On success, the reply's referral_stats entry is merged into stored JSON keyed by campaign id,
 * and its message is saved as invite_thanks. Each return from doInBackground sets
 * IxvoRaImpl.sdkEnabled to true.
 */
package com.ixvora.ixvora.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.ixvora.ixvora.IxvoRaImpl;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class InviteCountUpdater {
    private static String logTag = "IR-TIA";
    SharedPreferences prefs;
    Context context;
    Bundle extras;


    public InviteCountUpdater(Context context, SharedPreferences prefs, Bundle extras) {
        this.context = context;
        this.prefs = prefs;
        this.extras = extras;
    }

    public void track() {
        new IncrementInviteTask().execute();
    }


    /**
     * Non-static inner class, so it reads the outer prefs and extras directly.
     */
    @SuppressLint("StaticFieldLeak")
    public class IncrementInviteTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Missing values default to 0 or null; Bundle.getInt also returns 0 for absent userID
            // or campaignID, which the check below treats as missing.
            int bid = prefs.getInt("bid", 0);
            String bidEncoded = prefs.getString("bid_e", null);
            String source = extras.getString("source");
            String sourceName = "";
            int userId = extras.getInt("userID");
            int campaignId = extras.getInt("campaignID");
            if (source != null && !source.isEmpty()) {
                // Sources already in canonical form pass unchanged, but sourceName then stays "",
                // so the success log names no source.
                if (source.equals("watsapp") || source.equals("email") || source.equals("fbMessage") || source.equals("fbShare") || source.equals("tweet") || source.equals("linkedin") || source.equals("gShare") || source.equals("sms") || source.equals("pinterest") || source.equals("telegram") || source.equals("referral_link_invites_app")) {
                    //do nothing
                } else {
                    // Aliases are matched in lowercase, e.g. "WhatsApp" becomes "watsapp" and
                    // "Google+" becomes "gShare"; an unknown source becomes null and blocks the
                    // request.
                    switch (source.toLowerCase()) {
                        case "whatsapp":
                        case "watsapp":
                            source = "watsapp";
                            sourceName = "WhatsApp";
                            break;
                        case "email":
                        case "gmail":
                            source = "email";
                            sourceName = "Gmail";
                            break;
                        case "fbshare":
                        case "facebook":
                            source = "fbShare";
                            sourceName = "Facebook";
                            break;
                        case "messenger":
                        case "fbmessage":
                            source = "fbMessage";
                            sourceName = "Facebook Messenger";
                            break;
                        case "tweet":
                        case "twitter":
                            source = "tweet";
                            sourceName = "Twitter";
                            break;
                        case "linkedin":
                            source = "linkedin";
                            sourceName = "LinkedIn";
                            break;
                        case "gshare":
                        case "g+":
                        case "googleplus":
                        case "google+":
                            source = "gShare";
                            sourceName = "Google+";
                            break;
                        case "sms":
                            source = "sms";
                            sourceName = "SMS";
                            break;
                        case "pinterest":
                            source = "pinterest";
                            sourceName = "Pinterest";
                            break;
                        case "telegram":
                            source = "telegram";
                            sourceName = "Telegram";
                            break;
                        case "referral_link_invites_app":
                            source = "referral_link_invites_app";
                            sourceName = "Referral Link";
                            break;
                        default:
                            source = null;
                            break;
                    }
                }
            } else
                IxvoRaImpl.logDebug("IR!!!", "Invite source cannot be empty");
            // Only logs; the check below is what stops the request.
            if (userId == 0 || campaignId == 0)
                IxvoRaImpl.logDebug("IR!!!", "User details not written");

            // Any missing id, a missing encoded bid, or an empty or unrecognised source ends the
            // task without a request.
            if (bid == 0 || bidEncoded == null || userId == 0 || campaignId == 0 || source == null || source.isEmpty()) {
                IxvoRaImpl.sdkEnabled = true;
                return null;
            }
            JSONObject result;
            try {
                // For bid 5, userId 7, campaignId 3 and source "sms", the query is
                // bid=5&bid_e=<enc>&userID=7&campaignID=3&source=sms on path
                // campaign/mobile_app/updatePoints.
                Uri.Builder uriBuilder = new Uri.Builder()
                        .scheme("https")
                        .authority("www.ref-r.com")
                        .path("campaign/mobile_app/updatePoints")
                        .appendQueryParameter("bid", bid + "")
                        .appendQueryParameter("bid_e", bidEncoded)
                        .appendQueryParameter("userID", userId + "")
                        .appendQueryParameter("campaignID", campaignId + "")
                        .appendQueryParameter("source", source);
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

                for (int i = reader.read(buff); i != -1; i = reader.read(buff)) {
                    sb.append(buff, 0, i);
                }
                reader.close();
                result = new JSONObject(sb.toString());
            } catch (Exception e) {
                Log.e(logTag, "Error1 = " + e);
                IxvoRaImpl.sdkEnabled = true;
                return null;
            }
            try {
                // If any of the three keys is missing, getString throws into the empty catch, so
                // nothing is stored, but sdkEnabled is still set below.
                String authentication = result.getString("Authentication");
                String userStats = result.getString("referral_stats");
                String invite_thanks = result.getString("message");
                if (authentication.equals("success") && invite_thanks != null) {
                    // The success log appears only when the flag is already true before this task
                    // sets it.
                    if (IxvoRaImpl.sdkEnabled)
                        IxvoRaImpl.logDebug("IR!!!", "Invite count successfully increased for " + sourceName);
                    String referralStats = prefs.getString("referral_stats", null);
                    JSONObject stats = new JSONObject();
                    if (referralStats != null)
                        stats = new JSONObject(referralStats);
                    // Same merge as the contact sync: the entry for this campaign id is added or
                    // replaced, and the other campaigns' entries are kept.
                    stats.put(String.valueOf(campaignId), userStats);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("referral_stats", stats.toString());
                    editor.putString("invite_thanks", invite_thanks);
                    editor.apply();
                } else
                    Log.d(this.getClass().getName(), "IxvoRa Response : " + authentication);

            } catch (Exception e) {
            }
            IxvoRaImpl.sdkEnabled = true;
            return null;
        }
    }
}
