/*
 * An activity that shows a sign-up form for one campaign. onCreate paints the background from a
 * configured resource and shows a loading dialog that cannot be cancelled. It reads the business
 * id and related values from the "IxvoRa" shared preferences, takes the campaign id from the
 * intent bundle, and starts a CampaignDataLoader on a new thread. buildLoginForm lays out an HTML
 * banner, the name, mobile and email inputs, a register button and optional terms and how-it-works
 * links from the fields held here, then dismisses the dialog. showSpinner posts a LoaderStarter to
 * the main thread, and onLoadFinished either shows a validation toast or stores the user and
 * finishes.
 */
package com.ixvora.ixvora.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.ixvora.ixvora.IxvoRaImpl;
import com.ixvora.ixvora.helpers.BitmapLoader;
import com.ixvora.ixvora.util.AppUtils;
import com.ixvora.ixvora.util.ResourceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CampaignLogin extends FragmentActivity implements
        LoaderManager.LoaderCallbacks<JSONObject> {

    /**
     * Campaign settings; when this is null, buildLoginForm takes the action-bar switch from the
     * ir_showActionbarOnScreen resource instead of actionbar_enabled.
     */
    JSONObject campaignConfig;

    int loginFormType;

    String headerText;
    String leadText;
    String name;
    String email;
    String bannerImage;
    String mobile;
    String termsHtml;
    String howItWorksHtml;
    String boxDescText;

    /**
     * The campaign's hide_name, hide_mobile and hide_email: a field is added to the form only when
     * its flag is 0.
     */
    int hideName;
    int hideMobile;
    int hideEmail;

    /**
     * A value of 2 makes showValidationError show the mobile-number message; any other value shows
     * the email message.
     */
    int loginType;
    /**
     * Maximum length of the mobile field, also filled into the mobile hint; onCreate reads it
     * through getPositiveIntegerOrDefault with 10 as the default.
     */
    int mobileDigitLimit;

    LinearLayout rootLayout;
    /**
     * From the "bid" preference, 0 when absent; it names the user file, e.g. bid 42 gives
     * ir_user_42.txt.
     */
    int businessId;
    int campaignId;

    /**
     * From the "bid_e" preference, null when absent.
     */
    String encryptedBid;

    IxvoRaImpl sdk;
    SharedPreferences prefs;

    /**
     * Small progress bar made once by createSpinner and added to rootLayout again on each
     * showSpinner call.
     */
    ProgressBar spinner;

    Button registerButton;
    AutoCompleteTextView nameInput;
    AutoCompleteTextView emailInput;
    AutoCompleteTextView mobileInput;

    TextView termsView;
    TextView howItWorksView;

    Typeface typeface;

    AlertDialog.Builder dialogBuilder;
    /**
     * Shown from onCreate and dismissed at the end of buildLoginForm or in onDestroy.
     */
    AlertDialog loadingDialog = null;
    LinearLayout loadingLayout;

    /**
     * Writes the login response to the user file in onLoadFinished.
     */
    AppUtils userFileStore;

    JSONObject boxDescJson;

    ResourceHelper resources;

    /**
     * From the "subscriptionID" preference, an empty string when absent.
     */
    String subscriptionId;

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        userFileStore = new AppUtils(this);
        resources = new ResourceHelper(this);

        // The background is chosen in this order: a name ending in .jpg, .png, .jpeg or .gif is
        // loaded by BitmapLoader, then a drawable resource of that name, then an rgba( string,
        // then a hex code. Anything else, or no ir_screenBackgroundImg resource, falls back to
        // ir_share_screen_background_color with white as the default.
        int bgImageId = resources.getStringId("ir_screenBackgroundImg");
        if (bgImageId != 0) {
            String bgImageName = getString(bgImageId);
            int imageId = resources.getDrawableId(bgImageName);
            // The extension test comes before the drawable lookup, so a name such as banner.png
            // always goes to BitmapLoader, even when imageId is non-zero.
            if (bgImageName.endsWith(".jpg") || bgImageName.endsWith(".png")
                    || bgImageName.endsWith(".jpeg") || bgImageName.endsWith(".gif")) {
                BitmapLoader loader = new BitmapLoader(new BackgroundImageCallback(this));
                loader.execute(bgImageName);
            } else if (imageId != 0) {
                Drawable bgImage = getResources().getDrawable(imageId);
                rootLayout.setBackgroundDrawable(bgImage);
            } else if (bgImageName.startsWith("rgba(")) {
                // Element 0 is passed to Color.argb as alpha, then elements 1 to 3 as red, green
                // and blue.
                int[] colorBytes = resources.parseRgbaArray(bgImageName);
                // Below Jelly Bean no background is set for an rgba value.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    rootLayout.setBackground(new ColorDrawable(Color.argb(colorBytes[0],
                            colorBytes[1], colorBytes[2], colorBytes[3])));
                }
            } else if (bgImageName.startsWith("#")) {
                // Only the seven-character #RRGGBB form is parsed: "#1a2b3c" is used, while "#fff"
                // or "#801a2b3c" log a warning and take the fallback color.
                if (bgImageName.length() == 7) {
                    rootLayout.setBackgroundDrawable(new ColorDrawable(
                            Color.parseColor(bgImageName)));
                } else {
                    IxvoRaImpl
                            .logDebug(
                                    "IR-CL",
                                    "Color Code Warning -- Hex color code format is not correct. Correct format is: #RRGGBB");
                    rootLayout.setBackgroundColor(resources.getColorOrDefault(
                            "ir_share_screen_background_color", "#ffffff"));
                }
            } else {
                rootLayout.setBackgroundColor(resources.getColorOrDefault(
                        "ir_share_screen_background_color", "#ffffff"));
            }
        } else {
            rootLayout.setBackgroundColor(resources.getColorOrDefault(
                    "ir_share_screen_background_color", "#ffffff"));
        }

        mobileDigitLimit = resources.getPositiveIntegerOrDefault(
                "ir_MobieNoDigitLimit", 10);

        // The root is attached now so the background shows behind the loading dialog;
        // buildLoginForm later adds the form to this same layout.
        setContentView(rootLayout);

        ProgressBar progressBar = new ProgressBar(this, null,
                android.R.attr.progressBarStyleInverse);
        progressBar.setIndeterminate(true);

        typeface = resources.loadCustomTypeface();

        // Called before the loading message string is looked up.
        resources.applyCustomLocale();
        loadingLayout = new LinearLayout(this);

        loadingLayout.setOrientation(LinearLayout.HORIZONTAL);
        loadingLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loadingLayout.setBackgroundColor(Color.WHITE);
        loadingLayout.setGravity(Gravity.CENTER);
        loadingLayout.setPadding(0, 30, 0, 30);

        loadingLayout.addView(progressBar);

        TextView progressMessageText = new TextView(this);
        progressMessageText.setText(resources.getStringOrDefault(
                "ir_loading_message", "Please wait. Page is loading..."));
        progressMessageText.setTypeface(null, Typeface.BOLD);
        progressMessageText.setBackgroundColor(Color.WHITE);
        progressMessageText.setTextColor(Color.GRAY);
        progressMessageText.setPadding(30, 0, 0, 0);
        progressMessageText.setTextSize(14);

        progressMessageText.setGravity(Gravity.CENTER_VERTICAL);
        progressMessageText.setTypeface(typeface);
        loadingLayout.addView(progressMessageText);
        dialogBuilder = new AlertDialog.Builder(this);
        // Because it is not cancellable, the back key cannot close it; only buildLoginForm or
        // onDestroy dismiss it.
        dialogBuilder.setView(loadingLayout).setCancelable(false);
        loadingDialog = dialogBuilder.create();
        loadingDialog.show();
        // Must run before any showSpinner call, which uses the spinner field.
        createSpinner();

        sdk = IxvoRaImpl.getInstance(this);
        prefs = getSharedPreferences("IxvoRa", MODE_PRIVATE);
        businessId = prefs.getInt("bid", 0);
        encryptedBid = prefs.getString("bid_e", null);
        subscriptionId = prefs.getString("subscriptionID", "");

        // The caller must put a bundle under this key; getInt returns 0 when campaignID is absent.
        Bundle bundle = getIntent().getBundleExtra("com.ixvora.sdk.campaignlogin.params");

        campaignId = bundle.getInt("campaignID");

        // CampaignDataLoader runs on its own thread and is given this activity.
        CampaignDataLoader loader = new CampaignDataLoader(this);
        Thread loaderThread = new Thread(loader);
        loaderThread.start();
    }

    /**
     * Builds the spinner with 100 by 100 pixel RelativeLayout params centred in the parent; it
     * stays off screen until showSpinner adds it.
     */
    public void createSpinner() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(100, 100);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        spinner = new ProgressBar(this, null,
                android.R.attr.progressBarStyleSmall);
        spinner.setLayoutParams(layoutParams);
        spinner.setIndeterminate(true);
    }

    final void showSpinner() {
        // Hides the soft keyboard for the focused view; any exception, such as one from having no
        // focused view, is logged and skipped so the spinner still appears.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            Log.e("IR-CL", "Error3 = " + e);
        }

        // Posting to the main looper runs LoaderStarter after the current main-thread work,
        // whichever thread called this method.
        Handler mainHandler = new Handler(this.getMainLooper());
        mainHandler.post(new LoaderStarter(this));

        // A view may have only one parent, and addView throws for a view that already has one, so
        // the spinner is detached before it is added again on a second call.
        if (spinner.getParent() != null) {
            ((ViewGroup) spinner.getParent()).removeView(spinner);
        }
        rootLayout.addView(spinner);
        rootLayout.invalidate();
    }

    @Override
    @SuppressLint("StaticFieldLeak")
    public Loader<JSONObject> onCreateLoader(int arg0, Bundle arg1) {

        // The id and arguments are ignored; every loader made here is a CampaignUserLoader bound
        // to this activity.
        return new CampaignUserLoader(this, this);
    }

    @Override
    public void onLoaderReset(Loader<JSONObject> arg0) {
    }

    @Override
    public void onLoadFinished(Loader<JSONObject> finishedLoader, JSONObject jsonData) {
        // The loader is destroyed as soon as its result arrives, freeing its id for a new loader.
        getSupportLoaderManager().destroyLoader(finishedLoader.getId());

        try {
            if (jsonData == null) {
                showValidationError();
                return;
            }
            // A missing Authentication or userID key throws JSONException, which the catch below
            // turns into a validation toast.
            String auth = jsonData.getString("Authentication");
            int userId = jsonData.getInt("userID");

            // Success needs both values: {"Authentication":"success","userID":0} is still
            // rejected, as is any other Authentication text.
            if ((!auth.equals("success")) || userId == 0) {
                showValidationError();
            } else {
                // If email, fname or mobile is missing, getString throws before apply, so no
                // preference is saved.
                SharedPreferences settings = getSharedPreferences("IxvoRa", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("email", jsonData.getString("email"));
                editor.putString("fname", jsonData.getString("fname"));
                editor.putString("mobile", jsonData.getString("mobile"));
                editor.putBoolean("autoLogin", true);
                editor.apply();
                // Same ir_user_<bid>.txt name pattern that ShareScreenLoadTask reads back.
                String userFileName = "ir_user_" + businessId + ".txt";
                userFileStore.writeFile(jsonData.toString(), userFileName, "IR-CL", "UserFileWritten", prefs);

                // The user id is set on the SDK before the campaign click is handed to it.
                IxvoRaImpl.getInstance(this).setUserId(userId);
                IxvoRaImpl.getInstance(this).handleCampaignClick(campaignId);

                finish();
            }

        } catch (Exception e) {
            // Any failure in storing the user is logged and reported with the same toast as a
            // rejected login.
            Log.e("IR-CL", "Error6 = " + e);
            showValidationError();
        }
    }

    final void showValidationError() {
        // The messages come from the ir_Invalid_mobie and ir_valid_email resources, with English
        // defaults.
        if (loginType == 2) {
            Toast.makeText(this, resources.getStringOrDefault("ir_Invalid_mobie", "Enter Mobile Number"),
                    Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, resources.getStringOrDefault("ir_valid_email", "Enter Valid Email ID"), Toast.LENGTH_LONG).show();
        }
    }

    @SuppressLint("SetTextI18n")
    final void buildLoginForm() {
        // actionbar_enabled from campaignConfig is used first; if the key is missing or
        // campaignConfig is null, the resource value is used, defaulting to 1.
        int showActionBar = 0;
        try {
            if (campaignConfig != null)
                showActionBar = campaignConfig.getInt("actionbar_enabled");
            else
                showActionBar = resources.getIntegerOrDefault(
                        "ir_showActionbarOnScreen", 1);
        } catch (JSONException e) {
            showActionBar = resources.getIntegerOrDefault(
                    "ir_showActionbarOnScreen", 1);
        }
        // Only the value 1 adds the action bar; 0 or any other number leaves it out.
        if (showActionBar == 1) {
            ActionBarView actionBarView = new ActionBarView(this);
            LinearLayout actionbar = actionBarView.build();
            rootLayout.addView(actionbar);
        }
        // Outer margins and the button's top margin use twice this value; e.g. if dpToPx(8)
        // returns 16, they are 32.
        int padding = resources.dpToPx(8);
        int doublePadding = padding * 2;
        ScrollView webRootScrollView;

        // The hierarchy is rootLayout, then a scroll view, then webviewRoot, which holds the web
        // view, the form and the link row in that order.
        webRootScrollView = new ScrollView(this);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.addView(webRootScrollView);
        LinearLayout webviewRoot = new LinearLayout(this);
        webviewRoot.setOrientation(LinearLayout.VERTICAL);
        webviewRoot
                .setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

        webviewRoot.setGravity(Gravity.CENTER_HORIZONTAL);
        webRootScrollView.addView(webviewRoot);

        WebView webView = new WebView(this);
        webView.setBackgroundColor(Color.TRANSPARENT);

        // networkImageLoaded means the HTML loads with no base URL; drawableLoaded means it points
        // to a packaged drawable and needs the android_res base URL.
        boolean networkImageLoaded = false;
        boolean drawableLoaded = false;

        // Login form type 1 builds HTML from the banner, header and lead text; any other value
        // renders boxDescText as it is.
        if (loginFormType == 1) {
            String htmlString = "<link rel=\"stylesheet\" href=\"https://maxcdn.bootstrapcdn.com/bootstrap/3.3.5/css/bootstrap.min.css\"><style>body{background: transparent;}</style><div class=\"text-center\">";
            if ((bannerImage != null && !bannerImage.isEmpty())) {
                if (bannerImage.endsWith(".jpg") || bannerImage.endsWith(".jpeg")
                        || bannerImage.endsWith(".png") || bannerImage.endsWith(".gif")) {
                    htmlString += "\n<img src=\""
                            + bannerImage
                            + "\" style=\"width: 100%; border-radius: 4px 4px 0px 0px;\"/>";
                    networkImageLoaded = true;
                } else {
                    int imageId = resources.getDrawableId(bannerImage);
                    if (imageId != 0) {
                        htmlString += "\n<img src= \"file:///android_res/drawable/"
                                + bannerImage
                                + "\" style=\"width: 100%; border-radius: 4px 4px 0px 0px;\"/>";
                        drawableLoaded = true;
                    } else {
                        networkImageLoaded = true;
                    }
                }
            } else {
                networkImageLoaded = true;
            }

            // Header and lead text are placed into the page as HTML.
            if (headerText != null && !headerText.isEmpty()) {
                htmlString += "\n<h3><br />" + headerText + "</h3>";
            }
            if (leadText != null && !leadText.isEmpty()) {
                htmlString += "\n<p class=\"lead\">" + leadText + "</p>";
            }

            htmlString += "\n</div>";
            // Exactly one flag is set in this branch, so the page loads once; the drawable case
            // needs the base URL so the android_res path resolves.
            if (networkImageLoaded) {
                webView.loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null);
            } else if (drawableLoaded) {
                webView.loadDataWithBaseURL("file:///android_res/drawable/", htmlString, "text/html", "utf-8",
                        null);
            }
        } else {
            // boxDescText is loaded as it is, with no base URL.
            webView.loadDataWithBaseURL(null, boxDescText, "text/html", "utf-8", null);
        }
        ViewTreeObserver viewTreeObserver = webView.getViewTreeObserver();

        // The listener is registered before the web view is added to the layout and is given both
        // this activity and the web view.
        viewTreeObserver
                .addOnPreDrawListener(new WebViewSizeListener(this, webView));
        webviewRoot.addView(webView);

        // Called again before the hint and label strings below are looked up.
        resources.applyCustomLocale();

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams rootContainerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins of twice the padding on all four sides set the form off from the screen edges.
        rootContainerParams.setMargins(doublePadding, doublePadding, doublePadding,
                doublePadding);
        linearLayout.setLayoutParams(rootContainerParams);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        webviewRoot.addView(linearLayout);

        nameInput = new AutoCompleteTextView(this);
        LinearLayout.LayoutParams nameLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        nameLayoutParams.setMargins(0, 0, 0, padding);
        nameInput.setLayoutParams(nameLayoutParams);
        nameInput.setTextColor(Color.DKGRAY);
        nameInput.setHintTextColor(Color.GRAY);
        nameInput.setHint(resources.getStringOrDefault("ir_login_userNameHint", "Enter Name"));
        // IME_ACTION_NEXT gives the keyboard a Next key for the name field.
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        nameInput.setMaxLines(1);
        nameInput.setSingleLine(true);
        nameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        emailInput = new AutoCompleteTextView(this);
        LinearLayout.LayoutParams emailLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        emailLayoutParams.setMargins(0, 0, 0, padding);
        emailInput.setLayoutParams(emailLayoutParams);
        emailInput.setTextColor(Color.DKGRAY);
        emailInput.setHintTextColor(Color.GRAY);
        emailInput.setHint(resources.getStringOrDefault("ir_login_userEmailHint", "Enter Email Address"));
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailInput.setMaxLines(1);
        emailInput.setSingleLine();

        mobileInput = new AutoCompleteTextView(this);
        // The ir_login_userMobileHint resource is used as a format string with mobileDigitLimit as
        // its argument, e.g. a limit of 10 is filled into the hint text; unlike the other hints it
        // has no default text.
        String mobileInputHint = getResources().getString(resources.getStringId("ir_login_userMobileHint"), mobileDigitLimit);
        LinearLayout.LayoutParams mobileLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mobileLayoutParams.setMargins(0, 0, 0, padding);
        // LengthFilter caps typed and pasted input at mobileDigitLimit characters, so with 10 an
        // eleventh digit is dropped.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(mobileDigitLimit);
        mobileInput.setLayoutParams(mobileLayoutParams);
        mobileInput.setTextColor(Color.DKGRAY);
        mobileInput.setHintTextColor(Color.GRAY);
        mobileInput.setHint(mobileInputHint);
        mobileInput.setInputType(InputType.TYPE_CLASS_PHONE);
        mobileInput.setMaxLines(1);
        mobileInput.setSingleLine();
        mobileInput.setFilters(filterArray);

        emailInput.setOnEditorActionListener(new EditorSubmitListener(this));

        mobileInput.setOnEditorActionListener(new LoginEditorActionListener(this));

        // Fields are added in the order name, mobile, email, not the order they were built; a
        // hidden field's view still exists but has no parent.
        if (hideName == 0) {
            linearLayout.addView(nameInput);
        }
        if (hideMobile == 0) {
            linearLayout.addView(mobileInput);
        }
        if (hideEmail == 0) {
            linearLayout.addView(emailInput);
        }

        registerButton = new Button(this);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.setMargins(0, doublePadding, 0, 0);
        registerButton.setLayoutParams(buttonLayoutParams);
        registerButton.setText(resources.getStringOrDefault("ir_login_buttonText", "Register"));
        registerButton.setTypeface(typeface);
        // This call replaces the typeface set just above, so the button text uses the default bold
        // face.
        registerButton.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
        registerButton.setBackgroundColor(Color.parseColor("#4cae4c"));
        registerButton.setTextColor(Color.WHITE);
        registerButton.setImeOptions(EditorInfo.IME_ACTION_DONE);
        linearLayout.addView(registerButton);

        LinearLayout linkContainer = new LinearLayout(this);
        linkContainer.setOrientation(LinearLayout.HORIZONTAL);
        linkContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        // A weight sum of 2 is set for the link row, whose views themselves carry no weights.
        linkContainer.setWeightSum(2);
        webviewRoot.addView(linkContainer);

        // Each link appears only when its HTML is not empty, and the "|" separator only when both
        // do; otherwise termsView or howItWorksView stays as it was.
        if (!TextUtils.isEmpty(termsHtml)) {
            termsView = new TextView(this);
            LinearLayout.LayoutParams tncLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            tncLayoutParams.setMargins(padding, padding, padding, padding);
            termsView.setLayoutParams(tncLayoutParams);
            termsView.setText(resources.getStringOrDefault("ir_tnc", "Terms And Conditions"));
            termsView.setTypeface(typeface);
            linkContainer.addView(termsView);
        }

        if (!TextUtils.isEmpty(termsHtml) && !TextUtils.isEmpty(howItWorksHtml)) {
            TextView separator = new TextView(this);
            LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            separatorParams.setMargins(padding, padding, padding, padding);
            separator.setLayoutParams(separatorParams);
            separator.setText("|");
            separator.setTypeface(typeface);
            linkContainer.addView(separator);
        }

        if (!TextUtils.isEmpty(howItWorksHtml)) {
            howItWorksView = new TextView(this);
            LinearLayout.LayoutParams howItWorksParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            howItWorksParams.setMargins(padding, padding, padding, padding);
            howItWorksView.setLayoutParams(howItWorksParams);
            howItWorksView.setText(resources.getStringOrDefault("ir_how_it_works",
                    "How It Works"));
            howItWorksView.setTypeface(typeface);
            linkContainer.addView(howItWorksView);
        }

        // The loading dialog opened in onCreate is dismissed only once the whole form is in place.
        setContentView(rootLayout);
        loadingDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity is destroyed would outlive the activity window,
        // so it is dismissed here.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
