/*
 * Fetches the user's details for the current business and campaign from the remote API as a JSON
 * object, running the request on the loader's background thread. The query is built from identity
 * fields already stored on CampaignLogin, and the parsed object, or null on failure, is delivered
 * through the loader framework.
 */
package com.ixvora.ixvora.ui;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

class CampaignUserLoader extends AsyncTaskLoader<JSONObject> {
    final CampaignLogin login;

    CampaignUserLoader(CampaignLogin campaignLogin, Context context) {
        super(context);
        this.login = campaignLogin;
    }

    @Override
    protected void onStartLoading() {
        // Forcing a load on every start means no result is cached, so each start issues a new
        // request.
        forceLoad();
    }

    @Override
    public JSONObject loadInBackground() {
        try {
            Uri.Builder builder = new Uri.Builder().scheme("https").authority("api.sharelink.example").path("campaign/mobile_app/userDetails").appendQueryParameter("bid", this.login.businessId + "").appendQueryParameter("bid_e", this.login.encryptedBid).appendQueryParameter("email", this.login.email).appendQueryParameter("mobile", this.login.mobile).appendQueryParameter("fname", this.login.name).appendQueryParameter("subscriptionID", this.login.subscriptionId);
            // campaignID is sent only when a campaign is set; a value of 0 leaves it out of the
            // query.
            if (this.login.campaignId != 0) {
                builder.appendQueryParameter("campaignID", this.login.campaignId + "");
            }
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(builder.build().toString()).openConnection();
            // Connecting may take up to 15 seconds and each read up to 10 seconds before an
            // exception ends the load.
            httpURLConnection.setReadTimeout(10000);
            httpURLConnection.setConnectTimeout(15000);
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setDoInput(true);
            InputStream inputStream = httpURLConnection.getInputStream();
            Reader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            StringBuilder stringBuilder = new StringBuilder();
            char[] buffer = new char[256];
            // Reads 256 chars at a time until end of stream, then parses the whole body; a body
            // that is not a JSON object throws and the method returns null.
            while (true) {
                int read = inputStreamReader.read(buffer);
                if (read == -1) {
                    inputStreamReader.close();
                    return new JSONObject(stringBuilder.toString());
                }
                stringBuilder.append(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.w("IR-CL", "Error4 = " + e);
        } catch (Exception e) {
            Log.e("IR-CL", "Error5 = " + e);
        }
        // Reached after any logged failure: network errors are logged as warnings, everything else
        // as errors.
        return null;
    }
}
