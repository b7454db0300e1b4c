/*
 * Implements the SDK's public API as one shared instance bound to whichever context was last
 * passed to getInstance, so getInstance must be called before any other method. Most state lives
 * in SharedPreferences through PrefsManager. initSdk stores the brand keys "bid" and "bid_e",
 * which invite and handleCampaignClick require. handleDeepLink stores "referrer", which tracking
 * requires. initSdk runs its setup once per FirstCall flag: it counts the launch, fetches widget
 * settings and starts a referrer sync thread. Other calls pass their work to network helpers,
 * background threads or new activities, and results reach the host app through static callback
 * fields that the notify methods invoke.
 */
package com.ixvora.ixvora;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixvora.ixvora.IRInterfaces.IRCloseButtonCallbackInterface;
import com.ixvora.ixvora.IRInterfaces.IRTrackReferrerCode;
import com.ixvora.ixvora.IRInterfaces.IRTrackingCallback;
import com.ixvora.ixvora.IRInterfaces.IxvoRaSharingInterface;
import com.ixvora.ixvora.IRInterfaces.ShareBtnViewInterface;
import com.ixvora.ixvora.IRInterfaces.UserDetailsCallback;
import com.ixvora.ixvora.helpers.MetaDataConfig;
import com.ixvora.ixvora.helpers.PrefsManager;
import com.ixvora.ixvora.helpers.ReferralDataManager;
import com.ixvora.ixvora.util.JsonFileReader;
import com.ixvora.ixvora.util.ResourceHelper;
import com.ixvora.ixvora.network.InviteCountUpdater;
import com.ixvora.ixvora.network.ReferrerManager;
import com.ixvora.ixvora.network.ThankYouMessageLoader;
import com.ixvora.ixvora.network.WidgetRequest;
import com.ixvora.ixvora.ui.CampaignLogin;
import com.ixvora.ixvora.ui.InviteShareActivity;
import com.ixvora.ixvora.ui.ReferralWidget;
import com.ixvora.ixvora.ui.ShareScreen;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IxvoRaImpl extends IxvoRaApi {

    /**
     * Set to the same context as instance.context on every getInstance call; getActivity casts it,
     * so that call needs the last bound context to be an Activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    @SuppressLint("StaticFieldLeak")
    private static IxvoRaImpl instance;
    /**
     * Replaced on each getInstance call and never set by the constructor; every preference access,
     * Toast, dialog and activity launch here goes through it.
     */
    Context context;

    /**
     * openShareScreen sets this to false, and nothing in this class sets it back to true.
     */
    public static boolean sdkEnabled = true;
    /**
     * Static callback slots filled by the listener methods; each notify method does nothing while
     * its slot is null, and the slots persist when getInstance rebinds the context.
     */
    private static IRTrackingCallback trackingCallback;
    private static IRCloseButtonCallbackInterface closeButtonCallback;
    @SuppressLint("StaticFieldLeak")
    public static ReferralDataManager sharingDetails;
    public IxvoRaSharingInterface sharingInterface;
    private static ShareBtnViewInterface shareBtnViewCallback;
    private static UserDetailsCallback userDetailsCallback;
    /**
     * Created lazily by invite and then reused, so every scheduled invite popup runs on this one
     * timer's background thread.
     */
    private Timer inviteTimer;
    int brandId;
    int campaignId;
    private int userId;
    private static String loggingFlag;
    int loginType;
    String userEmail, userName, userMobile;
    /**
     * Reported as "hitApi" in the offline failure result that userDetails builds.
     */
    boolean hitApiFlag = false;
    /**
     * Holds the latest result from postUserDetailsResult for ReferralRefreshTask to read, so a
     * second post made before the task runs replaces it.
     */
    JSONObject response;
    /**
     * Recreated on each tracking call that has a referrer, just before TrackingRunnable starts.
     */
    JSONObject trackingData, trackingParams, trackingPayload;
    public static boolean userDetailsPending = false;
    /**
     * When this is null, handleCampaignClick treats auto_login as "1".
     */
    JSONObject loginSettings;
    public static boolean autoShowEnabled = true;
    /**
     * Set to true when a widget fetch starts; inline_btn skips starting another fetch while it is
     * true.
     */
    private boolean syncInProgress = false;
    /**
     * Together with pendingEvent, records a tracking call that arrived before any referrer was
     * stored; trackInstallIfPending replays it only when the event was "install".
     */
    private boolean installTrackingPending = false;
    private String pendingEvent = null;

    /**
     * Reads the cached file ir_widget_<bid>.txt, finds the widgetSettings entry whose "url" equals
     * widget_url, then finds the "campaigns" entry with the same campaignID, and schedules
     * TimedCampaignTask after the rule's delay. widget_url must not be null because equals is
     * called on it. A missing JSON key throws JSONException, which is logged, and nothing is
     * scheduled.
     */
    @Override
    public void invite(String widget_url) {

        IxvoRaImpl.logDebug("InInvite", "IR!!!!");

        PrefsManager prefsManager = new PrefsManager(context);
        final SharedPreferences prefs = prefsManager.getPreferences();
        int brandID;
        String brandID_e;
        brandID = prefs.getInt("bid", 0);
        brandID_e = prefs.getString("bid_e", null);

        // Both brand keys must have been stored by initSdk; without them the call returns without
        // any log.
        if (brandID != 0 && brandID_e != null) {
            try {
                int campaignID = 0;
                JsonFileReader jsonFileReader = new JsonFileReader(context);
                String widgetFileName = "ir_widget_" + brandID + ".txt";
                JSONObject widgetJSON = jsonFileReader.readJsonFile(widgetFileName);

                JSONObject widgetSettings = null;
                if (widgetJSON != null) {
                    JSONArray widgetSettingsArray = widgetJSON.getJSONArray("widgetSettings");

                    if (widgetSettingsArray.length() > 0) {
                        for (int i = 0; i < widgetSettingsArray.length(); i++) {
                            JSONObject widgetSetting = widgetSettingsArray.getJSONObject(i);
                            String widgetSettingUrl = widgetSetting.getString("url");

                            // The first matching URL wins, and its campaignID links this rule to
                            // its campaign entry.
                            if (widget_url.equals(widgetSettingUrl)) {
                                widgetSettings = widgetSetting;
                                campaignID = widgetSettings.getInt("campaignID");
                                break;
                            }
                        }
                    }
                } else {
                    IxvoRaImpl.logDebug("InInvite", "Widget details not found for invite popupIR!!!!");
                }

                // A campaignID of 0 is handled like no match, so a rule whose campaign id really
                // is 0 is never shown.
                if (campaignID != 0 && widgetSettings != null) {
                    JSONArray inviteArray = widgetJSON.getJSONArray("campaigns");
                    JSONObject inviteSettings = null;

                    if (inviteArray.length() > 0) {
                        for (int i = 0; i < inviteArray.length(); i++) {
                            JSONObject invite_set = inviteArray.getJSONObject(i);
                            int invite_cid = invite_set.getInt("campaignID");

                            if (campaignID == invite_cid) {
                                inviteSettings = invite_set;
                                break;
                            }
                        }
                    }

                    if (inviteSettings != null) {
                        int delay = widgetSettings.getInt("delay");
                        int no_of_times = widgetSettings.getInt("no_of_times");
                        int app_launches = widgetSettings.getInt("app_launches");
                        // The stored delay is in seconds; Timer takes milliseconds, so a delay of
                        // 5 becomes 5000.
                        delay = delay * 1000;

                        String date_format = "yyyyMMdd";
                        SimpleDateFormat sdf = new SimpleDateFormat(date_format);
                        // An eight-digit local day string, used only to find out whether the
                        // calendar day has changed since the last invite.
                        String today = sdf.format(new Date());

                        String last_opened_date = prefs.getString("last_opened_date_" + campaignID, null);
                        // The first invite call of a new day stores that day and zeroes
                        // no_of_times_<cid>, which makes the no_of_times limit a per-day cap.
                        if (last_opened_date == null || !today.equals(last_opened_date)) {
                            prefsManager.putString("last_opened_date_" + campaignID, today);
                            prefsManager.putInt("no_of_times_" + campaignID, 0);
                        }
                        // showInlinePopup increments this per-campaign counter each time it builds
                        // a popup.
                        int times_opened = prefs.getInt("no_of_times_" + campaignID, 0);
                        // initSdk increments this launch counter once on each full setup.
                        int appLaunches = prefs.getInt("app_launches", 0);

                        // Shows only while today's count is below no_of_times and on every
                        // app_launches-th launch. With app_launches = 3, launches 3, 6, 9 qualify;
                        // a zero app_launches sets no launch rule.
                        if (times_opened < no_of_times && (app_launches == 0 || appLaunches % app_launches == 0)) {
                            if (inviteTimer == null) {
                                inviteTimer = new Timer();
                            }

                            // The handler runs on the main looper so the timer task can post UI
                            // work away from the timer thread.
                            final Handler mainHandler = new Handler(context.getMainLooper());
                            inviteTimer.schedule(new TimedCampaignTask(this, mainHandler, campaignID, inviteSettings), delay);

                        }
                    } else {
                        IxvoRaImpl.logDebug("ixvora invite", "Campaign info not available");
                    }

                } else {
                    IxvoRaImpl.logDebug("ixvora invite", "Campaign rule not available");
                }
            } catch (JSONException e) {
                Log.e("IR-IRA", "Error10 = " + e);
            }
        }
    }

    /**
     * Moves runSync off the calling thread; runSync only starts a further thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class SyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            runSync();
            return null;
        }
    }

    /**
     * Returns the shared instance, bound to the given context.
     */
    public static IxvoRaImpl getInstance(Context paramContext) {
        // Created lazily without synchronization; afterwards each call only rebinds the context,
        // and the latest caller's context is used for all later work.
        if (instance == null) {
            instance = new IxvoRaImpl();
        }
        instance.context = paramContext;
        appContext = paramContext;
        return instance;
    }

    /**
     * Sets FirstCall back to true so that the next initSdk call repeats the full setup, and clears
     * hitReferrerApi.
     */
    void saveFirstCallFlags() {
        PrefsManager prefsManager = new PrefsManager(context);
        prefsManager.putBoolean("FirstCall", true);
        prefsManager.putBoolean("hitReferrerApi", false);
    }

    /**
     * FirstCall defaults to true when absent, so the first run of the app performs the setup. The
     * flag is cleared before the brand check, so when the metadata lacks a brand id the setup is
     * skipped and not retried until saveFirstCallFlags runs.
     */
    void initSdk() {
        PrefsManager prefsManager = new PrefsManager(context);
        final SharedPreferences prefs = prefsManager.getPreferences();
        boolean isFirstCall = prefs.getBoolean("FirstCall", true);
        IxvoRaImpl.logDebug("FirstCall",isFirstCall+"IR!!!!!!");
        if(isFirstCall){
            prefsManager.putBoolean("FirstCall", false);
            MetaDataConfig metaDataReader = new MetaDataConfig(context);
            brandId = metaDataReader.getBid();
            final String brand_id_encrypt = metaDataReader.getBidE();
            loggingFlag = metaDataReader.getDisableLog();
            IxvoRaImpl.logDebug("IR", " Brand ID = " + brandId);

            // An empty or missing flag becomes "no", which logDebug treats as logging enabled.
            if(loggingFlag == null || loggingFlag.isEmpty()){
                loggingFlag = "no";
            }

            if(brandId != 0 && !TextUtils.isEmpty(brand_id_encrypt)) {
                prefsManager.putInt("bid", brandId);
                prefsManager.putString("bid_e", brand_id_encrypt);

                // Deletes the cached user file and the autoLogin and referral_stats keys, so
                // handleCampaignClick sends users to CampaignLogin until userDetails sets
                // autoLogin again.
                String filename_delete = "ir_user_" + brandId + ".txt";
                context.deleteFile(filename_delete);
                prefsManager.remove("autoLogin");
                prefsManager.remove("referral_stats");

                String androidID = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
                if(!TextUtils.isEmpty(androidID))
                    prefsManager.putString("android_id", androidID);

                // Counts launches for invite's app_launches rule; for example, a stored 2 becomes
                // 3.
                int app_launches = prefs.getInt("app_launches", 0);
                app_launches++;
                prefsManager.putInt("app_launches", app_launches);
                prefsManager.putBoolean("UserFileWritten", false);

                // The widget fetch is started first and the referrer sync second; neither waits
                // for the other.
                fetchWidgetSettings();
                new SyncTask().execute();
            }

        }

    }

    /**
     * Runs ReferrerCheckRunnable on a new plain thread and returns at once.
     */
    private void runSync() {
        Thread syncer = new Thread(new ReferrerCheckRunnable(this));
        syncer.start();
    }

    /**
     * Starts WidgetRequest only when a connection is up, and marks syncInProgress before the
     * request starts. When offline it shows a Toast instead and leaves the flag unchanged.
     */
    private void fetchWidgetSettings() {
        IxvoRaImpl.logDebug("InWidgetMethod", "IR!!!!!!");
        if (isNetworkAvailable()) {
            syncInProgress = true;
            PrefsManager prefsManager = new PrefsManager(context);
            final SharedPreferences prefs = prefsManager.getPreferences();
            WidgetRequest widgetRequest = new WidgetRequest(prefs, context);
            widgetRequest.fetch();
        } else {
            // Falls back to the static appContext when the instance context is null.
            if (context != null) {
                Toast.makeText(context, "Internet connection problem.", Toast.LENGTH_LONG).show();
            } else
                Toast.makeText(getAppContext(), "Internet connection problem!", Toast.LENGTH_LONG).show();
        }
    }

    public void requestThankYouMessage() {
        IxvoRaImpl.logDebug("IR-IRA", "InThankYouMessage!!!!!!");
        final ThankYouMessageLoader msgLoader = new ThankYouMessageLoader(new PrefsManager(context).getPreferences(), context);
        msgLoader.load();
    }


    void sendParamEvent(String url) {
        final Bundle extra = new Bundle();
        extra.putString("param", url); // set url as parameter
        final ReferrerManager extraSync = new ReferrerManager(instance, new PrefsManager(context).getPreferences(), extra, context);
        extraSync.startFetch();
    }

    /**
     * Blocks the calling thread, polling "IsUpdated" once per second for up to 20 tries, but only
     * when the installed versionCode is greater than the stored VER_CODE (default 1). It returns
     * true as soon as the flag is seen. It returns false after a timeout or when the version is
     * not newer. For example, with versionCode 5, a stored 4 and the flag never set, there are 20
     * one-second sleeps, count reaches 20, VER_CODE becomes 5 and the result is false. Later calls
     * then return false at once. On a true result VER_CODE is left unchanged.
     */
    final boolean waitForUpdate() {
        PrefsManager prefsManager = new PrefsManager(context);
        SharedPreferences prefs = prefsManager.getPreferences();
        int ver_code = 1;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            ver_code = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("IR-IRA", "Error4 = " + e);
        }
        if (ver_code > prefs.getInt("VER_CODE", 1)) {
            int count = 0;
            boolean isUpdated = false;
            while (count < 20) {
                IxvoRaImpl.logDebug("InCheck update ", count + "");
                isUpdated = prefs.getBoolean("IsUpdated", false);
                if (isUpdated) {
                    break;
                } else {
                    try {
                        Thread.sleep(1000);
                        count++;
                    } catch (InterruptedException e) {
                        Log.e("IR-IRA", "Error5 = " + e);
                    }
                }
            }
            if (count == 20) {
                prefsManager.putInt("VER_CODE", ver_code);
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Needs the "referrer" key that handleDeepLink stores. With a referrer, the event goes to
     * TrackingRunnable on a new thread. Without one, only the event name is kept in pendingEvent,
     * so a later call replaces an earlier pending event, and only an "install" event is replayed
     * later.
     */
    @Override
    public void tracking(String eventName, String orderID, int purchaseValue, String referCode, String uniqueCode) {
        Log.i("IR-IRA", "InTracking!!!!\n" + "Values passed here: " + " Event = " + eventName + "\nOrderID = " + orderID + "\nPurchaseValue = " + purchaseValue + "\nReferCode = " + referCode + "\nUniqueCode = " + uniqueCode);

        PrefsManager prefsManager = new PrefsManager(context);
        SharedPreferences prefs = prefsManager.getPreferences();
        final String referrer = prefs.getString("referrer", null);
        if (referrer != null) {
            trackingPayload = new JSONObject();
            trackingData = new JSONObject();
            trackingParams = new JSONObject();

            Thread trackingThread = new Thread(new TrackingRunnable(this, eventName, prefsManager, orderID, purchaseValue, referCode, uniqueCode));
            trackingThread.start();

        } else {
            try {
                Log.e("IR-IRA", "Tracking was called but referrer was null");
                installTrackingPending = true;
                pendingEvent = eventName;
            } catch (Exception e) {
                Log.i("IR-IRA", "Error in Tracking " + e);
            }
        }

    }

    /**
     * Logs at error level despite the name, and only when loggingFlag is "no". A null flag counts
     * as "no", so logging is on by default, and any other value turns it off.
     */
    public static void logDebug(String tag, String msg) {
        if (loggingFlag == null) {
            loggingFlag = "no";
        }
        if (loggingFlag.equals("no")) {
            Log.e(tag, msg);
        }
    }

    /**
     * Turns null or empty name, email and mobile into "", keeps them in fields, reloads brandId
     * from preferences and sets autoLogin to true before any login attempt. When online,
     * CampaignLoginTask fills campaignDetails on a new thread. When offline, a failure result with
     * ErrorType "8" is posted at once.
     */
    @Override
    public void userDetails(String fname, String email, String mobile_no, int camID, String sub_id, String custom) {
        Log.i("IR-IRA", "InUserDetails!!!!\nValues passed here:  Name = " + fname + "\nEmail = " + email + "\nMobile = " + mobile_no + "\nCampaignIDs = " + camID + "\nSubscriptionID = " + sub_id + "\nCustomValue = " + custom);

        userDetailsPending = false;
        PrefsManager prefsManager = new PrefsManager(context);
        final JSONObject campaignDetails = new JSONObject();
        mobile_no = TextUtils.isEmpty(mobile_no) ? "" : mobile_no;
        userMobile = mobile_no;
        fname = TextUtils.isEmpty(fname) ? "" : fname;
        userName = fname;
        campaignId = camID;
        email = TextUtils.isEmpty(email) ? "" : email;
        userEmail = email;
        brandId = prefsManager.getPreferences().getInt("bid", 0);
        prefsManager.putBoolean("autoLogin", true);

        if (isNetworkAvailable()) {
            Thread campaignThread = new Thread(new CampaignLoginTask(this, prefsManager, campaignDetails, sub_id, custom));
            campaignThread.start();

        } else {
            try {
                campaignDetails.put("Authentication", "fail");
                campaignDetails.put("Error", "No internet connection");
                campaignDetails.put("ErrorType", "8");
                campaignDetails.put("hitApi", hitApiFlag);
            } catch (JSONException e) {
                IxvoRaImpl.logDebug("IR-IRA", "No internet connection");
            }
            postUserDetailsResult(campaignDetails);
        }

    }

    /**
     * A null result becomes a failure with ErrorType "2". The result is stored in response, and
     * ReferralRefreshTask is posted to the main looper to deliver it, so this may be called from
     * any thread.
     */
    public void postUserDetailsResult(final JSONObject result) {

        response = new JSONObject();
        if (result == null) {
            try {
                response.put("Authentication", "fail");
                response.put("Error", "Data not found");
                response.put("ErrorType", "2");
            } catch (JSONException e) {
                Log.e("IR-IRA", "Error9 = " + e);
            }
        } else {
            response = result;
        }

        // now time to submit the response callback
        final Handler mainHandler = new Handler(context.getMainLooper());
        mainHandler.post(new ReferralRefreshTask(this));
    }

    /**
     * The callback is kept in an instance field for ReferralDataManager, which receives this
     * instance. Each call replaces the static sharingDetails.
     */
    @Override
    public void getSharingDetails(IxvoRaSharingInterface callback, String name, String email, String mobile, int camID) {

        Log.i("IR-IRA", "InGetSharingDetails!!!!\nValues passed here:  Name = " + name + "\nEmail = " + email + "\nMobile = " + mobile + "\nCampaignIDs = " + camID);

        sharingInterface = callback;
        sharingDetails = new ReferralDataManager(context, this);
        sharingDetails.requestShareData(name, email, mobile, camID);

    }

    @Override
    public void showWelcomeMessage() {
        IxvoRaImpl.logDebug("ShowWelcome", " Method Called IR!!!!");
        // Uses the ThankYouMessageLoader from the ui package to display the message, while
        // requestThankYouMessage uses the network-package class of the same name to load it.
        final com.ixvora.ixvora.ui.ThankYouMessageLoader msgLoader = new com.ixvora.ixvora.ui.ThankYouMessageLoader(new PrefsManager(context).getPreferences(), context);
        msgLoader.show();
    }

    /**
     * Returns false when the context or the connectivity service is null, when there is no active
     * network, or when the active network is not connected.
     */
    @SuppressLint("MissingPermission")
    public boolean isNetworkAvailable() {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo activeNetworks = connectivityManager.getActiveNetworkInfo();
                return (activeNetworks != null) && (activeNetworks.isConnected());
            } else {
                return false;
            }
        } else
            return false;
    }

    /**
     * When offline, it only shows a Toast. When online, it starts a widget refresh unless one has
     * already started, then calls handleCampaignClick right away without waiting for that refresh.
     */
    @Override
    public void inline_btn(int cid) {
        IxvoRaImpl.logDebug("InInlineBtn", "IR!!!!");
        Log.i("InInlineBtn", "CampaignID passed = " + cid);
        if (!isNetworkAvailable()) {
            Toast.makeText(context, "No internet connection", Toast.LENGTH_LONG).show();
        } else {
            if (!syncInProgress)
                fetchWidgetSettings();

            handleCampaignClick(cid);
        }
    }

    /**
     * Renders the "boxDesc" HTML in a WebView inside an AlertDialog that has one positive button,
     * with text from "btnWidgetText" and background from "btnWidgetBgColor". Any missing key
     * throws JSONException, which is logged, and no dialog is shown. The bound context must be an
     * Activity because it is cast to one.
     */
    final void showInlinePopup(int cid, final JSONObject inlineSet) {
        String boxDesc;
        try {
            boxDesc = inlineSet.getString("boxDesc");
            String btn_text = inlineSet.getString("btnWidgetText");
            String widgetBgColor = inlineSet.getString("btnWidgetBgColor");

            RelativeLayout relativeLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            WebView myWebView = new WebView(context);
            myWebView.loadDataWithBaseURL(null, boxDesc, "text/html", "utf-8", null);
            relativeLayout.addView(myWebView, params);

            myWebView.getViewTreeObserver().addOnPreDrawListener(new WebViewPreDrawListener(this, myWebView));

            if (boxDesc != null) {
                PrefsManager prefsManager = new PrefsManager(context);
                SharedPreferences prefs = prefsManager.getPreferences();
                // Counts the popup toward invite's daily no_of_times cap before the isFinishing
                // check, so a show skipped because the activity is finishing still uses up one
                // show.
                int no_of_times = prefs.getInt("no_of_times_" + cid, 0);
                no_of_times++;
                prefsManager.putInt("no_of_times_" + cid, no_of_times);

                if (!((Activity) context).isFinishing()) {
                    //show dialog
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setView(relativeLayout)
                            .setPositiveButton(btn_text, new DialogClickListener(this, cid));

                    AlertDialog dialog = alert.create();
                    dialog.show();
                    LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    btnParams.setMargins(0, 0, 0, 10);
                    // setMargins takes pixels, so the button gets a 10-pixel bottom margin.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setLayoutParams(btnParams);

                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(new ResourceHelper(context).applyColor(widgetBgColor, null, false));

                    Typeface tf = new ResourceHelper(context).loadCustomTypeface();
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(tf);
                }
            } else
                IxvoRaImpl.logDebug("InviteMsgNull", "IR!!!!");

        } catch (JSONException e) {
            Log.e("IR-IRA", "Error11 = " + e);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the launch work from a context that is not an Activity;
     * CampaignLogin reads the campaign id from the bundle under this extra key.
     */
    private void openCampaignLogin(int cid) {
        final Bundle configParams = new Bundle();
        configParams.putInt("campaignID", cid); // campaignId
        Intent intentConfig = new Intent(context, CampaignLogin.class);
        intentConfig.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentConfig.putExtra("com.ixvora.sdk.campaignlogin.params", configParams);
        context.startActivity(intentConfig);
    }

    /**
     * Execute the click actions according to set of rules (campaign)
     */
    public void handleCampaignClick(int cid) {
        campaignId = cid;
        PrefsManager prefsManager = new PrefsManager(context);
        SharedPreferences prefs = prefsManager.getPreferences();

        int brandID = prefs.getInt("bid", 0);
        String brandID_e = prefs.getString("bid_e", null);
        if (brandID != 0 && brandID_e != null) {
            // check autologin
            String autoLogin = null;
            // autoLogin starts as "1" and only a successful read replaces it. When loginSettings
            // is null or has no "auto_login" key, the value stays "1", so it is never null by the
            // equals check.
            try {
                autoLogin = "1";
                if (loginSettings != null) {
                    autoLogin = loginSettings.getString("auto_login");
                }
            } catch (JSONException ignored) {
            }
            // The share screen opens only when auto_login is "1" and userDetails has set the
            // autoLogin preference. Any other setting value, or a missing preference, leads to
            // CampaignLogin.
            if (autoLogin.equals("1")) {
                if (prefs.getBoolean("autoLogin", false)) {
                    openShareScreen(cid, null);
                } else {
                    openCampaignLogin(cid);
                }
            } else {
                openCampaignLogin(cid);
            }

        }
    }

    /**
     * Opens the share screen for the given campaign
     */
    private void openShareScreen(int cid, JSONObject inlineSet) {

        sdkEnabled = false;
        final Bundle configParams = new Bundle();
        PrefsManager prefsManager = new PrefsManager(context);
        SharedPreferences prefs = prefsManager.getPreferences();

        configParams.putInt("campaignID", cid); // campaignId
        if (inlineSet != null) {
            configParams.putString("campaignInfo", inlineSet.toString());
        }
        configParams.putString("email", prefs.getString("email", ""));
        configParams.putString("fname", prefs.getString("fname", ""));
        configParams.putString("mobile", prefs.getString("mobile", ""));
        Intent intentConfig = new Intent(context, ShareScreen.class);
        intentConfig.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentConfig.putExtra("com.ixvora.sdk.sharescreen.params", configParams);
        context.startActivity(intentConfig);

    }

    /**
     * Create a bundle for requested network information
     */
    @SuppressLint({"MissingPermission", "WifiManagerPotentialLeak"})
    static Bundle getNetworkInfoBundle(Context context) {
        Bundle basicInfo = new Bundle();
        String networkType = "";
        String connectedSSID = "";
        if (context != null) {
            ConnectivityManager connMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = connMan.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                networkType = mNetworkInfo.getTypeName();
            }

            /* Get SSID for WiFi */
            if (connMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
                WifiInfo wifiInfo = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
                if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getSSID())) {
                    connectedSSID = wifiInfo.getSSID();
                }
            }
        }

        basicInfo.putString("networkType", networkType);
        basicInfo.putString("wifi_ssid", connectedSSID);
        return basicInfo;
    }

    @Override
    public void ir_TrackingCallbackListener(IRTrackingCallback callback) {
        trackingCallback = callback;
    }

    /**
     * Interface to Activity for TrackingCallback
     */
    public static void notifyTrackingCallback(JSONObject jsonObject) {
        if (trackingCallback != null) {
            trackingCallback.ir_trackingCallbackForEventName(jsonObject);
        }
    }

    @Override
    public void closeButtonListener(IRCloseButtonCallbackInterface callback) {
        closeButtonCallback = callback;
    }

    /**
     * Interface to Activity for CloseButton Callback
     */
    public static void notifyCloseButton() {
        if (closeButtonCallback != null) {
            closeButtonCallback.HandleDoneButtonAction();
        }
    }

    @Override
    public void userDetailListener(UserDetailsCallback callback) {
        userDetailsCallback = callback;
    }

    /**
     * Notify getUserDetails callback with response
     */
    public static void notifyUserDetails(JSONObject jsonObject) {
        if (userDetailsCallback != null) {
            userDetailsCallback.userDetails(jsonObject);
        }
    }

    /**
     * Sends the user id from setUserId, which is 0 until that is called, and the campaignId most
     * recently set by handleCampaignClick, ShareBtnView or userDetails.
     */
    @Override
    public void trackInvite(String source) {
        Log.i("IR-IRA", "InTrackInvite!!!!!\n" + "Value passed here: " + " Source = " + source);
        final Bundle extra = new Bundle();
        extra.putInt("userID", getUserId());
        extra.putInt("campaignID", campaignId);
        extra.putString("source", source);
        final InviteCountUpdater inviteCounter = new InviteCountUpdater(context, new PrefsManager(context).getPreferences(), extra);
        inviteCounter.track();
    }

    public void setUserId(int ID) {
        userId = ID;
    }

    private int getUserId() {
        return userId;
    }

    @Override
    public void showPopup(String url, int cid) {
        Log.i("IR-IRA", "InShowPopup!!!!");
        ReferralWidget referralWidget = new ReferralWidget(context);
        referralWidget.loadWidget(url, cid);
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Throws ClassCastException when the last context passed to getInstance is not an Activity.
     */
    public static Activity getActivity() {
        return ((Activity) appContext);
    }

    /**
     * The callback is kept statically so notifyShareBtnView can hand it the view later.
     * InviteShareActivity is constructed directly with the intent rather than launched, and
     * loadPrefsAndFetch does the work.
     */
    @Override
    public void ShareBtnView(ShareBtnViewInterface callback, int cid) {
        Log.i("IR-IRA", "InShareBtnView!!!!!");
        shareBtnViewCallback = callback;
        campaignId = cid;
        final Bundle extra = new Bundle();
        extra.putInt("campaignID", cid);
        Intent intent = new Intent(context, InviteShareActivity.class);
        intent.putExtra("com.ixvora.sdk.view.params", extra);

        InviteShareActivity inviteShareActivity = new InviteShareActivity(intent);
        inviteShareActivity.loadPrefsAndFetch();
    }

    public static void notifyShareBtnView(View view) {
        if (shareBtnViewCallback != null) {
            shareBtnViewCallback.getShareBtnView(view);
        }
    }

    @Override
    public void getReferrerCode(IRTrackReferrerCode callback) {
        Log.i("IR", "INTrack_ReferrerCode!!!!!");
        // ReferrerCodeFetchTask runs on a new thread and receives the callback together with this
        // instance.
        Thread t = new Thread(new ReferrerCodeFetchTask(this, callback));
        t.start();
    }

    /**
     * Replays a pending "install" event through IxvoRaApi.getInstance, passing the string "null"
     * as the order id and 0 as the value. Pending events with any other name are left as they are.
     * Exceptions are logged and not thrown.
     */
    void trackInstallIfPending() {
        Log.i("IR-IRA", "trackingStatus method was called");
        try {
            if (installTrackingPending) {
                if (pendingEvent != null && pendingEvent.equalsIgnoreCase("install")) {
                    Log.i("IR-IRA", "install tracking called");
                    IxvoRaApi.getInstance(context).tracking("install", "null", 0, null, null);
                    installTrackingPending = false;
                    pendingEvent = null;
                }
            }
        } catch (Exception e) {
            Log.i("IR-IRA", "Error in  trackingStatus = " + e);
        }
    }

    /**
     * Handles two link forms. Links whose authority contains "links.example" carry the campaign
     * and referrer in the path. All other links carry them as ir_ref and ir_code query parameters.
     * Any exception, including a path that is too short, is caught and ignored.
     */
    void handleDeepLink(Uri deepLink) {

        if (deepLink != null) {

            try {
                long currentTime = System.currentTimeMillis();
                PrefsManager prefsManager = new PrefsManager(context);
                SharedPreferences prefs = prefsManager.getPreferences();
                String deepLinkHost = deepLink.getAuthority();

                boolean isOneLink = false;

                if (deepLinkHost != null && deepLinkHost.contains("links.example")) {
                    isOneLink = true;
                }

                if (isOneLink && deepLink.getPath() != null) {
                    // Splitting a path with a leading slash puts "" at index 0; for example,
                    // "/x/y/12/abc" gives cid "12" and refID "abc". A path with fewer than four
                    // segments throws here and is swallowed below.
                    String[] splitParams = deepLink.getPath().split("/");
                    String cid = splitParams[3];
                    String refID = splitParams[4];

                    String query_param = deepLink.getQuery();

                    String prev_cid = prefs.getString("m_campaign_id", "empty");
                    String prev_refid = prefs.getString("referer_id", "empty");

                    // A referrer counts as new when nothing is stored yet, or when both the
                    // campaign id and the referrer id differ. With 12/abc stored, 12/xyz is not
                    // new, while 13/xyz is.
                    boolean new_referrer = false;
                    if (prev_cid.equals("empty") && prev_refid.equals("empty"))
                        new_referrer = true;
                    else {
                        if (!prev_cid.equals(cid) && !prev_refid.equals(refID))
                            new_referrer = true;
                    }

                    // Constructed only for its side effects; no reference to it is kept.
                    new OneLinkResolver(context, cid, refID, new_referrer, query_param);

                } else {

                    String referrer = deepLink.getQueryParameter("ir_ref");
                    String reference_code = deepLink.getQueryParameter("ir_code");

                    // An empty or missing ir_ref leaves any earlier referrer in place. The stored
                    // referrer is the value that tracking checks for.
                    if (!TextUtils.isEmpty(referrer)) {
                        prefsManager.putString("referrer", referrer);
                        prefsManager.putString("referrer_code", reference_code);
                        prefsManager.putLong("referrer_time", currentTime);
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void setLocale(String locale) {
        Log.i("IR-IRA", "Setting Custom Locale for IxvoRa!");
        // Rejects null, empty and the literal text "null"; any other string is stored as given.
        if (locale != null && !locale.isEmpty() && !locale.equals("null")) {
            PrefsManager prefsManager = new PrefsManager(context);
            prefsManager.putString("ir_custom_locale", locale);
        } else {
            Log.e("IR-IRA", "No Custom Locale found!!");
        }
    }
}
