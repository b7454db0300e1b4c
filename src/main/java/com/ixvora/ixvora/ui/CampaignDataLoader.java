/*
 * Blocks a worker thread until the widget JSON file is marked written, picks the campaign to show,
 * and copies that campaign's texts and form settings into the shared CampaignLogin fields. Any
 * loading failure or an unmatched campaign ends with an error toast and finish(). On success a
 * LoginViewBinder is posted to the main looper, so the form is built and wired only after every
 * field here is set. Because it can sleep for about ten seconds, run() must not be called on the
 * main thread.
 */
package com.ixvora.ixvora.ui;

import android.os.Handler;
import android.util.Log;

import com.ixvora.ixvora.IxvoRaImpl;
import com.ixvora.ixvora.util.JsonFileReader;

import org.json.JSONArray;
import org.json.JSONObject;

class CampaignDataLoader implements Runnable {
    final CampaignLogin login;

    CampaignDataLoader(CampaignLogin campaignLogin) {
        this.login = campaignLogin;
    }

    @Override
    public void run() {
        try {
            JSONObject widgetJson;
            // Wait up to ten seconds for the widget file to be written
            int tries = 0;
            // The preference flag is checked before each sleep, so a file already marked written
            // is read at once; after ten misses (about ten seconds) widgetJson stays null.
            while (true) {
                if (tries >= 10) {
                    widgetJson = null;
                    break;
                }
                if (this.login.prefs.getBoolean("WidgetFileWritten", false)) {
                    widgetJson = new JsonFileReader(this.login).readJsonFile("ir_widget_" + this.login.businessId + ".txt");
                    break;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Log.e("IR-CL", "Error1 = " + e);
                }
                tries++;
            }
            if (widgetJson != null) {
                JSONArray campaignsArray = widgetJson.getJSONArray("campaigns");
                if (campaignsArray.length() > 0) {
                    // A campaignId of 0 means none was chosen, so the file's default_campaign is
                    // used; with campaigns 5 and 7 and a default of 7, campaignId becomes 7.
                    if (this.login.campaignId == 0) {
                        this.login.campaignId = widgetJson.getInt("default_campaign");
                    }
                    if (this.login.campaignId != 0) {
                        // Linear scan where the first entry whose campaignID equals campaignId
                        // wins; if none match, campaignConfig is left unchanged.
                        for (int i = 0; i < campaignsArray.length(); i++) {
                            JSONObject campaignObj = campaignsArray.getJSONObject(i);
                            if (this.login.campaignId == campaignObj.getInt("campaignID")) {
                                this.login.campaignConfig = campaignObj;
                                break;
                            }
                        }
                    }
                }
            } else {
                IxvoRaImpl.logDebug("IR-CL", "widget file not writtenIR!!!!");
            }
            if (this.login.campaignConfig == null) {
                this.login.resources.showToast(true);
                this.login.finish();
                return;
            }
            // Any missing key below throws JSONException, which the outer catch turns into the
            // same toast-and-finish path.
            this.login.termsHtml = this.login.campaignConfig.getString("tnc");
            this.login.howItWorksHtml = this.login.campaignConfig.getString("howItWorks");
            this.login.loginType = this.login.campaignConfig.getInt("login_type");
            this.login.loginFormType = this.login.campaignConfig.getInt("login_form_type");
            // Form type 0 takes boxDesc as plain text; any other value expects boxDesc to be an
            // object holding head_text, desc_text and simple_banner.
            if (this.login.loginFormType == 0) {
                this.login.boxDescText = this.login.campaignConfig.getString("boxDesc");
            } else {
                this.login.boxDescJson = this.login.campaignConfig.getJSONObject("boxDesc");
                this.login.headerText = this.login.boxDescJson.getString("head_text");
                this.login.leadText = this.login.boxDescJson.getString("desc_text");
                this.login.bannerImage = this.login.boxDescJson.getString("simple_banner");
            }
            if (this.login.campaignConfig.has("hide_name")) {
                this.login.hideName = this.login.campaignConfig.getInt("hide_name");
            } else {
                this.login.hideName = 0;
            }
            if (this.login.campaignConfig.has("hide_email")) {
                this.login.hideEmail = this.login.campaignConfig.getInt("hide_email");
            } else {
                this.login.hideEmail = 0;
            }
            // An absent hide_name or hide_email defaults to 0, but an absent hide_mobile defaults
            // to 0 only for login type 2 and to 1 otherwise.
            if (this.login.campaignConfig.has("hide_mobile")) {
                this.login.hideMobile = this.login.campaignConfig.getInt("hide_mobile");
            } else if (this.login.loginType == 2) {
                this.login.hideMobile = 0;
            } else {
                this.login.hideMobile = 1;
            }
        } catch (Exception e) {
            Log.e("IR-CL", "Error2 = " + e);
            this.login.resources.showToast(true);
            this.login.finish();
            return;
        }
        new Handler(this.login.getMainLooper()).post(new LoginViewBinder(this));
    }
}
