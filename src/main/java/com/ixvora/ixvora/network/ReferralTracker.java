/*
 * Reports one app event over HTTPS and passes the outcome to IxvoRaImpl.notifyTrackingCallback.
 * startTracking launches ConversionTask. Its doInBackground first waits briefly for the
 * install-referrer flag. It then reads account and referrer values from SharedPreferences and
 * event values from the Bundle, and drops a referrer whose campaign tracking period has run out.
 * Finally it either sends a GET request or builds a failure object. onPostExecute hands that
 * object to sendResponse on the main thread. The eventName field is written in the background step
 * and read later by sendResponse.
 */
package com.ixvora.ixvora.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ixvora.ixvora.IxvoRaImpl;
import com.ixvora.ixvora.util.AppUtils;
import com.ixvora.ixvora.util.JsonFileReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one tracked event to the tracking endpoint on a background task and hands the result, or a
 * built failure object, to IxvoRaImpl.notifyTrackingCallback.
 */
public class ReferralTracker {
    private static String TAG = "IR-TA";
    private SharedPreferences prefs;
    /**
     * Written by ConversionTask.doInBackground from the "event" extra and read afterwards by
     * sendResponse when it must build a fallback failure object.
     */
    private String eventName;
    private AppUtils utils;
    /**
     * Holds the event inputs: event, referCode, unique_code, orderID, purchaseValue, networkType
     * and networkSSID.
     */
    private Bundle params;
    private Context context;

    /**
     * Only stores its inputs; preferences are first read when the task runs, so values written
     * before then are still seen.
     */
    public ReferralTracker(SharedPreferences preferences, Bundle paramBundle, Context ctxt) {
        this.prefs = preferences;
        this.params = paramBundle;
        this.context = ctxt;
        this.utils = new AppUtils(ctxt);
    }

    /**
     * Each call starts a new ConversionTask and repeats the whole flow, request included.
     * AsyncTask.execute must be called from the main thread.
     */
    public void startTracking() {
        new ConversionTask().execute();
    }


    /**
     * If given null, this first builds the same shape as the other failures, with the current
     * eventName under "Event" and ErrorType "4", so the callback always receives a non-null
     * object.
     */
    private void sendResponse(JSONObject jsonObject) {
        JSONObject conversion_details = new JSONObject();
        JSONObject jObject = new JSONObject();
        JSONObject response = new JSONObject();

        if(jsonObject == null) {
            try {
                jObject.put("Event", eventName);
                conversion_details.put("conversion", "fail");
                conversion_details.put("Error", "Invalid authentication");
                conversion_details.put("ErrorType", "4");
                response.put("Authentication", "fail");
                response.put("conversion_details", conversion_details);
                jObject.put("response", response);
            } catch (JSONException ex) {
            }
            jsonObject = jObject;
        }

        IxvoRaImpl.notifyTrackingCallback(jsonObject);
    }

    /**
     * Returns true when more than trackingPeriod milliseconds have passed since referrer_time. In
     * that case it also removes the stored referrer and referrer_code, because putString with null
     * removes a key. A missing referrer_time reads as 0, so the referrer then counts as expired.
     */
    private boolean clearExpiredReferrer(long trackingPeriod) {

        boolean cleared = false;
        Log.i(TAG, "clearRefDetails!!");

        long millis = System.currentTimeMillis();
        long referrer_time = prefs.getLong("referrer_time", 0);

        if (millis > (referrer_time + trackingPeriod)) {
            Log.d(TAG, "Values are reset for ref & refC.");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("referrer", null);
            editor.putString("referrer_code", null);
            editor.apply();

            cleared = true;
        } else {
            // Example: with a 30-day period and a referrer stored 10 days ago, left_millis is 20
            // days in milliseconds. The value only feeds the log message.
            long left_millis = trackingPeriod - (millis - referrer_time);

            String text = "Values will be reset for ref & refC, after ";
            text += utils.millisToDays(left_millis) + " days.";

            Log.d(TAG, text);
        }

        return cleared;
    }

    /**
     * Looks up the campaign whose campaignID equals cID in the widget file named after bid, e.g.
     * ir_widget_12.txt for bid 12. The file is read only once WidgetFileWritten is set. Returns
     * null when the flag is unset, the reader gives null, campaigns is empty, cID is 0, nothing
     * matches, or anything throws. The caller then falls back to the default period.
     */
    private JSONObject findCampaign(int bid, int cID) {

        JSONObject campaign = null;

        try {
            String file_name = "ir_widget_" + bid + ".txt";

            JSONObject jsonObject = null;
            if (prefs.getBoolean("WidgetFileWritten", false)) {
                jsonObject = new JsonFileReader(context).readJsonFile(file_name);
            }

            if (jsonObject != null) {
                JSONArray campaigns = jsonObject.getJSONArray("campaigns");

                if (campaigns.length() > 0) {
                    if (cID != 0) {
                        // The first matching entry wins; later entries with the same ID are
                        // ignored.
                        for (int i = 0; i < campaigns.length(); i++) {
                            JSONObject entry = campaigns.getJSONObject(i);
                            if (cID == entry.getInt("campaignID")) {
                                campaign = entry;
                                break;
                            }
                        }

                        if (campaign == null) {
                            Log.i(TAG, "Not found referrer-campaignID.");
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        return campaign;
    }

    /**
     * Converts the campaign's tracking_period, a day count held as a string, to milliseconds via
     * AppUtils.daysToMillis. The default of 30 days (30 × 86,400,000 = 2,592,000,000 ms) is kept
     * when the campaign is null, the value is missing or empty, or an exception occurs. The period
     * string only feeds the log line.
     */
    private long getTrackingPeriod(JSONObject campaign) {
        long defaultPeriodDays = 30L;
        long defaultPeriodMillis = defaultPeriodDays * 86400000L;

        long periodMillis = defaultPeriodMillis;
        String period = "29";

        try {
            if (campaign != null) {
                if (campaign.has("tracking_period")) {
                    period = campaign.getString("tracking_period");
                    if (period != null && !period.isEmpty()) {
                        periodMillis = new AppUtils(context).daysToMillis(period);
                    } else {
                        period = "29";
                    }
                }
            }
        } catch (Exception ex) {
            return periodMillis;
        }

        Log.d(TAG, "Duration got is " + period + " Day(s).");

        return periodMillis;
    }

    /**
     * Inner, non-static task, so it can read the outer prefs, params and utils and write
     * eventName. The annotation silences the lint warning that it keeps the outer instance alive
     * while running.
     */
    @SuppressLint("StaticFieldLeak")
    public class ConversionTask extends AsyncTask<Void, Void, JSONObject> {

        /**
         * Returns a JSON object holding eventName (when set) and a response object. On
         * Authentication success the response is the server reply. Otherwise it is a failure whose
         * ErrorType marks the branch: 5 for missing account values or event, 6 for no referral
         * data, 2 when the server did not report success, 4 for a request or parsing error.
         */
        @Override
        protected JSONObject doInBackground(Void... voids) {
            String bidEncoded, androidID = null, fName = null, email = null, refCode = null,  network_type, networkSSID, unique_code;
            int bid;
            boolean done = prefs.getBoolean("hitReferrerApi", false);

            JSONObject errorResponse = new JSONObject();
            JSONObject errorDetails = new JSONObject();
            JSONObject json = new JSONObject();

            //to delay the conversion-call, to get the installReferrer-value
            int i = 0;
            // Polls the hitReferrerApi flag once a second for at most 10 tries, about 10 s, and
            // then carries on whether or not it was set. An interrupt only cuts that sleep short;
            // the counter still advances.
            while (i < 10 && !done) {
                try {
                    Thread.sleep(1000L);
                    done = prefs.getBoolean("hitReferrerApi", false);
                } catch (InterruptedException e) {
                }
                i++;
            }

            // Read after the wait loop, so a referrer stored during the wait is picked up.
            String referrer = prefs.getString("referrer", "");

            bid = prefs.getInt("bid", 0);
            bidEncoded = prefs.getString("bid_e", null);
            androidID = prefs.getString("android_id", null);

            network_type = params.getString("networkType");
            networkSSID = params.getString("networkSSID");

            eventName = params.getString("event");

            // Defaults of "" make missing codes count as empty in the eligibility check below.
            refCode = params.getString("referCode", "");
            unique_code = params.getString("unique_code", "");
            String order_id = params.getString("orderID");
            // getInt gives 0 when purchaseValue is absent, and 0 is then left out of the query.
            int amount = params.getInt("purchaseValue");
            if (eventName != null) {
                try {
                    json.put("eventName", eventName);
                } catch (JSONException e) {
                    Log.e(TAG, "Error1 = " + e);
                }
            }
            IxvoRaImpl.logDebug("In TrackAsync", "IR!!!! " + eventName);
            // All four are required; otherwise no request is made and the Invalid account failure
            // is returned.
            if (bid != 0 && bidEncoded != null && androidID != null && eventName != null) {

                try {
                    if (referrer != null && !referrer.isEmpty()) {
                        // The piece at index 3 of the referrer split on "-" is taken as the
                        // campaign ID. A non-numeric piece makes parseInt throw. The outer catch
                        // logs that, and referrer and refCode stay unchanged.
                        String c_ID = utils.splitAndGet(referrer, 3, "-");
                        if (c_ID != null && !c_ID.isEmpty()) {
                            JSONObject campaign = findCampaign(bid, Integer.parseInt(c_ID));
                            try {
                                // On expiry the local referrer and refCode are blanked as well, so
                                // they are neither sent nor counted as referral data below.
                                // unique_code is kept.
                                boolean cleared = clearExpiredReferrer(getTrackingPeriod(campaign));
                                if (cleared) {
                                    referrer = "";
                                    refCode = "";
                                }
                            } catch (Exception ex) {
                                Log.e(TAG, "Error2 = " + ex);
                            }
                        }
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "Error3 = " + ex);
                }

                // With && binding tighter than ||, the two branches together set checked whenever
                // referrer, refCode or unique_code is non-empty, for install and other events
                // alike. The request is skipped with ErrorType 6 only when all three are empty.
                boolean checked;
                // Non-install event carrying referral data
                if (!eventName.equals("install") && (referrer != null && !referrer.equals(""))
                        || (refCode != null && !refCode.equals(""))
                        || (unique_code != null && !unique_code.equals(""))) {
                    checked = true;
                } // Install event carrying referral data
                else if (eventName.equals("install") && (referrer != null && !referrer.equals(""))
                        || (refCode != null && !refCode.equals(""))
                        || (unique_code != null && !unique_code.equals(""))) {
                    checked = true;
                } else{
                    checked = false;
                }

                IxvoRaImpl.logDebug("ir-track "+eventName, "2");
                IxvoRaImpl.logDebug("ir-track InExecute", ""+checked);

                if (checked) {
                    IxvoRaImpl.logDebug("TrackAsyncChecked", "IR!!!! " + eventName);
                    // These default to "", so they are still appended as empty parameters unless a
                    // null was stored.
                    email = prefs.getString("email", "");
                    String mobile = prefs.getString("mobile", "");
                    fName = prefs.getString("fname", "");
                    try {

                        String url = "campaign/mobile_app/tracking";

                        String query;

                        // All values travel in the query string of a GET; appendQueryParameter
                        // encodes each value.
                        final Uri.Builder builder = new Uri.Builder()
                                .scheme("https")
                                .authority("www.ref-r.com")
                                .path(url)
                                .appendQueryParameter("bid", bid + "")
                                .appendQueryParameter("bid_e", bidEncoded)
                                .appendQueryParameter("event", eventName)
                                .appendQueryParameter("android_id", androidID);

                        if (mobile != null)
                            builder.appendQueryParameter("mobile", mobile);
                        if (fName != null)
                            builder.appendQueryParameter("fname", fName);
                        if (refCode != null)
                            builder.appendQueryParameter("referCode", refCode);
                        if (email != null)
                            builder.appendQueryParameter("email", email);
                        if (referrer != null)
                            builder.appendQueryParameter("referrer", referrer);
                        if (order_id != null)
                            builder.appendQueryParameter("orderID", order_id);
                        if(amount != 0)
                            builder.appendQueryParameter("purchaseValue", amount+"");
                        if (!TextUtils.isEmpty(network_type)) {
                            builder.appendQueryParameter("networkType", network_type);
                        }
                        if (!TextUtils.isEmpty(networkSSID)) {
                            builder.appendQueryParameter("networkSSID", networkSSID);
                        }
                        if (unique_code != null)
                            builder.appendQueryParameter("unique_code", unique_code);

                        query = builder.build().toString();

                        URL requestUrl = new URL(query);
                        HttpURLConnection urlConnection = (HttpURLConnection) requestUrl.openConnection();
                        urlConnection.setReadTimeout(10000 /* milliseconds */);
                        urlConnection.setConnectTimeout(15000 /* milliseconds */);
                        urlConnection.setRequestMethod("GET");
                        urlConnection.setDoInput(true);

                        // getInputStream throws on connection failures and on HTTP error statuses.
                        // Those cases reach the catch below and produce the ErrorType "4" failure.
                        InputStream inputStream = urlConnection.getInputStream();
                        Reader reader = new InputStreamReader(inputStream, "UTF-8");

                        int read;
                        char[] buffer = new char[256];
                        final StringBuilder out = new StringBuilder();
                        // Reads the whole body in 256-character chunks before parsing it.
                        while ((read = reader.read(buffer)) != -1) {
                            out.append(buffer, 0, read);
                        }
                        reader.close();

                        JSONObject jsonObject = new JSONObject(out.toString());
                        // getString throws when Authentication is absent, which also ends in the
                        // ErrorType "4" failure.
                        String authentication = jsonObject.getString("Authentication");

                        // Only the exact string success counts. The full server object is then
                        // passed on as response, even when its conversion_details report fail.
                        if (authentication.equals("success")) {
                            String conversionStatus = "";
                            IxvoRaImpl.logDebug("ir-track "+eventName, "3");
                            JSONObject conversion_details = null;
                            try {
                                if (jsonObject.has("conversion_details")) {
                                    conversion_details = jsonObject.getJSONObject("conversion_details");
                                }
                            } catch (Exception ignored) {
                            }

                            try {
                                if ((conversion_details != null && conversion_details.has("conversion"))) {
                                    conversionStatus = conversion_details.getString("conversion");
                                }
                            } catch (JSONException ignored) {
                            }
                            // conversionStatus stays empty when conversion_details or conversion
                            // is missing, so that case is logged as tracked too.
                            if (!conversionStatus.equals("fail")) {
                                IxvoRaImpl.logDebug("ir-track Tracked Successfully", "IR!!!!" + eventName);
                            }

                            // Set on any Authentication success, whatever the conversion result.
                            if (eventName.equals("install")) {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean("install_tracked", true);
                                editor.apply();
                            }

                            json.put("response", jsonObject);
                        } else {
                            try {
                                errorDetails.put("conversion", "fail");
                                errorDetails.put("Error", "Data not found");
                                errorDetails.put("ErrorType", "2");
                                errorResponse.put("Authentication", "fail");
                                errorResponse.put("conversion_details", errorDetails);
                                json.put("response", errorResponse);
                            } catch (JSONException ignored) {
                            }
                        }
                    } catch (Exception e) {
                        // Reached by any exception from URL building, the connection, reading or
                        // JSON parsing.
                        Log.e(TAG, "Error4 = " + e);
                        try {
                            errorDetails.put("conversion", "fail");
                            errorDetails.put("Error", "Invalid authentication");
                            errorDetails.put("ErrorType", "4");
                            errorResponse.put("Authentication", "fail");
                            errorResponse.put("conversion_details", errorDetails);
                            json.put("response", errorResponse);
                        } catch (JSONException ignored) {
                        }
                    }
                } else {
                    try {
                        errorDetails.put("conversion", "fail");
                        errorDetails.put("Error", "Conversion not eligible");
                        errorDetails.put("ErrorType", 6);
                        errorResponse.put("Authentication", "fail");
                        errorResponse.put("conversion_details", errorDetails);
                        json.put("response", errorResponse);
                    } catch (JSONException ignored) {
                    }
                }
            } else {
                try {
                    errorDetails.put("conversion", "fail");
                    errorDetails.put("Error", "Invalid account");
                    errorDetails.put("ErrorType", 5);
                    errorResponse.put("Authentication", "fail");
                    errorResponse.put("conversion_details", errorDetails);
                    json.put("response", errorResponse);
                } catch (JSONException ignored) {
                }
            }

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // AsyncTask runs onPostExecute on the main thread, so the callback is invoked there.
            sendResponse(jsonObject);
        }
    }
}
