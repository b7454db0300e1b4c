/*
 * Sends a contact list to the server with the business id, its encoded form, and the user and
 * campaign ids as a form-encoded POST body, on an AsyncTask started by sync(). On an
 * "Authentication" value of "success" with a "referral_stats" field, the stats string is merged
 * into a JSON object kept in the "IxvoRa" preferences and keyed by campaign id. Background
 * failures post one of three Dismiss* runnables to the main looper to close the shared progress
 * dialog. onPostExecute also closes the dialog and shows a success or failure toast.
 */
package com.ixvora.ixvora.network;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.ixvora.ixvora.IxvoRaImpl;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactSyncer {
    /**
     * Read from the UI thread by onPostExecute and by the Dismiss* runnables, which reach it
     * through getSyncer.
     */
    AlertDialog progressDialog;
    /**
     * Static, so each new ContactSyncer overwrites the value for all instances.
     */
    @SuppressLint("StaticFieldLeak")
    static Context appContext;
    private String contacts;
    private int bid;
    String bidEncoded;
    private int userId;
    private int campaignId;

    public ContactSyncer(String contacts, int bid, String bidEncoded, Context appContext, int userId, int campaignId, AlertDialog progressDialog) {
        this.contacts = contacts;
        this.bid = bid;
        this.bidEncoded = bidEncoded;
        ContactSyncer.appContext = appContext;
        this.userId = userId;
        this.campaignId = campaignId;
        this.progressDialog = progressDialog;
    }

    /**
     * Each call starts a separate task and a separate request.
     */
    public void sync() {
        new SyncTask().execute();
    }

    /**
     * Non-static inner class, so each task keeps a reference to the ContactSyncer that created it.
     */
    @SuppressLint("StaticFieldLeak")
    class SyncTask extends AsyncTask<Void, Void, JSONObject> {

        // Gives the dialog-dismissing callbacks access to the owning syncer.
        ContactSyncer getSyncer() {
            return ContactSyncer.this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(Void... args) {
            String data = "";
            try {
                // With bid 5, userId 7 and campaignId 3 the body becomes
                // bid=5&bid_e=<enc>&userID=7&campaignID=3&contacts=<enc>, each key and value
                // URL-encoded.
                data = URLEncoder.encode("bid", "UTF-8") + "=" + URLEncoder.encode("" + bid, "UTF-8");
                data += "&" + URLEncoder.encode("bid_e", "UTF-8") + "=" + URLEncoder.encode(bidEncoded, "UTF-8");
                data += "&" + URLEncoder.encode("userID", "UTF-8") + "=" + URLEncoder.encode("" + userId, "UTF-8");
                data += "&" + URLEncoder.encode("campaignID", "UTF-8") + "=" + URLEncoder.encode("" + campaignId, "UTF-8");
                data += "&" + URLEncoder.encode("contacts", "UTF-8") + "=" + URLEncoder.encode(contacts, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e("IR-CA", "Error3 = " + e);
                // The dialog must be touched on the UI thread, so the dismissal is posted to the
                // main looper instead of run here.
                new Handler(IxvoRaImpl.getAppContext().getMainLooper()).post(new DismissProgressOnEncodeError(this));
            }

            BufferedReader reader = null;
            JSONObject result = null;
            try {
                String urlPath = "https://www.ref-r.com/campaign/mobile_app/update_contact_details";
                URL url = new URL(urlPath);
                URLConnection conn = url.openConnection();
                // setDoOutput makes the HTTP connection send the written body as a POST.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.close();
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;

                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line).append("\n");
                }
                // readLine drops line breaks, so one "\n" is added per line; the JSON parser
                // ignores that whitespace.
                result = new JSONObject(sb.toString());
                // A reply without "Authentication" throws here after result is already set, so the
                // catch posts a dismissal and onPostExecute then fails on the same key and only
                // logs.
                String authentication = result.getString("Authentication");
                if (authentication.equals("success")) {
                    if(result.has("referral_stats")) {
                        String userStats = result.getString("referral_stats");
                        SharedPreferences prefs = IxvoRaImpl.getAppContext().getSharedPreferences("IxvoRa",Context.MODE_PRIVATE);
                        String referralStats = prefs.getString("referral_stats",null);
                        // Merges into any stored map: with {"3":"a"} saved and campaign 5, the
                        // result is {"3":"a","5":userStats}, and a repeated campaign id overwrites
                        // its entry.
                        JSONObject stats = new JSONObject();
                        if(referralStats!=null)
                            stats = new JSONObject(referralStats);
                        stats.put(String.valueOf(campaignId), userStats);
                        SharedPreferences.Editor editor = IxvoRaImpl.getAppContext().getSharedPreferences("IxvoRa", Context.MODE_PRIVATE).edit();
                        editor.putString("referral_stats",stats.toString());
                        editor.apply();
                    }
                    IxvoRaImpl.logDebug("IR-CA","Contact Sync = Success");
                }
                else
                    IxvoRaImpl.logDebug("IR-CA","Contact Sync = Failed");
            } catch (Exception e) {
                // Covers network, I/O and JSON failures; result stays null if the failure came
                // before parsing.
                Log.e("IR-CA", "Error1 = ", e);
                new Handler(IxvoRaImpl.getAppContext().getMainLooper()).post(new DismissProgressOnRequestError(this));

            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ex) {
                        // A failure to close the reader also closes the dialog.
                        new Handler(IxvoRaImpl.getAppContext().getMainLooper()).post(new DismissProgressOnCloseError(this));
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // The isShowing check covers a dialog already closed by one of the posted runnables.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            try {
                // Null means the request or the parse failed, which gets the same failure toast as
                // a non-success reply.
                if (result != null) {
                    String authentication = result.getString("Authentication");
                    if (authentication.equals("success")) {
                        Toast.makeText(IxvoRaImpl.getAppContext(), "Contact Sync Successful", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(IxvoRaImpl.getAppContext(), "Contact Sync Failed. Please try again", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(IxvoRaImpl.getAppContext(), "Contact Sync Failed. Please try again", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Log.e("IR-CA", "Error2 = " + e);
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

}
