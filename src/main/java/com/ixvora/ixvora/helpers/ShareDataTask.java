/*
 * Runs on the worker thread started by requestShareData. It waits for the widget file, finds the
 * requested or default campaign, and then either answers from the saved user file or fetches user
 * details through ApiRequest. State passes through the owner's fields and the static
 * ReferralDataManager.campaign, and also through keys in the "IxvoRa" preferences. Each path ends
 * in one of three ways: processResponse, deliverResponse with an error object, or
 * ApiRequest.execute, which then takes over delivery.
 */
package com.ixvora.ixvora.helpers;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixvora.ixvora.IxvoRaImpl;
import com.ixvora.ixvora.util.JsonFileReader;
import com.ixvora.ixvora.network.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

class ShareDataTask implements Runnable {
    final ReferralDataManager owner;
    /**
     * 0 means "use the widget's default_campaign".
     */
    final int campaignId;
    final String mobile;
    final String email;
    final String firstName;
    ShareDataTask(ReferralDataManager owner, int campaignId, String mobile, String email, String firstName) {
        this.owner = owner;
        this.campaignId = campaignId;
        this.mobile = mobile;
        this.email = email;
        this.firstName = firstName;
    }

    @Override
    public void run() {
        SharedPreferences sharedPreferences = owner.getPreferences(owner.context);
        // The bid preference, 0 if unset, names both files; bid 42 gives "ir_widget_42.txt" and
        // "ir_user_42.txt".
        int bid = sharedPreferences.getInt("bid", 0);
        // Clears the shared campaign so a match from an earlier request is never used for this
        // one.
        ReferralDataManager.campaign = null;
        JSONObject widgetJson = null;
        owner.campaignId = campaignId;
        // Empty or null inputs become "" so later isEmpty and equals checks on owner.mobile and
        // owner.inputEmail never see null.
        owner.mobile = (!TextUtils.isEmpty(mobile)) ? mobile : "";
        owner.inputEmail = (!TextUtils.isEmpty(email)) ? email : "";
        // Polls up to 10 times, one second apart, for the widget file to be flagged as written. If
        // it never is, widgetJson stays null and the caller gets "Campaign data not found" after
        // about 10 seconds.
        for (int i = 0; i < 10; i++) {
            // The flag is re-read from preferences on each pass of the loop.
            if (owner.getPreferences(owner.context).getBoolean("WidgetFileWritten", false)) {
                JsonFileReader jsonFileReader = new JsonFileReader(owner.context);
                widgetJson = jsonFileReader.readJsonFile("ir_widget_" + bid + ".txt");
                break;
            } else {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupted sleep ends the task at once with ErrorType "1" and "Request
                    // timeout".
                    try {
                        owner.response.put("Authentication", "fail");
                        owner.response.put("Error", "Request timeout");
                        owner.response.put("ErrorType", "1");
                    } catch (Exception ex) {
                        IxvoRaImpl.logDebug("IR-SDC", "Error1 = " + ex);
                    }
                    owner.deliverResponse(owner.response);
                    return;
                }
            }
        }

        // widgetJson is null here both when the flag never appeared and when the file read
        // returned null.
        if (widgetJson != null) {
            try {
                // getJSONArray throws when "campaigns" is missing; the outer catch then answers
                // with ErrorType "3".
                JSONArray campaigns = widgetJson.getJSONArray("campaigns");
                if (campaigns.length() > 0) {
                    // With campaignId 0 and default_campaign 7, the loop below looks for the entry
                    // whose campaignID is 7.
                    if (owner.campaignId == 0) {
                        owner.campaignId = widgetJson.getInt("default_campaign");
                    }
                    if (owner.campaignId != 0) {
                        // The first entry with a matching campaignID is used.
                        for (int i = 0; i < campaigns.length(); i++) {
                            JSONObject jsonObject = campaigns.getJSONObject(i);
                            if (owner.campaignId == jsonObject.getInt("campaignID")) {
                                ReferralDataManager.campaign = jsonObject;
                                break;
                            }
                        }
                    }

                    if (ReferralDataManager.campaign.length() > 0 && ReferralDataManager.campaign != null) {
                        String auto_login = "1";
                        if (ReferralDataManager.campaign.has("auto_login")) {
                            auto_login = ReferralDataManager.campaign.getString("auto_login");
                        }
                        // Only "0" turns auto-login off. A missing key or any other value, such as
                        // "yes", counts as "1".
                        auto_login = auto_login.equals("0") ? "0" : "1";

                        if (auto_login.equals("1")) {
                            // login_type 2 identifies the user by mobile number; any other value
                            // uses email.
                            int login_type = 1;
                            if (ReferralDataManager.campaign.has("login_type")) {
                                login_type = ReferralDataManager.campaign.getInt("login_type");
                            }

                            boolean process;
                            if (login_type == 2) {
                                if (!owner.mobile.isEmpty()) {
                                    String storedMobile = sharedPreferences.getString("mobile", "");
                                    // A mobile equal to the stored one reuses the saved user file.
                                    // A different mobile, or none stored, deletes that file and
                                    // clears UserFileWritten so new details are fetched.
                                    if (!storedMobile.equals("") && storedMobile.equals(owner.mobile)) {
                                        process = false;
                                    } else {
                                        // Deleting the file and clearing the flag together keep
                                        // the saved-data path below from reading the previous
                                        // user's data.
                                        owner.context.deleteFile("ir_user_" + bid + ".txt");
                                        SharedPreferences.Editor editor = owner.getPreferences(owner.context).edit();
                                        editor.putBoolean("UserFileWritten", false);
                                        editor.apply();
                                        process = true;
                                    }
                                } else {
                                    // With no mobile given and autoLogin off, the task answers
                                    // now. It uses the saved user if one is flagged, and a null
                                    // user otherwise or when the read fails, so only campaign
                                    // texts are filled.
                                    if (!sharedPreferences.getBoolean("autoLogin", false)) {
                                        if (sharedPreferences.getBoolean("UserFileWritten", false)) {
                                            try {
                                                JsonFileReader jsonFileReader = new JsonFileReader(owner.context);
                                                owner.userData = jsonFileReader.readJsonFile("ir_user_" + bid + ".txt");
                                                owner.processResponse(owner.userData, owner.campaignId, ReferralDataManager.campaign);
                                            } catch (Exception ex1) {
                                                owner.processResponse(null, owner.campaignId, ReferralDataManager.campaign);
                                            }
                                        } else {
                                            owner.processResponse(null, owner.campaignId, ReferralDataManager.campaign);
                                        }
                                        return;
                                    }
                                    // With no mobile given but autoLogin on, the task goes on to
                                    // the saved-data check below.
                                    process = false;
                                }
                            } else {
                                // The email branch has the same rules as the mobile branch,
                                // matched against the stored "email" preference.
                                if (!owner.inputEmail.isEmpty()) {
                                    String storedEmail = sharedPreferences.getString("email", "");
                                    if (!storedEmail.equals("") && storedEmail.equals(owner.inputEmail)) {
                                        process = false;
                                    } else {
                                        owner.context.deleteFile("ir_user_" + bid + ".txt");
                                        SharedPreferences.Editor editor = owner.getPreferences(owner.context).edit();
                                        editor.putBoolean("UserFileWritten", false);
                                        editor.apply();
                                        process = true;
                                    }
                                } else {
                                    if (!sharedPreferences.getBoolean("autoLogin", false)) {
                                        if (sharedPreferences.getBoolean("UserFileWritten", false)) {
                                            try {
                                                JsonFileReader jsonFileReader = new JsonFileReader(owner.context);
                                                owner.userData = jsonFileReader.readJsonFile("ir_user_" + bid + ".txt");
                                                owner.processResponse(owner.userData, owner.campaignId, ReferralDataManager.campaign);
                                            } catch (Exception ex1) {
                                                owner.processResponse(null, owner.campaignId, ReferralDataManager.campaign);
                                            }
                                        } else {
                                            owner.processResponse(null, owner.campaignId, ReferralDataManager.campaign);
                                        }
                                        return;
                                    }
                                    process = false;
                                }
                            }

                            // Saved data is used only if it has userStats2 with an entry for this
                            // campaign. For campaign 7 that means userStats2["7"]; getJSONObject
                            // throws when either is missing.
                            if (!process && owner.campaignId != 0) {
                                if (sharedPreferences.getBoolean("UserFileWritten", false)) {
                                    // use the saved user data when it holds stats for this campaign
                                    JSONObject userStats2 = null;
                                    JSONObject userStatsDetails = null;
                                    // When the entry exists, processResponse answers from the file
                                    // and the task returns. Otherwise the catch leaves a lookup
                                    // null and process becomes true.
                                    try {
                                        JsonFileReader jsonFileReader = new JsonFileReader(owner.context);
                                        owner.userData = jsonFileReader.readJsonFile("ir_user_" + bid + ".txt");
                                        userStats2 = owner.userData.getJSONObject("userStats2");
                                        userStatsDetails = userStats2.getJSONObject(owner.campaignId + "");
                                        owner.processResponse(owner.userData, owner.campaignId, ReferralDataManager.campaign);
                                        return;
                                    } catch (Exception ex) {
                                        // saved user data is missing or incomplete
                                    }
                                    process = userStats2 == null || userStatsDetails == null;
                                } else {
                                    // There is no saved user file, so details must be fetched.
                                    process = true;
                                }
                            }

                            // ShareData and userDetailsPending are set before the request starts.
                            // ApiRequest.execute then takes over delivering the outcome, and this
                            // task sends no response itself.
                            if (process) {
                                // The ShareData flag is written before the request starts.
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putBoolean("ShareData", true);
                                editor.apply();
                                Bundle inputParams = new Bundle();
                                // Email and mobile are "" when not given; firstName is passed
                                // unchanged and may be null.
                                inputParams.putString("email", owner.inputEmail);
                                inputParams.putString("mobile", owner.mobile);
                                inputParams.putString("fname", firstName);
                                inputParams.putInt("campaignID", owner.campaignId);
                                IxvoRaImpl.userDetailsPending = true;
                                ApiRequest apiRequest = new ApiRequest(owner.context, inputParams, sharedPreferences, ReferralDataManager.campaign);
                                // No response is delivered on this path; the outcome is left to
                                // ApiRequest.
                                apiRequest.execute();
                            }
                        } else {
                            // An auto_login of "0" ends with ErrorType "4" and "Invalid
                            // authentication".
                            IxvoRaImpl.logDebug("IR!!!", "Autologin is disabled for this campaign from IR web panel. Please enable autologin first from panel to setup user details for this campaign.");
                            owner.response.put("Authentication", "fail");
                            owner.response.put("Error", "Invalid authentication");
                            owner.response.put("ErrorType", "4");
                            owner.deliverResponse(owner.response);
                            return;
                        }
                    } else {
                        // A matched campaign object that has no keys ends here with ErrorType "3".
                        try {
                            owner.response.put("Authentication", "fail");
                            owner.response.put("Error", "Campaign data not found");
                            owner.response.put("ErrorType", "3");
                        } catch (Exception ex) {
                            IxvoRaImpl.logDebug("IR-SDC", "Error2 = " + ex);
                        }
                        owner.deliverResponse(owner.response);
                    }
                } else {
                    // A widget with an empty campaigns array ends here.
                    try {
                        owner.response.put("Authentication", "fail");
                        owner.response.put("Error", "Campaign data not found");
                        owner.response.put("ErrorType", "3");
                    } catch (Exception ex) {
                        IxvoRaImpl.logDebug("IR-SDC", "Error3 = " + ex);
                    }
                    owner.deliverResponse(owner.response);
                }
            } catch (Exception ex) {
                // Any exception thrown in the block above is reported as "Campaign data not
                // found", ErrorType "3". This includes a missing key in the widget or campaign, or
                // a failed put.
                try {
                    owner.response.put("Authentication", "fail");
                    owner.response.put("Error", "Campaign data not found");
                    owner.response.put("ErrorType", "3");
                } catch (Exception ex1) {
                    IxvoRaImpl.logDebug("IR-SDC", "Error4 = " + ex1);
                }
                owner.deliverResponse(owner.response);
            }
        } else {
            // Reached after ten passes with no WidgetFileWritten flag, or when the widget file
            // read returned null.
            try {
                owner.response.put("Authentication", "fail");
                owner.response.put("Error", "Campaign data not found");
                owner.response.put("ErrorType", "3");
            } catch (Exception ex1) {
                IxvoRaImpl.logDebug("IR-SDC", "Error5 = " + ex1);
            }
            owner.deliverResponse(owner.response);
        }
    }
}
