/*
 * Background loader for the invite screen: waits up to ten seconds for the widget file, selects
 * the campaign by the static InviteShareActivity.campaignId, and copies its share texts and button
 * list onto the activity. It then reads cached user stats when the user-file flag is set, or posts
 * loader work to the main thread when the flag is unset or the stats are missing. A failure before
 * the share texts are read ends in an error toast and finish(); otherwise the share-button view
 * update is posted last.
 */
package com.ixvora.ixvora.ui;

import android.os.Handler;
import android.text.Html;
import android.util.Log;

import com.ixvora.ixvora.IxvoRaImpl;
import com.ixvora.ixvora.util.JsonFileReader;

import org.json.JSONException;
import org.json.JSONObject;

class ShareDataLoader implements Runnable {
    final InviteShareActivity activity;

    ShareDataLoader(InviteShareActivity inviteShareActivity) {
        this.activity = inviteShareActivity;
    }

    @Override
    public void run() {
        JSONObject campaignStats = null;
        try {
            JSONObject widgetJson = null;
            // Wait up to ten seconds for the widget file to be written
            int i = 0;
            // The flag is checked before each sleep, so an already written file is read at once;
            // ten misses leave widgetJson null.
            while (i < 10) {
                if (this.activity.prefs.getBoolean("WidgetFileWritten", false)) {
                    widgetJson = new JsonFileReader(this.activity.appContext).readJsonFile("ir_widget_" + InviteShareActivity.bidId + ".txt");
                    break;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                i++;
            }
            boolean widgetFileRead;
            if (widgetJson != null) {
                try {
                    this.activity.campaigns = widgetJson.getJSONArray("campaigns");
                } catch (JSONException e) {
                    this.activity.resourceHelper.showToast(true);
                }
                if (this.activity.campaigns != null && this.activity.campaigns.length() > 0) {
                    // campaignId is static on InviteShareActivity, so choosing the default here
                    // also changes it for later readers; 0 means none was chosen.
                    if (InviteShareActivity.campaignId == 0) {
                        InviteShareActivity.campaignId = widgetJson.getInt("default_campaign");
                    }
                    if (InviteShareActivity.campaignId != 0) {
                        for (i = 0; i < this.activity.campaigns.length(); i++) {
                            JSONObject campaignObj = this.activity.campaigns.getJSONObject(i);
                            if (InviteShareActivity.campaignId == campaignObj.getInt("campaignID")) {
                                this.activity.campaign = campaignObj;
                                break;
                            }
                        }
                    }
                }
                widgetFileRead = true;
            } else {
                IxvoRaImpl.logDebug("InShrScrn", "widget file not writtenIR!!!!");
                widgetFileRead = false;
            }
            // Both a missing widget file and an unmatched id end here: the error toast shows and
            // the activity finishes before any share text is read.
            if (this.activity.campaign == null) {
                // The not-matched message is logged only when the widget file was not read.
                if (!widgetFileRead) {
                    IxvoRaImpl.logDebug("InShrScrn", "Campaign Id not matchedIR!!!!");
                }
                this.activity.resourceHelper.showToast(true);
                this.activity.finish();
                return;
            }
            this.activity.popupShareText = this.activity.campaign.getString("shareText");
            this.activity.whatsappText = this.activity.campaign.getString("whatsapp");
            // inviteMail is rendered from HTML and stored as plain text, so markup tags are not
            // kept.
            this.activity.inviteMail = String.valueOf(Html.fromHtml(this.activity.campaign.getString("inviteMail")));
            this.activity.shareSubject = this.activity.campaign.getString("inviteMailSubj");
            this.activity.shareButtons = this.activity.campaign.getJSONArray("shareBtns");
        } catch (Exception e) {
            Log.e(InviteShareActivity.TAG, "Error1 = " + e);
            this.activity.resourceHelper.showToast(true);
            this.activity.finish();
            return;
        }
        this.activity.userFileWritten = this.activity.prefs.getBoolean("UserFileWritten", false);
        if (this.activity.userFileWritten) {
            JSONObject userDetailsJsonObj = null;
            try {
                userDetailsJsonObj = new JsonFileReader(this.activity.appContext).readJsonFile("ir_user_" + InviteShareActivity.bidId + ".txt");
                this.activity.userStats = userDetailsJsonObj.getJSONObject("userStats2");
                // Stats are keyed by the campaign id as a string; with campaignId 42, the entry
                // under "42" is read.
                campaignStats = this.activity.userStats.getJSONObject(InviteShareActivity.campaignId + "");
            } catch (JSONException e) {
                new Handler(this.activity.appContext.getMainLooper()).post(new LoaderInitTask(this));
            } catch (Exception e) {
                Log.e(InviteShareActivity.TAG, "Error2 = " + e);
                IxvoRaImpl.sdkEnabled = true;
            }
            // Parsing needs both objects, so any failure above leaves the user details unparsed.
            if (this.activity.userStats != null && campaignStats != null) {
                this.activity.parseUserDetails(userDetailsJsonObj);
            }
        } else {
            try {
                // With no user file yet, the load is forced on the main thread instead.
                new Handler(this.activity.appContext.getMainLooper()).post(new LoaderForceLoadTask(this));
            } catch (Exception e) {
                Log.e(InviteShareActivity.TAG, "Error3 = " + e);
            }
        }
        if (this.activity.shareButtons != null) {
            for (int i = 0; i < this.activity.shareButtons.length(); i++) {
                try {
                    // Each button entry is added to channelIds as a string; an entry that fails is
                    // logged and skipped while the rest are still added.
                    this.activity.channelIds.add(this.activity.shareButtons.getString(i));
                } catch (JSONException e) {
                    Log.e(InviteShareActivity.TAG, "Error4 = " + e);
                }
            }
        }
        // This post runs on every path that reaches the end, including after a caught user-file
        // error.
        new Handler(this.activity.intentContext.getMainLooper()).post(new NotifyShareBtnViewTask(this));
    }
}
