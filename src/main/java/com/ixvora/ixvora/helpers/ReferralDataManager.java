/*
 * Builds the JSON share response for one referral campaign and hands it to the SDK's sharing
 * listener on the main thread. requestShareData either answers at once with ErrorType "8" when
 * offline or starts a ShareDataTask on a new thread. That task fills this object's userData,
 * campaignId, mobile and inputEmail fields and the static campaign, then calls processResponse,
 * deliverResponse or an ApiRequest. processResponse caches campaign and user strings in private
 * fields, fills placeholders through replaceTemplateTokens, builds one share text per channel and
 * puts everything into response. deliverResponse stores the final object in result and posts a
 * ShareDataRunnable, which reads result when it runs.
 */
package com.ixvora.ixvora.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.ixvora.ixvora.IxvoRaImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the share response for the sharing listener.
 */
public class ReferralDataManager {
    /**
     * Used for the preferences file, for the user and widget files the task reads, and for the
     * main looper in deliverResponse.
     */
    Context context;

    /**
     * Set by ShareDataTask from the saved user file before it calls processResponse with it.
     */
    JSONObject userData;
    /**
     * Created anew by each requestShareData call; both this class and ShareDataTask add keys to
     * this same object before passing it to deliverResponse.
     */
    JSONObject response;
    /**
     * ShareDataRunnable reaches the sharing listener through this field.
     */
    IxvoRaImpl sdk;
    /**
     * Replaced on every deliverResponse call; ShareDataRunnable passes whatever object is here
     * when it runs.
     */
    JSONObject result;
    private JSONObject homeDescription;
    /**
     * ShareDataTask sets mobile and inputEmail, turning null or empty input into "".
     */
    String mobile;
    String inputEmail;
    /**
     * Holds the requested id; ShareDataTask replaces 0 with the widget's default_campaign.
     */
    int campaignId;
    /**
     * Static, so every instance shares it; ShareDataTask clears it at the start of each run and
     * sets it to the matching entry of the widget's campaigns array.
     */
    static JSONObject campaign;

    public ReferralDataManager(Context context, IxvoRaImpl sdk) {
        this.context = context;
        this.sdk = sdk;
    }

    // request and start updating data
    public void requestShareData(final String firstName, final String email, final String mobile, int campaignId) {
        // A fresh object per request, so keys from an earlier request cannot reach this one's
        // listener.
        response = new JSONObject();
        // The connectivity check goes through IxvoRaImpl.getInstance(context), not through the sdk
        // field.
        if (IxvoRaImpl.getInstance(context).isNetworkAvailable()) {
            // The task may sleep for up to ten seconds and read files, and it ends by delivering a
            // response or starting an ApiRequest. This method returns before any result exists.
            Thread t = new Thread(new ShareDataTask(this, campaignId, mobile, email, firstName));
            t.start();
        } else {
            try {
                response.put("Authentication", "fail");
                response.put("Error", "No internet connection");
                response.put("ErrorType", "8");
            } catch (Exception ex) {
                IxvoRaImpl.logDebug("IR-SDC", "Error6 = " + ex);
            }
            // The offline answer is still posted to the main thread, because deliverResponse posts
            // every result.
            deliverResponse(response);
        }
    }

    //check coming data, and process it
    public void processResponse(JSONObject userData, int campaignId, JSONObject campaignData) {
        JSONObject userStatsObj;
        JSONObject userStatsDetails;
        JSONObject stats;
        // A form type of 0 means boxDesc or description is a plain string. Any other value means
        // it is an object holding heading, description and banner keys.
        int homeFormType = 0;
        int loginFormType = 0;
        JSONObject loginScreenData = new JSONObject();
        JSONObject shareScreenData = new JSONObject();

        String shareText_main;
        String shareText_fb;
        String shareText_whatsapp;
        String shareText_email;
        String shareText_sms;
        String shareText_twitter;
        String shareText_li;
        String shareText_pin;

        String fbImage = null;

        String homeTitleText = "";
        String homeDescText = "";
        String homeBanner = "";
        String loginTitleText = "";
        String loginDescText = "";
        String loginBanner = "";
        // Nothing of an earlier user or campaign is carried into this response.
        customerName = email = referralCode = referralLink = uniqueCode = null;
        shareText = inviteMailSubject = inviteMail = whatsappText = howItWorks = tnc = null;
        shareDescription = loginBoxText = null;
        loginBoxDesc = homeDescription = null;

        // A null campaign skips all parsing and goes to the ErrorType "3" branch at the end.
        if (campaignData != null) {
            try {
                // Success is recorded first. A later parse failure is only logged, so the listener
                // can still get success with empty texts.
                response.put("Authentication", "success");
                if (campaignData.has("login_form_type")) {
                    loginFormType = campaignData.getInt("login_form_type");
                }
                if (campaignData.has("home_form_type")) {
                    homeFormType = campaignData.getInt("home_form_type");
                }
                // The form type decides whether boxDesc is read as a string or as an object. If
                // the shape does not match, the getter throws and the catch below skips the
                // remaining fields.
                if (loginFormType == 0) {
                    loginBoxText = campaignData.getString("boxDesc");
                } else {
                    loginBoxDesc = campaignData.getJSONObject("boxDesc");
                }
                if (homeFormType == 0) {
                    shareDescription = campaignData.getString("description");
                } else {
                    // optJSONObject gives null when description is not an object. In that case the
                    // home branch below is skipped and the home texts stay "".
                    homeDescription = campaignData.optJSONObject("description");
                }
                if (campaignData.has("shareText")) {
                    shareText = campaignData.getString("shareText");
                }
                if (campaignData.has("inviteMailSubj"))
                    inviteMailSubject = campaignData.getString("inviteMailSubj");
                if (campaignData.has("inviteMail"))
                    inviteMail = campaignData.getString("inviteMail");
                if (campaignData.has("whatsapp"))
                    whatsappText = campaignData.getString("whatsapp");
                if (campaignData.has("howItWorks"))
                    howItWorks = campaignData.getString("howItWorks");
                if (campaignData.has("tnc"))
                    tnc = campaignData.getString("tnc");
            } catch (Exception ex) {
                // A parse failure here skips the remaining campaign fields, which stay null.
                IxvoRaImpl.logDebug("IR-SDC", "Error7 = " + ex);
            }

            // Check data and extract it if possible
            if (userData != null) {
                try {
                    if (userData.has("fname")) {
                        customerName = userData.getString("fname");
                        response.put("CustomerName", customerName);
                    }
                    if (userData.has("email")) {
                        email = userData.getString("email");
                        response.put("Email", email);
                    }

                    if (userData.has("referral_code")) {
                        referralCode = userData.getString("referral_code");
                        response.put("referral_code", referralCode);
                    }

                    // userStats2 holds one entry per campaign, keyed by the id as text; for
                    // campaignId 7 the key is "7".
                    if (userData.has("userStats2"))
                        userStatsObj = userData.getJSONObject("userStats2");
                    else {
                        userStatsObj = null;
                    }

                    if (userStatsObj != null && userStatsObj.has(campaignId + "")) {
                        userStatsDetails = userStatsObj.getJSONObject(campaignId + "");

                        if (userStatsDetails != null) {
                            if (userStatsDetails.has("referral_link")) {
                                referralLink = userStatsDetails.getString("referral_link");
                                response.put("referral_link", referralLink);
                            }

                            if (userStatsDetails.has("unique_code")) {
                                uniqueCode = userStatsDetails.getString("unique_code");
                                response.put("unique_code", uniqueCode);
                            }

                            // This inner try means a malformed stats block only leaves "stats"
                            // out; the keys already put above stay in the response.
                            try {
                                if (userStatsDetails.has("stats")) {
                                    stats = userStatsDetails.getJSONObject("stats");
                                    JSONObject doneStats = new JSONObject();
                                    // getString turns numbers into text, so a totalInvites of 5 is
                                    // passed on as "5". Only keys that are present are copied, so
                                    // "stats" can be an empty object.
                                    if (stats.has("totalInvites"))
                                        doneStats.put("totalInvites", stats.getString("totalInvites"));
                                    if (stats.has("totalClicks"))
                                        doneStats.put("totalClicks", stats.getString("totalClicks"));
                                    if (stats.has("totalConverts"))
                                        doneStats.put("totalConverts", stats.getString("totalConverts"));
                                    response.put("stats", doneStats);
                                }
                            } catch (Exception ex2) {
                                IxvoRaImpl.logDebug("IR-SDC", "Error16 = " + ex2);
                            }
                        }
                    }
                } catch (Exception ex) {
                    IxvoRaImpl.logDebug("IR-SDC", "Error8 = " + ex);
                }
            }

            //check login screen desc type and process it
            if (loginFormType == 0) {// FormType simple
                // A null loginBoxText, left by a parse failure, comes back as "" because
                // replaceTemplateTokens maps null to "".
                loginBoxText = replaceTemplateTokens(loginBoxText, userData, campaignId);

            } else { // FormType information
                try {
                    if (loginBoxDesc != null) {
                        if (loginBoxDesc.has("head_text")) {
                            loginTitleText = loginBoxDesc.getString("head_text");
                            loginTitleText = replaceTemplateTokens(loginTitleText, userData, campaignId);
                        }

                        if (loginBoxDesc.has("desc_text")) {
                            loginDescText = loginBoxDesc.getString("desc_text");
                            loginDescText = replaceTemplateTokens(loginDescText, userData, campaignId);
                        }

                        if (loginBoxDesc.has("simple_banner")) {
                            loginBanner = loginBoxDesc.getString("simple_banner");
                        }
                    }
                } catch (Exception ex) {
                    IxvoRaImpl.logDebug("IR-SDC", "Error9 = " + ex);
                }
            }

            try {
                if (homeFormType == 0) {
                    // For the object form, each missing key leaves "" after optString. That value
                    // still goes through the placeholder pass.
                    shareDescription = replaceTemplateTokens(shareDescription, userData, campaignId);
                } else if (homeDescription != null) {
                    // A missing home key gives "". The optional re-read below then only repeats
                    // these values from the same object.
                    homeTitleText = homeDescription.optString("home_head_text");
                    homeTitleText = replaceTemplateTokens(homeTitleText, userData, campaignId);

                    homeDescText = homeDescription.optString("home_desc_text");
                    homeDescText = replaceTemplateTokens(homeDescText, userData, campaignId);

                    homeBanner = homeDescription.optString("home_simple_banner");

                    if (this.homeDescription != null) {
                        if (this.homeDescription.has("home_head_text")) {
                            homeTitleText = this.homeDescription.getString("home_head_text");
                            homeTitleText = replaceTemplateTokens(homeTitleText, userData, campaignId);
                        }

                        if (this.homeDescription.has("home_desc_text")) {
                            homeDescText = this.homeDescription.getString("home_desc_text");
                            homeDescText = replaceTemplateTokens(homeDescText, userData, campaignId);
                        }

                        if (this.homeDescription.has("home_simple_banner")) {
                            homeBanner = this.homeDescription.getString("home_simple_banner");
                        }
                    }
                }
            } catch (JSONException ex) {
                IxvoRaImpl.logDebug("IR-SDC", "Error10 = " + ex);
            }

            // After these four calls none of these texts is null, so the concatenations below
            // never contain the word null from them.
            shareText = replaceTemplateTokens(shareText, userData, campaignId);
            inviteMailSubject = replaceTemplateTokens(inviteMailSubject, userData, campaignId);
            inviteMail = replaceTemplateTokens(inviteMail, userData, campaignId);
            whatsappText = replaceTemplateTokens(whatsappText, userData, campaignId);

            // Each channel adds its own r value to the link. For referralLink "L" and shareText
            // "Join", shareText becomes "L Join", sms becomes "L?r=sms Join" and fb becomes
            // "L?r=fb Join"; WhatsApp and email use their own texts instead.
            if (referralLink != null) {
                shareText_main = referralLink + " " + shareText;
                shareText_whatsapp = referralLink + "?r=wa " + whatsappText;
                shareText_email = referralLink + "?r=email " + inviteMail;
                shareText_sms = referralLink + "?r=sms " + shareText;
                shareText_twitter = referralLink + "?r=tw " + shareText;
                shareText_li = referralLink + "?r=li " + shareText;
                shareText_pin = referralLink + "?r=pi " + shareText;
                shareText_fb = referralLink + "?r=fb " + shareText;
            } else {
                // With no referral link, each channel gets the plain text with no link in front.
                shareText_main = shareText;
                shareText_fb = shareText;
                shareText_whatsapp = whatsappText;
                shareText_email = inviteMail;
                shareText_sms = shareText;
                shareText_twitter = shareText;
                shareText_li = shareText;
                shareText_pin = shareText;
            }

            if(shareText_fb==null){
                shareText_fb = "";
            }

            try {
                if (campaignData.has("fbImage")) {
                    fbImage = campaignData.getString("fbImage");
                }
            } catch (JSONException ex) {
                IxvoRaImpl.logDebug("IR-SDC", "Error11 = " + ex);
            }

            if (fbImage == null) {
                fbImage = "";
            }

            // The Facebook entry is a plain string in brace form, not JSON. For "L?r=fb Join" and
            // no image it reads "{", "fbLink= L?r=fb Join", " fbImage= ", "}" on four lines.
            shareText_fb = "{\n" +
                    "fbLink= " + shareText_fb + "\n" +
                    " fbImage= " + fbImage + "\n" +
                    "}";

            try {
                // These four keys carry the texts without the link; the channel keys below carry
                // them with it.
                response.put("popup_shareText", shareText);
                response.put("shareSubject", inviteMailSubject);
                response.put("inviteMail", inviteMail);
                response.put("whatsp_txt", whatsappText);

                response.put("shareText", shareText_main);
                response.put("email_shareText", shareText_email);
                response.put("whatsapp_shareText", shareText_whatsapp);
                response.put("sms_shareText", shareText_sms);
                response.put("twitter_shareText", shareText_twitter);
                response.put("linkedin_shareText", shareText_li);
                response.put("pinterest_shareText", shareText_pin);
                response.put("fb_shareText", shareText_fb);

                // loginScreenData, and shareScreenData below, are a string for form type 0 and an
                // object otherwise, so the listener must accept both shapes.
                if (loginFormType == 0) {// FormType simple
                    response.put("loginScreenData", loginBoxText);
                } else { // FormType information
                    loginScreenData.put("heading", loginTitleText);
                    loginScreenData.put("description", loginDescText);
                    loginScreenData.put("banner_imageLink", loginBanner);

                    response.put("loginScreenData", loginScreenData);
                }

                if (homeFormType == 0) {
                    response.put("shareScreenData", shareDescription);
                } else {
                    shareScreenData.put("heading", homeTitleText);
                    shareScreenData.put("description", homeDescText);
                    shareScreenData.put("banner_imageLink", homeBanner);

                    response.put("shareScreenData", shareScreenData);
                }

                // Unlike the texts above, these two keys are left out entirely when their value is
                // null or empty.
                if (howItWorks != null && !howItWorks.isEmpty()) {
                    response.put("howItWorks", howItWorks);
                }

                if (tnc != null && !tnc.isEmpty()) {
                    response.put("tnc", tnc);
                }
            } catch (JSONException ex) {
                IxvoRaImpl.logDebug("IR-SDC", "Error12 = " + ex);
            }
            deliverResponse(response);
        } else {
            // Uses the same ErrorType "3" that ShareDataTask uses when it finds no campaign.
            try {
                response.put("Authentication", "fail");
                response.put("Error", "Campaign data not found");
                response.put("ErrorType", "3");
                deliverResponse(response);
            } catch (Exception e) {
                IxvoRaImpl.logDebug("IR-SDC", "Error13 = " + e);
            }
        }
    }

    /**
     * A private preferences file named "IxvoRa". ShareDataTask reads bid, WidgetFileWritten,
     * UserFileWritten, autoLogin, mobile and email from it.
     */
    final SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("IxvoRa", Context.MODE_PRIVATE); // 0 - for private mode
    }

    /**
     * These cached values are reset at the start of processResponse, filled from campaign and user
     * data, and overwritten by replaceTemplateTokens as it reads the user object.
     */
    private String inviteMailSubject;
    private String inviteMail;
    private String whatsappText;
    private String shareDescription;
    private String customerName;
    private String email;
    private String referralCode;
    private String referralLink;
    private String uniqueCode;
    private String loginBoxText;
    private String shareText;
    private JSONObject loginBoxDesc;
    private String howItWorks;
    private String tnc;

    /**
     * Replaces placeholders such as {referrer code} and {unique code} with user values; a null
     * value or the literal "null" gives "". It also updates the cached user fields as a side
     * effect and trims the result. A null text, a text the campaign lacks, gives "".
     */
    private String replaceTemplateTokens(String text, JSONObject user, int campaignId) {
        if (text == null) {
            text = "";
        }
        try {
            JSONObject userStatsObj;
            JSONObject userStatsDetails = null;
            // User values replace the cached fields only for keys that are present. A missing key
            // keeps whatever processResponse stored earlier in this call.
            if (user != null) {

                if (user.has("userStats2"))
                    userStatsObj = user.getJSONObject("userStats2");
                else {
                    userStatsObj = null;
                }

                // Because the cached fields are overwritten here, later calls with the same user
                // see the same values even when processResponse found none.
                if (user.has("referral_code")) {
                    referralCode = user.getString("referral_code");
                }
                if (user.has("email")) {
                    email = user.getString("email");
                }
                if (user.has("fname")) {
                    customerName = user.getString("fname");
                }
            } else {
                userStatsObj = null;
            }

            // replace swaps every occurrence. "Use {referrer code} now" with code "AB12" becomes
            // "Use AB12 now". With the string "null", it becomes "Use  now".
            if (text.contains("{referrer code}")) {
                if (referralCode == null || referralCode.equals("null")) {
                    text = text.replace("{referrer code}", "");
                } else {
                    text = text.replace("{referrer code}", referralCode);
                }
            }

            if (text.contains("{customer name}")) {
                if (customerName == null || customerName.equals("null")) {
                    text = text.replace("{customer name}", "");
                } else {
                    text = text.replace("{customer name}", customerName);
                }
            }

            if (text.contains("{customer email}")) {
                if (email == null || email.equals("null")) {
                    text = text.replace("{customer email}", "");
                } else {
                    text = text.replace("{customer email}", email);
                }
            }

            // The stats lookup comes after the name, email and code placeholders but before unique
            // code and referral link, so those two use values from this campaign's entry.
            if (userStatsObj != null) {
                if (userStatsObj.has(campaignId + ""))
                    userStatsDetails = userStatsObj.getJSONObject(campaignId + "");

                if (userStatsDetails != null) {
                    if (userStatsDetails.has("referral_link")) {
                        referralLink = userStatsDetails.getString("referral_link");
                    }

                    if (userStatsDetails.has("unique_code")) {
                        uniqueCode = userStatsDetails.getString("unique_code");
                    }
                } else {
                    // The log prints only while the flag is on, so it appears once per response;
                    // deliverResponse turns the flag back on.
                    if (IxvoRaImpl.autoShowEnabled) {
                        IxvoRaImpl.logDebug("IR-SDC", "UserStatsDetails not found!");
                        IxvoRaImpl.autoShowEnabled = false;
                    }
                }
            } else {
                if (IxvoRaImpl.autoShowEnabled) {
                    IxvoRaImpl.logDebug("IR-SDC", "UserStats not found!");
                    IxvoRaImpl.autoShowEnabled = false;
                }
            }

            // If no stats entry was found, this uses the uniqueCode cached by processResponse,
            // which is null after its reset and so gives "".
            if (text.contains("{unique code}")) {
                if (uniqueCode == null || uniqueCode.equals("null")) {
                    text = text.replace("{unique code}", "");
                } else {
                    text = text.replace("{unique code}", uniqueCode);
                }
            }

            if (text.contains("{referral link}")) {
                if (referralLink == null || referralLink.equals("null")) {
                    text = text.replace("{referral link}", "");
                } else {
                    text = text.replace("{referral link}", referralLink);
                }
            }
        } catch (Exception ex) {
            // Any failure keeps the substitutions made so far; the text is still trimmed and
            // returned.
            IxvoRaImpl.logDebug("IR-SDC", "Error14 = " + ex);
        }
        // Trimming removes edge spaces left by empty substitutions, so "{referrer code} Join" with
        // no code gives "Join".
        text = text.trim();
        return text;
    }

    // hands the result to the share data listener on the main thread
    final void deliverResponse(final JSONObject resp) {
        // A new object is made on each call, but the non-null branch below replaces it with resp
        // itself.
        result = new JSONObject();
        // Turns the flag back on for every delivery, undoing any switch-off by
        // replaceTemplateTokens while this response was built.
        IxvoRaImpl.autoShowEnabled = true;
        if (resp == null) {
            try {
                result.put("Authentication", "fail");
                result.put("Error", "Data not found");
                result.put("ErrorType", "2");
            } catch (JSONException ex1) {
                IxvoRaImpl.logDebug("IR-SDC", "Error15 = " + ex1);
            }
        } else {
            // result is the same object as resp, not a copy.
            result = resp;
        }

        // Posting to the main looper runs the listener on the main thread whichever thread calls
        // this method.
        final Handler mainHandler = new Handler(context.getMainLooper());
        mainHandler.post(new ShareDataRunnable(this));
    }
}
