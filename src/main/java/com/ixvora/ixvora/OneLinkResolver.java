/*
 * Builds a GET request from a campaign id, referrer id, click-uniqueness flag and raw query
 * string, and sends it on an AsyncTask started by the constructor. The path is fixed in
 * onPreExecute on the calling thread. doInBackground fetches and parses the reply into the task's
 * result field. onPostExecute reads that same field and, when the status is "1", writes the
 * referrer values into the "IxvoRa" preferences file before asking IxvoRaImpl to track a pending
 * install.
 */
package com.ixvora.ixvora;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Resolves a campaign/referrer pair against the server and, on a status "1" reply, stores the
 * referrer details and retries a pending install track.
 */
public class OneLinkResolver {

    /**
     * Shared by the constructor's argument check and by every log line in the task.
     */
    private static String logTag = "OneLinkAsync";

    /**
     * Null or empty campaignId or referrerId is logged and no request is made. The constructor
     * itself starts the work, so building an instance is enough.
     */
    public OneLinkResolver(Context context, String campaignId, String referrerId, boolean isClickUnique, String queryParams) {
        if (campaignId == null || campaignId.isEmpty() || referrerId == null || referrerId.isEmpty()) {
            Log.i(logTag, "incorrect parameters");
            return;
        }
        new OneLinkTask(campaignId, referrerId, isClickUnique, queryParams, context).execute();
    }

    /**
     * Keeps the context twice: contextRef, a weak reference used to open the preferences, and
     * context, a strong field handed to IxvoRaImpl.getInstance.
     */
    private static class OneLinkTask extends AsyncTask<Void, Void, JSONObject> {
        String campaignId, referrerId, path;
        Context context;
        HttpURLConnection connection = null;
        JSONObject response = null;
        Uri.Builder uriBuilder = null;
        /**
         * Held as the string "1" or "0" because it goes out as a query parameter value.
         */
        String isClickUnique = "0";
        /**
         * Filled only by doInBackground, so it stays null whenever the request or the parse fails.
         */
        JSONObject result = null;
        String queryParams;
        private WeakReference<Context> contextRef;

        private OneLinkTask(String campaignId, String referrerId, boolean isClickUnique, String queryParams, Context context) {
            this.campaignId = campaignId;
            this.referrerId = referrerId;
            this.isClickUnique = isClickUnique ? "1" : "0";
            this.queryParams = queryParams;
            this.contextRef = new WeakReference<>(context);
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Path is fixed before the background step. For campaign "12" and referrer "abc" it
            // becomes "/c/o/12/abc".
            path = "/c/o/" + campaignId + "/" + referrerId;
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            try {
                // For campaign "12", referrer "abc" and a true flag, the URL has path /c/o/12/abc
                // and the query isClickUnique=1&query_params=<encoded queryParams>.
                uriBuilder = new Uri.Builder()
                        .scheme("https")
                        .authority("www.ref-r.com")
                        .path(path)
                        .appendQueryParameter("isClickUnique", isClickUnique)
                        .appendQueryParameter("query_params",queryParams);
                String url = uriBuilder.build().toString();
                URL mUrl = new URL(url);
                connection = (HttpURLConnection) mUrl.openConnection();
                // Read timeout is 10 s and connect timeout is 15 s; exceeding either throws into
                // the catch below.
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                // HttpURLConnection throws here for error statuses such as 404, so only successful
                // bodies reach the parser.
                InputStream in = connection.getInputStream();
                Reader reader = new InputStreamReader(in, "UTF-8");
                StringBuilder sb = new StringBuilder();
                char[] buff = new char[256];

                // Appends just the i chars actually read each pass, so a short final chunk adds no
                // stale buffer content.
                for (int i = reader.read(buff); i != -1; i = reader.read(buff)) {
                    sb.append(buff, 0, i);
                }
                reader.close();
                // A body that is not a JSON object throws JSONException and leaves result null.
                result = new JSONObject(sb.toString());
            } catch (final Exception e) {
                Log.e(logTag, "Error = " + e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            try {
                // Uses the field rather than the parameter; both refer to the object
                // doInBackground returned.
                if (this.result != null && this.result.getString("status").equals("1")) {
                    JSONObject data = this.result.getJSONObject("data");
                    String referrer = data.getString("ir_ref");
                    String referrerCode = data.getString("ir_code");
                    Context context = contextRef.get();
                    SharedPreferences prefs = context.getSharedPreferences("IxvoRa", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    long currTime = System.currentTimeMillis();
                    // getString throws on a missing key rather than returning null, so an absent
                    // ir_ref or ir_code lands in the empty catch and nothing is saved.
                    if (referrer != null && referrerCode != null) {
                        editor.putString("referrer", referrer);
                        editor.putString("referrer_code", referrerCode);
                        editor.putString("referer_id",referrerId);
                        editor.putString("m_campaign_id",campaignId);
                        editor.putLong("referrer_time", currTime);
                        editor.apply();
                        // Runs after apply(), so the stored referrer is already in place in memory
                        // when the pending install track is retried.
                        IxvoRaImpl ixvoRa = IxvoRaImpl.getInstance(this.context);
                        ixvoRa.trackInstallIfPending();
                    }
                } else {
                    // Reached for a null result or any status other than "1".
                    Log.i(logTag, "Response = " + result);
                }
            } catch (final Exception e) {
            }
        }
    }
}
