/*
 * Builds the campaign's share screen in code. onCreate sets up the root layout and background,
 * shows a non-cancellable loading dialog, reads the brand id and the campaign id, and leaves the
 * rest to ShareScreenLoadTask on a new thread. applyUserDetails takes the referral link and stats
 * from a user reply and substitutes its values into the share texts. buildLayout then adds the
 * action bar, the content web view, the selectable link, the share button and the links row. The
 * activity is also the loader callback and creates a UserDetailsLoader when asked.
 */
package com.ixvora.ixvora.ui;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.ixvora.ixvora.IxvoRaImpl;
import com.ixvora.ixvora.helpers.BitmapLoader;
import com.ixvora.ixvora.util.AppUtils;
import com.ixvora.ixvora.util.ResourceHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The campaign's share screen: campaign content, the user's referral link, a share button, the
 * stats link and the terms / how-it-works links. ShareScreenLoadTask reads the campaign and the
 * cached user off the main thread; without a cached user, UserDetailsLoader fetches it.
 */
public class ShareScreen extends FragmentActivity implements
        LoaderManager.LoaderCallbacks<JSONObject> {

    static String TAG = "IR-SS";
    /**
     * Static, so every instance shares these; opening another share screen overwrites the values
     * an open one reads.
     */
    static int bid;
    static int campaignId;

    SharedPreferences prefs;
    ShareScreen context;
    ResourceHelper resourceHelper;
    AppUtils appUtils;
    Bundle intentParams;
    String subscriptionId;

    JSONArray campaigns;
    JSONObject campaign;
    String popupShareText, whatsappText, termsHtml, howItWorksHtml, inviteMail, shareSubject;
    JSONArray shareOptions;
    int screenType;
    String shareCustom;
    JSONObject templateConfig;
    String statsEnabled;
    String htmlTemplate;
    JSONObject richContent;
    String title, description, simpleBanner, html;

    boolean userFileWritten;
    boolean dismissDialog;
    JSONObject userStats;
    String referralLink, referralStats;

    LinearLayout rootLayout;
    WebView webView;
    TextView shareLabel, statsView, termsView, howItWorksView;
    AlertDialog loadingDialog;
    ClipboardManager.OnPrimaryClipChangedListener clipboardListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        resourceHelper = new ResourceHelper(this);
        appUtils = new AppUtils(this);
        resourceHelper.applyCustomLocale();

        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(resourceHelper.getColorOrDefault(
                "ir_share_screen_background_color", "#ffffff"));
        // Same background resource as the login screen: an image URL, a drawable name or a colour.
        String bgImageName = resourceHelper.getStringOrNull("ir_screenBackgroundImg");
        if (!TextUtils.isEmpty(bgImageName)) {
            // A name ending in an image extension is treated as a URL and fetched. The layout
            // keeps its background colour until the image arrives, and keeps it for good if the
            // download fails, since the loader then calls nothing.
            if (bgImageName.endsWith(".jpg") || bgImageName.endsWith(".png")
                    || bgImageName.endsWith(".jpeg") || bgImageName.endsWith(".gif")) {
                new BitmapLoader(new ShareScreenBackgroundListener(this)).execute(bgImageName);
            } else if (resourceHelper.getDrawableId(bgImageName) != 0) {
                rootLayout.setBackgroundResource(resourceHelper.getDrawableId(bgImageName));
            } else {
                resourceHelper.applyColor(bgImageName, rootLayout, false);
            }
        }
        setContentView(rootLayout);

        LinearLayout loadingLayout = new LinearLayout(this);
        loadingLayout.setGravity(Gravity.CENTER);
        loadingLayout.setPadding(0, 30, 0, 30);
        loadingLayout.addView(new ProgressBar(this, null, android.R.attr.progressBarStyleInverse));
        TextView loadingText = new TextView(this);
        loadingText.setText(resourceHelper.getStringOrDefault(
                "ir_loading_message", "Please wait. Page is loading..."));
        loadingText.setTextColor(Color.GRAY);
        loadingText.setPadding(30, 0, 0, 0);
        loadingLayout.addView(loadingText);
        // The dialog cannot be cancelled by the user, so it stays up until code dismisses it, as
        // buildLayout and onDestroy do.
        loadingDialog = new AlertDialog.Builder(this).setView(loadingLayout).setCancelable(false).create();
        loadingDialog.show();

        prefs = getSharedPreferences("IxvoRa", MODE_PRIVATE);
        bid = prefs.getInt("bid", 0);
        subscriptionId = prefs.getString("subscriptionID", "");
        // The launching intent must carry this bundle, as inline_btn's intent does; getInt gives
        // campaign 0 when campaignID is absent.
        intentParams = getIntent().getBundleExtra("com.ixvora.sdk.sharescreen.params");
        campaignId = intentParams.getInt("campaignID");

        // The campaign and the cached user are read off the main thread, so onCreate returns with
        // only the root layout and the dialog in place.
        new Thread(new ShareScreenLoadTask(this)).start();
    }

    /**
     * Takes the referral link, stats and share texts of this campaign from a user-details reply.
     * Called off the main thread before the layout exists, or on it once the loader answers, when
     * the views are refreshed.
     */
    void applyUserDetails(JSONObject user) {
        try {
            // Stats are keyed by the campaign id as a string, so campaign 301 reads
            // userStats2["301"]; a reply without that entry throws, which shows a toast and closes
            // the screen.
            JSONObject stats = user.getJSONObject("userStats2").getJSONObject(campaignId + "");
            referralLink = stats.getString("referral_link");
            referralStats = stats.optString("referral_stats");
            IxvoRaImpl.getInstance(context).setUserId(user.optInt("userID"));
            // Each placeholder is replaced in turn in the popup text, subject, HTML template,
            // title and description. A value that holds the text of a later token is therefore
            // replaced again by that token's value.
            String[][] tokens = {{"{referral link}", referralLink},
                    {"{unique code}", stats.optString("unique_code")},
                    {"{referrer code}", user.optString("referral_code")},
                    {"{customer name}", user.optString("fname")},
                    {"{customer email}", user.optString("email")}};
            for (String[] token : tokens) {
                // A JSON null read as a string comes out as the text "null", so that word is
                // mapped to an empty string instead of appearing in the texts.
                String value = "null".equals(token[1]) ? "" : token[1];
                popupShareText = fill(popupShareText, token[0], value);
                shareSubject = fill(shareSubject, token[0], value);
                htmlTemplate = fill(htmlTemplate, token[0], value);
                title = fill(title, token[0], value);
                description = fill(description, token[0], value);
            }
        } catch (Exception e) {
            resourceHelper.showToast(true);
            finish();
            return;
        }
        // shareLabel exists only after buildLayout, which tells an early reply from a late one. An
        // early reply only fills the fields that buildLayout reads later. A late reply rebuilds
        // the HTML and posts the web view reload and the views refresh to the main thread.
        if (shareLabel != null) {
            buildContentHtml();
            Handler handler = new Handler(getMainLooper());
            handler.post(new WebViewLoadRunnable(this));
            handler.post(new UpdateViewsRunnable(this));
        }
    }

    /**
     * Any of the texts may be null, and a null text stays null instead of throwing.
     */
    private static String fill(String text, String token, String value) {
        return text == null ? null : text.replace(token, value);
    }

    /**
     * Home form type 1 is built from banner, heading and description; other types show the
     * campaign's description HTML as it is.
     */
    private void buildContentHtml() {
        // For example, banner "b.png", title "Hi" and description "Go" give a centred div with the
        // image, then <h3>Hi</h3><p>Go</p>. Other types leave html untouched, and buildLayout
        // shows htmlTemplate for them instead.
        if (screenType == 1) {
            html = "<div style=\"text-align: center;\">";
            if (!TextUtils.isEmpty(simpleBanner)) {
                html += "<img src=\"" + simpleBanner + "\" style=\"width: 100%;\"/>";
            }
            html += "<h3>" + title + "</h3><p>" + description + "</p></div>";
        }
    }

    void buildLayout() {
        // The campaign's actionbar_enabled takes precedence. The resource
        // ir_showActionbarOnScreen, or 1 if it is unset, applies when no campaign is loaded or the
        // campaign lacks the key. Any value other than 1 hides the bar.
        int showActionBar = campaign == null ? resourceHelper.getIntegerOrDefault("ir_showActionbarOnScreen", 1)
                : campaign.optInt("actionbar_enabled", resourceHelper.getIntegerOrDefault("ir_showActionbarOnScreen", 1));
        if (showActionBar == 1) {
            rootLayout.addView(new ActionBarView(this).build());
        }
        int padding = resourceHelper.dpToPx(8);
        ScrollView scrollView = new ScrollView(this);
        rootLayout.addView(scrollView);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(padding * 2, 0, padding * 2, padding * 2);
        scrollView.addView(content);

        webView = new WebView(this);
        webView.setBackgroundColor(Color.TRANSPARENT);
        content.addView(webView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Rebuilding here picks up the tokens that applyUserDetails has already filled in.
        buildContentHtml();
        webView.loadDataWithBaseURL(null, screenType == 1 ? html : htmlTemplate, "text/html", "UTF-8", null);
        webView.getViewTreeObserver().addOnPreDrawListener(new ResizingPreDrawListener(this));

        // The link can be selected and copied; a copy counts as an invite (ClipboardChangeListener).
        shareLabel = new TextView(this);
        // This is still null here when the user reply has not arrived yet; the late path in
        // applyUserDetails refreshes the views.
        shareLabel.setText(referralLink);
        shareLabel.setTextIsSelectable(true);
        shareLabel.setTextColor(Color.DKGRAY);
        shareLabel.setGravity(Gravity.CENTER);
        shareLabel.setPadding(padding, padding, padding, padding);
        content.addView(shareLabel);

        Button shareButton = new Button(this);
        shareButton.setText("Share");
        shareButton.setBackgroundColor(Color.parseColor("#4cae4c"));
        shareButton.setTextColor(Color.WHITE);
        shareButton.setOnClickListener(new ShareClickListener(this));
        content.addView(shareButton);

        LinearLayout linkContainer = new LinearLayout(this);
        linkContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        content.addView(linkContainer);
        statsView = addLink(linkContainer, "View Stats", padding);
        // The stats link shows only when statsEnabled is exactly the string "1"; null or any other
        // value hides it.
        statsView.setVisibility("1".equals(statsEnabled) ? View.VISIBLE : View.GONE);
        // These links are created only when their HTML is non-empty, so termsView and
        // howItWorksView stay null otherwise and any code that uses them must check for null.
        if (!TextUtils.isEmpty(termsHtml)) {
            termsView = addLink(linkContainer, resourceHelper.getStringOrDefault("ir_tnc", "Terms And Conditions"), padding);
        }
        if (!TextUtils.isEmpty(howItWorksHtml)) {
            howItWorksView = addLink(linkContainer, resourceHelper.getStringOrDefault("ir_how_it_works", "How It Works"), padding);
        }
        // With the user already loaded the screen is complete; otherwise the loader's answer
        // closes the dialog (UpdateViewsRunnable).
        if (!dismissDialog) {
            loadingDialog.dismiss();
        }
    }

    private TextView addLink(LinearLayout container, String text, int padding) {
        TextView link = new TextView(this);
        link.setText(text);
        link.setPadding(padding, padding, padding, padding);
        container.addView(link);
        return link;
    }

    /**
     * There is only one loader here, so id and args are ignored and every request gets a new
     * UserDetailsLoader bound to this activity.
     */
    @Override
    public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
        return new UserDetailsLoader(this, this);
    }

    @Override
    public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
        // The data is not used here; the loader is destroyed after its first answer, so the loader
        // manager will not deliver it to this callback again.
        getSupportLoaderManager().destroyLoader(loader.getId());
    }

    @Override
    public void onLoaderReset(Loader<JSONObject> loader) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a dialog that is still showing keeps its window from outliving the activity.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // The clipboard listener is removed only if one was registered, so copying after the
        // screen closes no longer counts as an invite.
        if (clipboardListener != null) {
            ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(clipboardListener);
        }
    }
}
