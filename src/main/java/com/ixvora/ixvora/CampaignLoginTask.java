/*
 * Waits for the cached widget JSON, picks the campaign entry matching the manager's campaign id
 * (or the file's default_campaign) and stores it as the manager's login settings. The login type
 * then decides whether the supplied mobile or email is compared with the one saved in preferences:
 * a changed identity deletes the cached user file and forces an API call, and a known identity
 * still needs this campaign's stats in that cache. The supplied details are then saved to
 * preferences, and the task either starts an ApiRequest or fills the shared response and posts it
 * through postUserDetailsResult. Each failure reply carries Authentication fail and an ErrorType
 * code.
 */
package com.ixvora.ixvora;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ixvora.ixvora.network.ApiRequest;
import com.ixvora.ixvora.helpers.PrefsManager;
import com.ixvora.ixvora.util.JsonFileReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resolves the campaign's login settings, decides whether the user must be re-registered, and
 * either calls the API or reports a result through the user-details callback.
 */
class CampaignLoginTask implements Runnable {
  /**
   * Saved under customValues in preferences and sent as customValue in the API bundle.
   */
  final String customValues;
  final IxvoRaImpl manager;
  final PrefsManager prefs;
  /**
   * Caller's object, filled in place and handed to postUserDetailsResult on every path that
   * replies.
   */
  final JSONObject response;
  final String subscriptionId;

  CampaignLoginTask(IxvoRaImpl manager, PrefsManager prefs, JSONObject response, String subscriptionId, String customValues) {
    this.manager = manager;
    this.prefs = prefs;
    this.response = response;
    this.subscriptionId = subscriptionId;
    this.customValues = customValues;
  }

  @Override
  public void run() {
    try {
      // Counts one-second waits; an interrupted sleep still counts, so the loop always ends after
      // ten checks.
      int attempts = 0;
      JSONObject widgetData = null;
      // Cleared first, so an earlier call's campaign can't stand in for one this call doesn't find.
      this.manager.loginSettings = null;
      // Wait up to ten seconds for the widget file to be written
      while (attempts < 10) {
        if (!prefs.getPreferences().getBoolean("WidgetFileWritten", false)) {
          try {
            Thread.sleep(1000);
          } catch (InterruptedException e) {
            Log.e("IR-IRA", "Error7 = " + e);
          }
          attempts++;
        } else {
          // Read only after the flag is set; the name depends on brandId, e.g. brand 42 reads
          // ir_widget_42.txt.
          widgetData = new JsonFileReader(this.manager.context).readJsonFile("ir_widget_" + this.manager.brandId + ".txt");
          break;
        }
      }
      if (widgetData != null) {
        // A missing campaigns key throws, and the outer catch then skips the null check below, so
        // no failure reply is posted from here.
        JSONArray campaigns = widgetData.getJSONArray("campaigns");
        if (campaigns.length() > 0) {
          // Zero means no campaign was chosen, so the file's default_campaign is used, e.g. 0
          // becomes 15 if that is the default.
          if (this.manager.campaignId == 0) {
            this.manager.campaignId = widgetData.getInt("default_campaign");
          }
          // The default can itself be 0, in which case no entry is searched and the
          // campaign-not-found reply follows.
          if (this.manager.campaignId != 0) {
            for (int i = 0; i < campaigns.length(); i++) {
              JSONObject camp = campaigns.getJSONObject(i);
              // If no entry matches, loginSettings stays null.
              if (this.manager.campaignId == camp.getInt("campaignID")) {
                this.manager.loginSettings = camp;
                break;
              }
            }
          }
        }
      } else {
        IxvoRaImpl.logDebug("InCmpLogin", "widget file not writtenIR!!!!");
      }
      
      // One reply, ErrorType 3, covers both an unwritten widget file and a campaign id with no
      // matching entry.
      if (this.manager.loginSettings == null) {
        this.response.put("Authentication", "fail");
        this.response.put("Error", "Campaign data not found");
        this.response.put("ErrorType", "3");
        this.manager.postUserDetailsResult(this.response);
        return;
      }
      // A missing auto_login key counts as enabled; only the exact string 0 disables login.
      String autoLoginValue = this.manager.loginSettings.has("auto_login") ? this.manager.loginSettings.getString("auto_login") : "1";
      if (autoLoginValue.equals("0")) {
        IxvoRaImpl.logDebug("IR!!!", "Autologin is disabled for this campaign from IR web panel. Please enable autologin first from panel to setup user details for this campaign.");
        this.response.put("Authentication", "fail");
        this.response.put("Error", "Invalid authentication");
        this.response.put("ErrorType", "4");
        this.manager.postUserDetailsResult(this.response);
        return;
      } else {
        if (this.manager.loginSettings.has("login_type")) {
          this.manager.loginType = this.manager.loginSettings.getInt("login_type");
        }
      }
    } catch (Exception e) {
      // Any JSON error above is only logged; the identity checks still run with whatever loginType
      // and campaignId hold.
      Log.e("IR-IRA", "Error8 = " + e);
    }

    // loginType keeps its earlier value when login_type is absent or parsing failed.
    if (this.manager.loginType == 2) {
      if (TextUtils.isEmpty(this.manager.userMobile)) {
        // No API call and an immediate ErrorType 7 reply when the identifier is empty.
        this.manager.hitApiFlag = false;
        try {
          this.response.put("Authentication", "fail");
          this.response.put("Error", "Parameter missing");
          this.response.put("ErrorType", "7");
        } catch (JSONException e) {
          Log.e("IR-IRA", "Error15 = " + e);
        }
        this.manager.postUserDetailsResult(this.response);
        return;
      }
      String storedMobile = prefs.getPreferences().getString("mobile", "");
      // An unsaved or different mobile means a new user, so the old user cache is deleted and
      // marked unwritten before the API is hit.
      if (storedMobile.equals("") || !storedMobile.equals(this.manager.userMobile)) {
        this.manager.context.deleteFile("ir_user_" + this.manager.brandId + ".txt");
        prefs.putBoolean("UserFileWritten", false);
        this.manager.hitApiFlag = true;
      } else {
        this.manager.hitApiFlag = false;
      }
    } else if (TextUtils.isEmpty(this.manager.userEmail)) {
      this.manager.hitApiFlag = false;
      try {
        this.response.put("Authentication", "fail");
        this.response.put("Error", "Parameter missing");
        this.response.put("ErrorType", "7");
      } catch (JSONException e) {
        Log.e("IR-IRA", "Error16 = " + e);
      }
      this.manager.postUserDetailsResult(this.response);
      return;
    } else {
      String storedEmail = prefs.getPreferences().getString("email", "");
      // Same new-user rule as the mobile branch, applied to email.
      if (storedEmail.equals("") || !storedEmail.equals(this.manager.userEmail)) {
        this.manager.context.deleteFile("ir_user_" + this.manager.brandId + ".txt");
        prefs.putBoolean("UserFileWritten", false);
        this.manager.hitApiFlag = true;
      } else {
        this.manager.hitApiFlag = false;
      }
    }

    // Even for a known user, the cache must be readable and hold this campaign's stats; else the
    // API is called.
    if (!this.manager.hitApiFlag && this.manager.campaignId != 0) {
      if (prefs.getPreferences().getBoolean("UserFileWritten", false)) {
        JSONObject userRecords = new JsonFileReader(this.manager.context).readJsonFile("ir_user_" + this.manager.brandId + ".txt");
        try {
          // Stats live under userStats2 keyed by the campaign id as a string, e.g. campaign 15 is
          // looked up as "15".
          JSONObject allCampaigns = (userRecords == null || !userRecords.has("userStats2")) ? null : userRecords.getJSONObject("userStats2");
          JSONObject campaignData = (allCampaigns == null || !allCampaigns.has(this.manager.campaignId + "")) ? null : allCampaigns.getJSONObject(this.manager.campaignId + "");
          this.manager.hitApiFlag = campaignData == null;
        } catch (Exception e) {
          // A malformed cache is treated like a missing one.
          this.manager.hitApiFlag = true;
        }
      } else {
        this.manager.hitApiFlag = true;
      }
    }
    Log.i("IR-IRA", "Final, CampaignID found is " + this.manager.campaignId);
    // Saved on every path that reaches here, so the next call compares against these values.
    prefs.putString("email", this.manager.userEmail);
    prefs.putString("fname", this.manager.userName);
    prefs.putString("mobile", this.manager.userMobile);
    prefs.putString("subscriptionID", this.subscriptionId);
    prefs.putBoolean("autoLogin", true);
    prefs.putString("customValues", this.customValues);
    // A campaign id of 0 never calls the API, even with hitApiFlag set; it falls through to the
    // reply below.
    if (this.manager.hitApiFlag && this.manager.campaignId != 0) {
      Bundle paramsBundle = new Bundle();
      paramsBundle.putString("email", this.manager.userEmail);
      paramsBundle.putString("mobile", this.manager.userMobile);
      paramsBundle.putString("fname", this.manager.userName);
      paramsBundle.putString("subscriptionID", this.subscriptionId);
      paramsBundle.putInt("campaignID", this.manager.campaignId);
      paramsBundle.putString("customValue", this.customValues);
      // Cleared before the request so the cache counts as unwritten until the flag is set again.
      prefs.putBoolean("UserFileWritten", false);
      new ApiRequest(this.manager.context, paramsBundle, prefs.getPreferences(), null).execute();
    } else {
      // Success requires the cache flag; hitApi is normally false here and true only when
      // campaignId is 0 with hitApiFlag set.
      if (prefs.getPreferences().getBoolean("UserFileWritten", false)) {
        try {
          this.response.put("Authentication", "success");
          this.response.put("hitApi", this.manager.hitApiFlag);
        } catch (JSONException e) {
          Log.e("IR-IRA", "Error17 = " + e);
        }
      } else {
        try {
          this.response.put("Authentication", "fail");
          // ErrorType 2 means no usable cached user data and no API call was made.
          this.response.put("Error", "Data not found");
          this.response.put("ErrorType", "2");
        } catch (JSONException e) {
          Log.e("IR-IRA", "Error18 = " + e);
        }
      }
      this.manager.postUserDetailsResult(this.response);
    }
  }
}
