/*
 * Fills a ShareScreen's campaign fields. It polls the WidgetFileWritten preference for up to ten
 * seconds, reads the widget JSON for ShareScreen.bid, and picks the campaign matching
 * ShareScreen.campaignId, or default_campaign when that id is 0. It copies the campaign's texts,
 * share buttons and description into the screen. If UserFileWritten is set, it reads the user file
 * and passes it to applyUserDetails; missing stats or an absent file instead post a loader
 * initializer to the main looper. Unless it finished the screen for lack of a campaign, it then
 * posts ShareScreenSetupTask to build the layout.
 */
package com.ixvora.ixvora.ui;

import android.os.Handler;
import android.text.Html;
import android.util.Log;

import com.ixvora.ixvora.IxvoRaImpl;
import com.ixvora.ixvora.util.JsonFileReader;

import org.json.JSONException;
import org.json.JSONObject;

class ShareScreenLoadTask implements Runnable {

    final ShareScreen screen;

    ShareScreenLoadTask(ShareScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        JSONObject widgetJson = null;
        try {
            int widgetFileWaitTime = 0;
            boolean widgetLoaded = false;

            // Wait up to ten seconds for the widget file to be written
            while (widgetFileWaitTime < 10) {
                if (!screen.prefs.getBoolean("WidgetFileWritten", false)) {
                    try {
                        // An interrupt is ignored and the wait goes on.
                        Thread.sleep(1000L);
                    } catch (InterruptedException ignored) {
                    }
                } else {
                    break;
                }
                widgetFileWaitTime++;
            }

            if (widgetFileWaitTime < 10) {
                JsonFileReader fileReader = new JsonFileReader(screen.context);
                String widgetFileName = "ir_widget_" + ShareScreen.bid + ".txt";
                widgetJson = fileReader.readJsonFile(widgetFileName);
            }
            if (widgetJson != null) {
                // A widget file without a campaigns array shows the toast and finishes the screen
                // straight away.
                try {
                    screen.campaigns = widgetJson.getJSONArray("campaigns");
                } catch (JSONException e) {
                    screen.resourceHelper.showToast(true);
                    IxvoRaImpl.sdkEnabled = true;
                    screen.finish();
                    Log.e(ShareScreen.TAG, "Error1 = " + e);
                    return;
                }
                if (screen.campaigns != null
                        && screen.campaigns.length() > 0) {
                    // A campaign id of 0 means none was given, so default_campaign is used; if
                    // that is also 0, no search is made.
                    if (ShareScreen.campaignId == 0) {
                        ShareScreen.campaignId = widgetJson.getInt("default_campaign");
                    }
                    if (ShareScreen.campaignId != 0) {
                        for (int i = 0; i < screen.campaigns.length(); i++) {
                            JSONObject currentObject = screen.campaigns
                                    .getJSONObject(i);
                            // The first campaign whose campaignID matches is taken; if none
                            // matches, campaign stays null.
                            if (ShareScreen.campaignId == currentObject.getInt("campaignID")) {
                                screen.campaign = currentObject;
                                break;
                            }
                        }
                    }
                }
                widgetLoaded = true;
            } else {
                widgetLoaded = false;
                IxvoRaImpl.logDebug("InShrScrn", "widget file not writtenIR!!!!");
            }

            // A timed-out or unreadable widget file, an empty campaign list and an unmatched id
            // all end here, finishing the screen.
            if (screen.campaign == null) {
                if (!widgetLoaded)
                    IxvoRaImpl.logDebug("InShrScrn", "Campaign Id not matchedIR!!!!");
                screen.resourceHelper.showToast(true);
                IxvoRaImpl.sdkEnabled = true;
                screen.finish();
                return;
            }
            // A missing key throws to the catch below, leaving later fields unset, yet the method
            // still goes on to the user-file step.
            screen.popupShareText = screen.campaign.getString("shareText");
            screen.whatsappText = screen.campaign.getString("whatsapp");
            screen.termsHtml = screen.campaign.getString("tnc");
            screen.howItWorksHtml = screen.campaign.getString("howItWorks");
            // Html.fromHtml parses the mail HTML, and String.valueOf keeps only its text, without
            // tags.
            screen.inviteMail = String.valueOf(Html.fromHtml(screen.campaign.getString("inviteMail")));

            screen.shareSubject = screen.campaign.getString("inviteMailSubj");
            screen.shareOptions = screen.campaign.getJSONArray("shareBtns");
            screen.screenType = screen.campaign.getInt("home_form_type");

            screen.shareCustom = screen.campaign.getString("share_custom");

            // share_custom holds a JSON string; an empty object {} leaves statsEnabled as it was.
            screen.templateConfig = new JSONObject(screen.shareCustom);

            if (screen.templateConfig.length() != 0)
                screen.statsEnabled = screen.templateConfig
                        .getString("referralStatistics");

            // For screen type 0 the description is an HTML string; for any other type it is an
            // object holding the head text, description text and banner.
            if (screen.screenType == 0) {
                screen.htmlTemplate = screen.campaign.getString("description");
            } else {
                screen.richContent = screen.campaign.getJSONObject("description");
                screen.title = screen.richContent.getString("home_head_text");
                screen.description = screen.richContent.getString("home_desc_text");

                screen.simpleBanner = screen.richContent.getString("home_simple_banner");
            }
        } catch (Exception e) {
            Log.e(ShareScreen.TAG, "Error2 = " + e);
        }

        screen.userFileWritten = screen.prefs.getBoolean("UserFileWritten", false);
        JSONObject userFileJson = null;
        JSONObject campaignStats = null;
        if (screen.userFileWritten) {
            screen.dismissDialog = false;
            try {
                JsonFileReader readerForUserFile = new JsonFileReader(
                        screen.context);
                String userFileName = "ir_user_" + ShareScreen.bid + ".txt";
                userFileJson = readerForUserFile.readJsonFile(userFileName);
                screen.userStats = userFileJson.getJSONObject("userStats2");
                // Stats are keyed by the campaign id as a string, e.g. campaign 57 reads key "57".
                campaignStats = screen.userStats.getJSONObject(ShareScreen.campaignId + "");
            } catch (JSONException e) {
                Handler handler = new Handler(screen.getMainLooper());
                handler.post(new LoaderInitializer(this));
            } catch (Exception e) {
                Log.e(ShareScreen.TAG, "Error3 = " + e);
                IxvoRaImpl.sdkEnabled = true;
                screen.finish();
            }

            // User details are applied only when both the stats object and this campaign's entry
            // were found.
            if (screen.userStats != null && campaignStats != null) {
                screen.applyUserDetails(userFileJson);
            }
        } else {
            screen.dismissDialog = true;
            Handler handler = new Handler(screen.getMainLooper());
            handler.post(new SecondLoaderInitializer(this));
        }
        // Handlers on one looper run posts in order, so this setup runs after any loader
        // initializer posted above.
        Handler handler = new Handler(screen.getMainLooper());
        handler.post(new ShareScreenSetupTask(this));
    }
}
