/*
 * Runs on a background thread to find a campaign in the cached widget JSON and show its terms or
 * how-it-works HTML. It polls a preferences flag until the widget file is written, then reads
 * ir_widget_<bid>.txt. It resolves the campaign id, falling back to default_campaign when it is 0.
 * The match and its tnc and howItWorks texts are stored on the owning ReferralWidget, and the type
 * string picks which text goes to showHtmlDialog. Failures show an error toast through
 * ResourceHelper.
 */
package com.ixvora.ixvora.ui;

import android.content.SharedPreferences;

import com.ixvora.ixvora.util.JsonFileReader;
import com.ixvora.ixvora.util.ResourceHelper;

import org.json.JSONArray;
import org.json.JSONObject;

class WidgetCampaignLoader implements Runnable {
    final ReferralWidget owner;
    final int campaignId;
    final String type;

    WidgetCampaignLoader(ReferralWidget widget, int campaignId, String type) {
        this.owner = widget;
        this.campaignId = campaignId;
        this.type = type;
    }

    @Override
    public void run() {
        JSONObject widgetJson = null;

        SharedPreferences sharedPrefs = this.owner.getPreferences(owner.context);
        // A missing bid gives 0, so the file read becomes ir_widget_0.txt.
        int businessId = sharedPrefs.getInt("bid", 0);

        // Cleared first so that a campaign from an earlier call is not reused when this call finds
        // no match.
        this.owner.currentCampaign = null;
        this.owner.campaignId = this.campaignId;
        int count = 0;
        // wait up to 10 seconds for the widget file to be written
        while (count <10){
            count++;
            SharedPreferences sharedPreferences = this.owner.getPreferences(owner.context);
            boolean isWidgetFileWritten = sharedPreferences.getBoolean("WidgetFileWritten", false);
            if(isWidgetFileWritten){
                JsonFileReader jsonFileReader = new JsonFileReader(this.owner.context);
                String fileName = "ir_widget_"+businessId+".txt";
                widgetJson = jsonFileReader.readJsonFile(fileName);
                break;
            }else{
                try {
                    // If the flag is still false after ten checks, widgetJson stays null and the
                    // error toast at the end is shown.
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {
                }
            }
        }
        try {
            if (widgetJson != null) {
                JSONArray campaigns = widgetJson.getJSONArray("campaigns");
                int campaignCount = campaigns.length();
                // An empty campaigns array shows nothing, not even a toast.
                if (campaignCount > 0) {
                    JSONObject entry;
                    // A campaignId of 0 means no campaign was asked for, so the file's
                    // default_campaign is used. If that is also 0, no search runs and the error
                    // toast follows.
                    if (this.owner.campaignId == 0) {
                        this.owner.campaignId = widgetJson.getInt("default_campaign");
                    }
                    if (this.owner.campaignId != 0) {
                        for (int i = 0; i < campaigns.length(); i++) {
                            entry = campaigns.getJSONObject(i);
                            // The first entry with a matching campaignID wins.
                            if (this.owner.campaignId == entry.getInt("campaignID")) {
                                this.owner.currentCampaign = entry;
                                break;
                            }
                        }
                    }
                    // An empty JSON object is treated the same as no match.
                    if (this.owner.currentCampaign != null && this.owner.currentCampaign.length() > 0) {

                        // When the entry lacks tnc or howItWorks, the field keeps its earlier
                        // value, an empty string on a fresh widget.
                        if (this.owner.currentCampaign.has("tnc")) {
                            this.owner.tnc = this.owner.currentCampaign.getString("tnc");
                        }
                        if (this.owner.currentCampaign.has("howItWorks")) {
                            this.owner.howItWorks = this.owner.currentCampaign.getString("howItWorks");
                        }
                        // Lower-casing lets TNC or HowItWorks match; any other type shows nothing
                        // and no toast, and a null type throws here and lands in the catch.
                        String lowCaseType = this.type.toLowerCase();
                        if (lowCaseType.equals("tnc") || lowCaseType.equals("termsandconditions") || lowCaseType.equals("terms&conditions") || lowCaseType.equals("terms&condition") || lowCaseType.equals("termsandcondition")) {
                            this.owner.showHtmlDialog(this.owner.tnc);
                        } else if (lowCaseType.equals("hiw") || lowCaseType.equals("howitworks") || lowCaseType.equals("howitwork")) {
                            this.owner.showHtmlDialog(this.owner.howItWorks);
                        }
                    } else {
                        // The error toast shows when no matching campaign is found, and below when
                        // the widget file is missing or unreadable.
                        ResourceHelper resourceHelper = new ResourceHelper(this.owner.context);
                        resourceHelper.showToast(true);
                    }
                }
            } else {
                new ResourceHelper(this.owner.context).showToast(true);
            }
        } catch (Exception e) {
            // Any JSON error, such as a missing campaigns or default_campaign key, also ends in
            // the error toast.
            new ResourceHelper(this.owner.context).showToast(true);
        }
    }
}
