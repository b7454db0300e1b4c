/*
 * Builds a grid of share-channel icons for a referral campaign, fills invite message templates
 * with the user's details, and sends the device's contacts to the server. There are two setup
 * paths. The (Context, list, Bundle) constructor reads campaign values straight from the bundle.
 * The Intent constructor only gathers the SDK context, instance and "IxvoRa" preferences, and
 * loadPrefsAndFetch must then read the bid and campaign values and start ShareDataLoader on a new
 * thread. buildShareView places up to eleven icons three per row, then posts ShareViewBinder to
 * the main looper. For contacts, showContactSyncDialog checks READ_CONTACTS, shows a progress
 * dialog and starts ContactsReader; the contacts come back through onContactsRead into
 * submitInvite and ContactSyncer. Bid, user and campaign IDs and the progress dialog are static,
 * so every instance shares them.
 */
package com.ixvora.ixvora.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.ixvora.ixvora.IRInterfaces.IRContactInterface;
import com.ixvora.ixvora.IxvoRaImpl;
import com.ixvora.ixvora.helpers.ContactsReader;
import com.ixvora.ixvora.network.ContactSyncer;
import com.ixvora.ixvora.util.AppUtils;
import com.ixvora.ixvora.util.ResourceHelper;

import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the LoaderCallbacks for InviteUserDetailsLoader and as the IRContactInterface that
 * ContactsReader is given.
 */
public class InviteShareActivity extends FragmentActivity implements
    LoaderManager.LoaderCallbacks<JSONObject>, IRContactInterface {

    static String TAG = "IR-SBVC";

    /**
     * Channel IDs held as strings. buildShareView adds a channel's icon only when its ID is
     * present and its app is found, e.g. "13" with the com.whatsapp package.
     */
    ArrayList<String> channelIds;

    Context appContext = null;
    ResourceHelper resourceHelper = null;
    LinearLayout shareView = null;

    AppUtils appUtils = null;
    /**
     * These four static fields are written by readParams, loadPrefsAndFetch and parseUserDetails
     * and read by submitInvite, so a new instance overwrites the values of an older one.
     */
    static String bidEncoded;
    static int bidId;
    static int userId;
    static int campaignId;
    /**
     * Handed to ContactsReader so that the contacts read arrive at onContactsRead on this object.
     */
    IRContactInterface contactInterface = this;
    JSONObject submittedJson;
    /**
     * Static so that submitInvite can pass the dialog created in showContactSyncDialog to
     * ContactSyncer; onDestroy dismisses it if it is still showing.
     */
    static AlertDialog progressDialog;
    Typeface typeface;
    String subscriptionId, whatsappText;
    ProgressBar progressBar;
    AlertDialog.Builder dialogBuilder;
    LinearLayout loadingLayout;
    JSONObject userStats;
    SharedPreferences prefs;
    Intent intent;
    /**
     * Each buildShareView call replaces these with newly created views.
     */
    ImageView whatsappIcon, facebookIcon, twitterIcon, linkedInIcon, googlePlusIcon, smsIcon, pinterestIcon, telegramIcon, gmailIcon, messengerIcon, contactsIcon;
    JSONArray campaigns, shareButtons;
    /**
     * Set only by the Intent constructor; it makes loadPrefsAndFetch and buildShareView take
     * appContext from intentContext.
     */
    boolean fromIntent = false;
    Context intentContext;
    IxvoRaImpl sdk = null;
    /**
     * inviteMail, shareSubject, popupShareText and whatsappText are the templates whose
     * placeholders parseUserDetails replaces, so they must be non-null before it runs.
     */
    String referralLink, popupShareText, inviteMail, referralCode, firstName, email, uniqueCode, referralStats, shareMessage, shareSubject = null;
    Bundle bundle;
    boolean userFileWritten;
    JSONObject campaign;

    /**
     * Leaves the context, helpers, prefs and channel list null; buildShareView, prefs access and
     * the dialogs need the fields that one of the other constructors sets.
     */
    public InviteShareActivity() { }

    /**
     * Path for a caller that already holds the campaign parameters. readParams runs at once, so
     * bundle must be non-null.
     */
    public InviteShareActivity(Context context,
                               ArrayList<String> channelIds, Bundle bundle) {
        this.channelIds = channelIds;
        this.appContext = context;
        this.bundle = bundle;
        // The helpers are built on the caller's context here, while the Intent path builds them on
        // the SDK's app context.
        this.appUtils = new AppUtils(appContext);
        this.resourceHelper = new ResourceHelper(appContext);
        readParams();
    }

    /**
     * Reads nothing from the intent yet. loadPrefsAndFetch must be called before the bid, campaign
     * or channel fields are used.
     */
    public InviteShareActivity(Intent intent) {
        this.intentContext = IxvoRaImpl.getAppContext();
        sdk = IxvoRaImpl.getInstance(intentContext);
        // Only this path sets prefs, so loadPrefsAndFetch and writeUserFile depend on this
        // constructor.
        prefs = intentContext.getSharedPreferences("IxvoRa",
                Context.MODE_PRIVATE);
        this.intent = intent;
        fromIntent = true;
        // The field initializers leave both helpers null, so in a new object these checks always
        // create them from intentContext.
        if (appUtils == null) {
            appUtils = new AppUtils(intentContext);
        }
        if (resourceHelper == null) {
            resourceHelper = new ResourceHelper(intentContext);
        }
    }

    public void loadPrefsAndFetch() {
        if (fromIntent) {
            appContext = intentContext;
        }
        // A missing "bid" key gives 0, and a missing "bid_e" key gives null.
        bidId = prefs.getInt("bid", 0);
        bidEncoded = prefs.getString("bid_e", null);
        subscriptionId = prefs.getString("subscriptionID", "");
        // The intent must carry a params bundle under this key, otherwise the getInt call on the
        // next line has no bundle to read.
        bundle = intent.getBundleExtra("com.ixvora.sdk.view.params");
        campaignId = bundle.getInt("campaignID");
        // The list starts empty, so buildShareView shows no icon for any channel whose ID has not
        // been added by the time it runs.
        channelIds = new ArrayList<>();
        // The method returns as soon as the thread starts; ShareDataLoader's work is not finished
        // at that point.
        new Thread(new ShareDataLoader(this)).start();
    }

    /**
     * Copies campaign IDs and share templates out of bundle. Following Bundle's defaults, a
     * missing int key yields 0 and a missing string key yields null.
     */
    private void readParams() {
        bidId = bundle.getInt("bid");
        bidEncoded = bundle.getString("bid_e");
        userId = bundle.getInt("userID");
        campaignId = bundle.getInt("campaignID");
        referralLink = bundle.getString("referral_link");
        popupShareText = bundle.getString("popup_shareText");
        inviteMail = bundle.getString("inviteMail");
        whatsappText = bundle.getString("whatsp_txt");
        shareSubject = bundle.getString("shareSubject");

    }

    /**
     * Requires channelIds, appUtils, resourceHelper and appContext to be set. Each channel is
     * added only when its app is found and its ID is in channelIds, in a fixed order that decides
     * its grid position.
     */
    public View buildShareView() {
        if (fromIntent) {
            appContext = intentContext;
        }
        // Stored for later text views, such as the loading message in showContactSyncDialog.
        typeface = resourceHelper.loadCustomTypeface();
        shareView = new LinearLayout(appContext);
        shareView.setOrientation(LinearLayout.VERTICAL);
        shareView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        shareView.setGravity(Gravity.CENTER_HORIZONTAL);

        // Each of the four rows has weightSum 3, and every icon has weight 1, so a row holds three
        // equal columns.
        LinearLayout l1 = new LinearLayout(appContext);
        l1.setOrientation(LinearLayout.HORIZONTAL);

        l1.setGravity(Gravity.CENTER_HORIZONTAL);
        l1.setWeightSum(3f);

        shareView.addView(l1);

        LinearLayout l2 = new LinearLayout(appContext);
        l2.setOrientation(LinearLayout.HORIZONTAL);

        l2.setGravity(Gravity.CENTER_HORIZONTAL);
        l2.setWeightSum(3f);

        shareView.addView(l2);

        LinearLayout l3 = new LinearLayout(appContext);
        l3.setOrientation(LinearLayout.HORIZONTAL);

        l3.setGravity(Gravity.CENTER_HORIZONTAL);
        l3.setWeightSum(3f);

        shareView.addView(l3);

        LinearLayout l4 = new LinearLayout(appContext);
        l4.setOrientation(LinearLayout.HORIZONTAL);

        l4.setGravity(Gravity.CENTER_HORIZONTAL);
        l4.setWeightSum(3f);

        shareView.addView(l4);

        // i counts icons already placed and picks the row: 0–2 go to l1, 3–5 to l2, 6–8 to l3 and
        // 9–11 to l4. Each channel tests only the rows it can reach, e.g. messenger follows at
        // most three icons, so it needs only l1 or l2.
        int i = 0;

        ApplicationInfo cInfo;
        cInfo = appUtils
                .getAppInfo("com.android.providers.contacts");
        // Falls back to a second contacts package; if neither lookup returns info, the contacts
        // channel is skipped.
        if (cInfo == null) {
            cInfo = appUtils
                    .getAppInfo("com.samsung.android.contacts");
        }
        if (cInfo != null && channelIds.contains("16")) {
            Log.i(TAG, "PackageName = " + cInfo.packageName);
            int id = resourceHelper.getDrawableId("ir_contacts");
            // An id of 0 means no bundled drawable, so the installed app's own icon is shown in a
            // view the same size as a placeholder.
            if (id != 0) {
                contactsIcon = createIconView(contactsIcon, id);
            } else {
                Drawable icon = cInfo.loadIcon(appContext.getPackageManager());
                contactsIcon = this.createIconPlaceholder();
                contactsIcon
                        .setImageDrawable(icon);
            }
            l1.addView(contactsIcon);
            i++;
        }

        ApplicationInfo wInfo;
        wInfo = appUtils
                .getAppInfo("com.whatsapp");
        if (wInfo != null && channelIds.contains("13")) {
            Log.i(TAG, "PackageName = " + wInfo.packageName);
            int id = resourceHelper.getDrawableId("ir_whatsapp");
            if (id != 0) {
                whatsappIcon = createIconView(whatsappIcon, id);
            } else {
                Drawable icon = wInfo.loadIcon(appContext.getPackageManager());
                whatsappIcon = this.createIconPlaceholder();
                whatsappIcon
                        .setImageDrawable(icon);
            }
            l1.addView(whatsappIcon);
            i++;
        }

        ApplicationInfo gmInfo;
        gmInfo = appUtils
                .getAppInfo("com.google.android.gm");
        // Gmail appears when either channel "2" or "18" is enabled.
        if (gmInfo != null && (channelIds.contains("2") || channelIds.contains("18"))) {
            Log.i(TAG, "PackageName = " + gmInfo.packageName);
            int id = resourceHelper.getDrawableId("ir_gmail");
            if (id != 0) {
                gmailIcon = createIconView(gmailIcon, id);
            } else {
                Drawable icon = gmInfo.loadIcon(appContext.getPackageManager());
                gmailIcon = this.createIconPlaceholder();
                gmailIcon
                        .setImageDrawable(icon);
            }
            l1.addView(gmailIcon);
            i++;
        }

        ApplicationInfo mInfo;
        mInfo = appUtils
                .getAppInfo("com.facebook.orca");
        if (mInfo != null && channelIds.contains("7")) {
            Log.i(TAG, "PackageName = " + mInfo.packageName);
            int id = resourceHelper.getDrawableId("ir_messenger");
            if (id != 0) {
                messengerIcon = createIconView(messengerIcon, id);
            } else {
                Drawable icon = mInfo.loadIcon(appContext.getPackageManager());
                messengerIcon = this.createIconPlaceholder();
                messengerIcon
                        .setImageDrawable(icon);
            }
            // With contacts, whatsapp and gmail all present, i is 3 here, so messenger opens the
            // second row.
            if (i > 2) {
                l2.addView(messengerIcon);
            } else {
                l1.addView(messengerIcon);
            }
            i++;
        }

        ApplicationInfo fbInfo;
        fbInfo = appUtils
                .getAppInfo("com.facebook.katana");
        if (fbInfo != null && channelIds.contains("3")) {
            Log.i(TAG, "PackageName = " + fbInfo.packageName);
            int id = resourceHelper.getDrawableId("ir_facebook");
            if (id != 0) {
                facebookIcon = createIconView(facebookIcon, id);
            } else {
                Drawable icon = fbInfo.loadIcon(appContext.getPackageManager());
                facebookIcon = this.createIconPlaceholder();
                facebookIcon
                        .setImageDrawable(icon);
            }
            if (i > 2) {
                l2.addView(facebookIcon);
            } else {
                l1.addView(facebookIcon);
            }
            i++;
        }

        ApplicationInfo tInfo;
        tInfo = appUtils
                .getAppInfo("com.twitter.android");
        if (tInfo != null && channelIds.contains("4")) {
            Log.i(TAG, "PackageName = " + tInfo.packageName);
            int id = resourceHelper.getDrawableId("ir_twitter");
            if (id != 0) {
                twitterIcon = createIconView(twitterIcon, id);
            } else {
                Drawable icon = tInfo.loadIcon(appContext.getPackageManager());
                twitterIcon = this.createIconPlaceholder();
                twitterIcon
                        .setImageDrawable(icon);
            }
            if (i > 2) {
                l2.addView(twitterIcon);
            } else {
                l1.addView(twitterIcon);
            }
            i++;
        }

        ApplicationInfo lInfo;
        lInfo = appUtils
                .getAppInfo("com.linkedin.android");
        if (lInfo != null && channelIds.contains("5")) {
            Log.i(TAG, "PackageName = " + lInfo.packageName);
            int id = resourceHelper.getDrawableId("ir_linked_in");
            if (id != 0) {
                linkedInIcon = createIconView(linkedInIcon, id);
            } else {
                Drawable icon = lInfo.loadIcon(appContext.getPackageManager());
                linkedInIcon = this.createIconPlaceholder();
                linkedInIcon
                        .setImageDrawable(icon);
            }
            // LinkedIn follows at most six icons, so with all six before it, i is 6 and it starts
            // l3.
            if (i > 5) {
                l3.addView(linkedInIcon);
            } else if (i > 2) {
                l2.addView(linkedInIcon);
            } else {
                l1.addView(linkedInIcon);
            }
            i++;
        }

        // getDefaultSmsPackage needs API 19, so below KitKat no SMS icon is built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String smsPackageName = null;
            smsPackageName = Telephony.Sms.getDefaultSmsPackage(appContext
                    .getApplicationContext());
            ApplicationInfo smsInfo;
            smsInfo = appUtils.getAppInfo(smsPackageName);
            if (smsInfo != null && channelIds.contains("14")) {
                Log.i(TAG, "PackageName = " + smsInfo.packageName);
                int id = resourceHelper.getDrawableId("ir_sms");
                if (id != 0) {
                    smsIcon = createIconView(smsIcon, id);
                } else {
                    Drawable icon = smsInfo.loadIcon(appContext
                            .getPackageManager());
                    smsIcon = this.createIconPlaceholder();
                    smsIcon.setImageDrawable(icon);
                }
                if (i > 5) {
                    l3.addView(smsIcon);
                } else if (i > 2) {
                    l2.addView(smsIcon);
                } else {
                    l1.addView(smsIcon);
                }
                i++;
            }
        }

        ApplicationInfo gInfo;
        gInfo = appUtils
                .getAppInfo("com.google.android.apps.plus");
        if (gInfo != null && channelIds.contains("8")) {
            Log.i(TAG, "PackageName = " + gInfo.packageName);
            int id = resourceHelper.getDrawableId("ir_google_plus");
            if (id != 0) {
                googlePlusIcon = createIconView(googlePlusIcon, id);
            } else {
                Drawable icon = gInfo.loadIcon(appContext.getPackageManager());
                googlePlusIcon = this.createIconPlaceholder();
                googlePlusIcon
                        .setImageDrawable(icon);
            }
            if (i > 5) {
                l3.addView(googlePlusIcon);
            } else if (i > 2) {
                l2.addView(googlePlusIcon);
            } else {
                l1.addView(googlePlusIcon);
            }
            i++;
        }

        ApplicationInfo pInfo;
        pInfo = appUtils
                .getAppInfo("com.pinterest");
        if (pInfo != null && channelIds.contains("15")) {
            Log.i(TAG, "PackageName = " + pInfo.packageName);
            int id = resourceHelper.getDrawableId("ir_pinterest");
            if (id != 0) {
                pinterestIcon = createIconView(pinterestIcon, id);
            } else {
                Drawable icon = pInfo.loadIcon(appContext.getPackageManager());
                pinterestIcon = this.createIconPlaceholder();
                pinterestIcon
                        .setImageDrawable(icon);
            }
            // Pinterest follows at most nine icons, so it can be the first to reach l4.
            if (i > 8) {
                l4.addView(pinterestIcon);
            } else if (i > 5) {
                l3.addView(pinterestIcon);
            } else if (i > 2) {
                l2.addView(pinterestIcon);
            } else {
                l1.addView(pinterestIcon);
            }
            i++;
        }

        ApplicationInfo tlInfo;
        tlInfo = appUtils
                .getAppInfo("org.telegram.messenger");
        if (tlInfo != null && channelIds.contains("17")) {
            Log.i(TAG, "PackageName = " + tlInfo.packageName);
            int id = resourceHelper.getDrawableId("ir_telegram");
            if (id != 0) {
                telegramIcon = createIconView(telegramIcon, id);
            } else {
                Drawable icon = tlInfo.loadIcon(appContext.getPackageManager());
                telegramIcon = this.createIconPlaceholder();
                telegramIcon
                        .setImageDrawable(icon);
            }
            if (i > 8) {
                l4.addView(telegramIcon);
            } else if (i > 5) {
                l3.addView(telegramIcon);
            } else if (i > 2) {
                l2.addView(telegramIcon);
            } else {
                l1.addView(telegramIcon);
            }
            i++;
        }

        // Pad the last row with invisible icons so it keeps three columns
        int m = i % 3;
        // Example: with seven icons, m is 1 and i < 9, so two invisible placeholders fill columns
        // two and three of l3. With five icons, m is 2 and one placeholder goes into l2.
        if (m != 0) {
            ImageView iv = createIconPlaceholder();
            iv.setVisibility(View.INVISIBLE);
            if (i < 3) {
                l1.addView(iv);
            } else if (i < 6) {
                l2.addView(iv);
            } else if (i < 9) {
                l3.addView(iv);
            } else if (i < 12) {
                l4.addView(iv);
            }

            if (m == 1) {
                ImageView iv1 = createIconPlaceholder();
                iv1.setVisibility(View.INVISIBLE);
                if (i < 3) {
                    l1.addView(iv1);
                } else if (i < 6) {
                    l2.addView(iv1);
                } else if (i < 9) {
                    l3.addView(iv1);
                } else if (i < 12) {
                    l4.addView(iv1);
                }
            }
        }

        // The binder is posted, not run directly, so it executes after this method has returned
        // the view.
        scheduleUiRefresh();
        return shareView;
    }

    /**
     * Needs appContext to be set. The ShareViewBinder runs on a later pass of the main looper,
     * even when this is called on the main thread.
     */
    public void scheduleUiRefresh() {
        new Handler(appContext.getMainLooper()).post(new ShareViewBinder(this));
    }

    /**
     * Returns a new transparent ImageView showing drawable id, with weight 1, 8dp margins and a
     * square size from iconSizeForDensity; callers keep the returned view.
     */
    public ImageView createIconView(ImageView imageView, int id) {

        int margin = resourceHelper.dpToPx(8);

        ImageView iconView = new ImageView(appContext);
        LinearLayout.LayoutParams imageParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        imageParam.setMargins(margin, margin, margin, margin);
        // The size is written straight into the layout params, so it is in pixels, e.g. density
        // 2.0 gives 96 px.
        imageParam.width = iconSizeForDensity();
        imageParam.height = iconSizeForDensity();
        iconView.setLayoutParams(imageParam);
        iconView.setBackgroundColor(Color.TRANSPARENT);
        iconView.setImageResource(id);

        return iconView;
    }

    /**
     * Maps screen density to an icon size in pixels in half-unit bands: 1.0–1.5 gives 48, and each
     * band adds 24, up to 4.0–4.5 giving 192. Densities below 1.0 or at 4.5 and above get 72.
     * Example: density 2.75 falls in the 2.5–3.0 band and gives 120.
     */
    public int iconSizeForDensity() {
        float density = appContext.getResources().getDisplayMetrics().density;
        if (density >= 1.0 && density < 1.5)
            return 48;
        else if (density >= 1.5 && density < 2.0)
            return 72;
        else if (density >= 2.0 && density < 2.5)
            return 96;
        else if (density >= 2.5 && density < 3.0)
            return 120;
        else if (density >= 3.0 && density < 3.5)
            return 144;
        else if (density >= 3.5 && density < 4.0)
            return 168;
        else if (density >= 4.0 && density < 4.5)
            return 192;
        else
            return 72;
    }

    /**
     * Every branch sets the same size from iconSizeForDensity, so the size depends only on that
     * method.
     */
    public ImageView createIconPlaceholder() {

        int margin = resourceHelper.dpToPx(8);

        ImageView imageView = new ImageView(appContext);
        // Weight 1 and the same margins as createIconView let an invisible placeholder take
        // exactly the space of a real icon.
        LinearLayout.LayoutParams imageParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        imageParam.setMargins(margin, margin, margin, margin);

        float density = appContext.getResources().getDisplayMetrics().density;

        if (density >= 1.0 && density < 1.5) {
            imageParam.width = iconSizeForDensity();
            imageParam.height = iconSizeForDensity();
        } else if (density >= 1.5 && density < 2.0) {
            imageParam.width = iconSizeForDensity();
            imageParam.height = iconSizeForDensity();
        } else if (density >= 2.0 && density < 2.5) {
            imageParam.width = iconSizeForDensity();
            imageParam.height = iconSizeForDensity();
        } else if (density >= 2.5 && density < 3.0) {
            imageParam.width = iconSizeForDensity();
            imageParam.height = iconSizeForDensity();
        } else if (density >= 3.0 && density < 3.5) {
            imageParam.width = iconSizeForDensity();
            imageParam.height = iconSizeForDensity();
        } else if (density >= 3.5 && density < 4.0) {
            imageParam.width = iconSizeForDensity();
            imageParam.height = iconSizeForDensity();
        } else if (density >= 4.0 && density < 4.5) {
            imageParam.width = iconSizeForDensity();
            imageParam.height = iconSizeForDensity();
        } else {
            imageParam.width = iconSizeForDensity();
            imageParam.height = iconSizeForDensity();
        }

        // No image is set here; callers either set a drawable or make the view invisible.
        imageView.setLayoutParams(imageParam);

        return imageView;
    }

    @SuppressLint("SetTextI18n")
    final void showContactSyncDialog() {
        if (checkContactsPermission()) {
            progressBar = new ProgressBar(appContext, null,
                    android.R.attr.progressBarStyleInverse);
            progressBar.setIndeterminate(true);

            loadingLayout = new LinearLayout(appContext);
            loadingLayout.setOrientation(LinearLayout.HORIZONTAL);

            loadingLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
            loadingLayout.setBackgroundColor(Color.WHITE);
            loadingLayout.setGravity(Gravity.CENTER);
            // The padding values are raw pixels, not dp.
            loadingLayout.setPadding(0, 30, 0, 30);
            loadingLayout.addView(progressBar);

            TextView loadingText = new TextView(appContext);
            loadingText.setText(resourceHelper.getStringOrDefault("ir_contactSync_loading_message",
                    "Please wait..."));
            loadingText.setTextColor(Color.GRAY);
            loadingText.setTypeface(null, Typeface.BOLD);
            loadingText.setBackgroundColor(Color.WHITE);
            loadingText.setPadding(30, 0, 0, 0);
            loadingText.setTextSize(14);
            loadingText.setGravity(Gravity.CENTER_VERTICAL);
            loadingText.setTypeface(typeface);
            loadingLayout.addView(loadingText);

            // AlertDialog
            dialogBuilder = new AlertDialog.Builder(appContext);
            // The user cannot dismiss the dialog; it stays until code dismisses it, such as
            // onDestroy.
            dialogBuilder.setView(loadingLayout).setCancelable(false);

            // Kept in the static field so that submitInvite can pass this dialog to ContactSyncer.
            progressDialog = dialogBuilder.create();
            progressDialog.show();
            IxvoRaImpl.logDebug("Contacts", " Permission granted");
            // contactInterface, which is this object, is passed in so that onContactsRead can
            // receive the contacts.
            new ContactsReader(appContext, contactInterface);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private Boolean checkContactsPermission() {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this.appContext,
                    Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                result = false;
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        (Activity) appContext, Manifest.permission.READ_CONTACTS)) {
                    androidx.appcompat.app.AlertDialog.Builder alertBuilder = new androidx.appcompat.app.AlertDialog.Builder(
                            appContext);
                    alertBuilder.setCancelable(true);
                    alertBuilder.setTitle("Permission necessary");
                    alertBuilder.setMessage("Read contact permission is necessary to get contact list!!!");
                    // ContactsPermissionListener receives this object so the positive button can
                    // act on it.
                    alertBuilder.setPositiveButton(android.R.string.yes,
                            new ContactsPermissionListener(this));
                    androidx.appcompat.app.AlertDialog alert = alertBuilder.create();
                    alert.show();
                } else {
                    ActivityCompat
                            .requestPermissions((Activity) appContext,
                                    new String[]{Manifest.permission.READ_CONTACTS},
                                    1);
                }
            }
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any other request code falls through and is ignored.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The contacts are read here without the progress dialog that
                    // showContactSyncDialog creates.
                    new ContactsReader(appContext, contactInterface);
                } else {
                    IxvoRaImpl.logDebug("READ_CONTACTS_PERMI", "Denied");
                }
                return;
            }
        }
    }

    /**
     * Keeps the JSON in submittedJson, then hands its string form, the static bid, user and
     * campaign IDs and the shared progress dialog to ContactSyncer.sync.
     */
    public void submitInvite(JSONObject inviteJson) {

        submittedJson = inviteJson;
        ContactSyncer contactSyncer = new ContactSyncer(
                submittedJson.toString(), bidId, bidEncoded, appContext, userId, campaignId,
                progressDialog);
        contactSyncer.sync();
    }

    @Override
    public void onContactsRead(JSONObject contacts) {
        submitInvite(contacts);
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public Loader<JSONObject> onCreateLoader(int id,
                                             Bundle args) {
        // The loader is built with the SDK's activity rather than with this object as its context.
        return new InviteUserDetailsLoader(this, IxvoRaImpl.getActivity());
    }

    /**
     * Destroys the finished loader through the SDK activity's support loader manager. That
     * activity must be a FragmentActivity, or the cast fails.
     */
    @Override
    public void onLoadFinished(Loader<JSONObject> loader,
                               JSONObject data) {
        ((FragmentActivity) IxvoRaImpl.getActivity()).getSupportLoaderManager().destroyLoader(loader.getId());

    }

    @Override
    public void onLoaderReset(Loader<JSONObject> loader) {
    }


    /**
     * Writes the response to a private file named after bid. A later success is marked with the
     * UserFileWritten flag. If the write fails, the SDK is re-enabled and the host activity is
     * closed.
     */
    void writeUserFile(String response, String bid) {
        // Example: bid "42" gives the file name "ir_user_42.txt" in the app's private files; a
        // later write with the same bid replaces it.
        String fileName = "ir_user_" + bid + ".txt";
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
                    appContext.openFileOutput(fileName, MODE_PRIVATE));
            outputStreamWriter.write(response);
            outputStreamWriter.close();
            SharedPreferences.Editor editor = prefs.edit();
            // The flag is set only after the write and close have both succeeded, and it needs
            // prefs from the Intent constructor.
            editor.putBoolean("UserFileWritten",true);
            editor.apply();
        } catch (Exception e) {
            Log.e(TAG, "File write failed: " + "!!!!!!!!!!!!" + e);
            // On any failure the SDK is marked enabled again, a toast is shown and the SDK's
            // activity is finished.
            IxvoRaImpl.sdkEnabled = true;
            resourceHelper.showToast(true);
            IxvoRaImpl.getActivity().finish();
        }

    }


    /**
     * userID, email, fname and referral_code are required: a missing one throws JSONException, and
     * the catch at the end finishes the SDK activity. Campaign stats are looked up under
     * userStats2 by campaignId turned into a string, e.g. 7 becomes "7".
     */
    public void parseUserDetails(JSONObject user) {
        try {
            userId = user.getInt("userID");
            sdk.setUserId(userId);
            email = user.getString("email");
            firstName = user.getString("fname");
            referralCode = user.getString("referral_code");
            // The inner catch does not return, so the substitutions below still run with whatever
            // referralLink, uniqueCode and referralStats held before.
            try {
                JSONObject allStats = user.getJSONObject("userStats2");
                JSONObject campaignStats = allStats.getJSONObject(campaignId + "");
                referralLink = campaignStats.getString("referral_link");
                uniqueCode = campaignStats.getString("unique_code");
                referralStats = campaignStats.getString("referral_stats");
            } catch (Exception e) {
                IxvoRaImpl.logDebug("INShrScrn",
                        "Parameter missing in response from user details");
                resourceHelper.showToast(false);
                IxvoRaImpl.sdkEnabled = true;
                IxvoRaImpl.getActivity().finish();
            }
            // Each placeholder is replaced in all four templates. A null value or the literal
            // string "null" becomes empty text, e.g. "Code: {unique code}" becomes "Code: " in
            // that case and "Code: AB12" when uniqueCode is "AB12".
            if (uniqueCode != null && !uniqueCode.equals("null")) {
                inviteMail = inviteMail.replace("{unique code}", uniqueCode);
                shareSubject = shareSubject.replace("{unique code}", uniqueCode);
                popupShareText = popupShareText.replace("{unique code}", uniqueCode);
                whatsappText = whatsappText.replace("{unique code}", uniqueCode);
            } else {
                inviteMail = inviteMail.replace("{unique code}", "");
                shareSubject = shareSubject.replace("{unique code}", "");
                popupShareText = popupShareText.replace("{unique code}", "");
                whatsappText = whatsappText.replace("{unique code}", "");
            }
            if (referralLink != null && !referralLink.equals("null")) {
                inviteMail = inviteMail.replace("{referral link}", referralLink);
                shareSubject = shareSubject.replace("{referral link}", referralLink);
                popupShareText = popupShareText.replace("{referral link}", referralLink);
                whatsappText = whatsappText.replace("{referral link}", referralLink);
            } else {
                inviteMail = inviteMail.replace("{referral link}", "");
                shareSubject = shareSubject.replace("{referral link}", "");
                popupShareText = popupShareText.replace("{referral link}", "");
                whatsappText = whatsappText.replace("{referral link}", "");
            }
            if (referralCode != null && !referralCode.equals("null")) {
                inviteMail = inviteMail.replace("{referrer code}", referralCode);
                shareSubject = shareSubject.replace("{referrer code}", referralCode);
                popupShareText = popupShareText.replace("{referrer code}", referralCode);
                whatsappText = whatsappText.replace("{referrer code}", referralCode);
            } else {
                inviteMail = inviteMail.replace("{referrer code}", "");
                shareSubject = shareSubject.replace("{referrer code}", "");
                popupShareText = popupShareText.replace("{referrer code}", "");
                whatsappText = whatsappText.replace("{referrer code}", "");
            }
            if (firstName != null && !firstName.equals("null")) {
                inviteMail = inviteMail.replace("{customer name}", firstName);
                shareSubject = shareSubject.replace("{customer name}", firstName);
                popupShareText = popupShareText.replace("{customer name}", firstName);
                whatsappText = whatsappText.replace("{customer name}", firstName);
            } else {
                inviteMail = inviteMail.replace("{customer name}", "");
                shareSubject = shareSubject.replace("{customer name}", "");
                popupShareText = popupShareText.replace("{customer name}", "");
                whatsappText = whatsappText.replace("{customer name}", "");
            }

            if (email != null && !email.equals("null")) {
                inviteMail = inviteMail.replace("{customer email}", email);
                shareSubject = shareSubject.replace("{customer email}", email);
                popupShareText = popupShareText.replace("{customer email}", email);
                whatsappText = whatsappText.replace("{customer email}", email);
            } else {
                inviteMail = inviteMail.replace("{customer email}", "");
                shareSubject = shareSubject.replace("{customer email}", "");
                popupShareText = popupShareText.replace("{customer email}", "");
                whatsappText = whatsappText.replace("{customer email}", "");
            }
            // The referral link comes first and is joined to the filled popup text by a single
            // space.
            shareMessage = referralLink + " " + popupShareText;
        } catch (JSONException e) {
            // Reached only from the required user fields; the campaign-stats failures are handled
            // by the inner catch.
            Log.e(TAG, "Error6 = " + e);
            IxvoRaImpl.sdkEnabled = true;
            IxvoRaImpl.getActivity().finish();
        }
    }


    /**
     * The progress dialog is static, so this dismisses whichever instance last created it, if it
     * is still showing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
