/*
 * Robolectric tests of the campaign screens the SDK opens: the CampaignLogin form and what it asks
 * for per campaign, its validation, the share screen after a login, the terms, how-it-works and
 * invite popups, the close button and setLocale. Because inline_btn only records a started intent,
 * the tests take that intent from the shadow application, build the screen from it themselves, and
 * wait for its form to be built. Content is checked as the HTML last loaded into the first WebView
 * of a screen or dialog.
 */
package com.ixvora.ixvora.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import com.ixvora.ixvora.IxvoRaApi;
import com.ixvora.ixvora.Steps;

import examples.HostActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.MainLooper;
import stubs.ReferralBackend;

/** The login screen and what opens it, popups, close button, locale. */
@RunWith(RobolectricTestRunner.class)
public class CampaignScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("IxvoRa", 0);
    private HostActivity host;
    private IxvoRaApi sdk;

    @Before
    public void hostScreen() {
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        sdk = IxvoRaApi.getInstance(host);
    }

    /**
     * This walks the views depth first, the root included, and returns every view of the given
     * type in tree order.
     */
    static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    static String html(View root) {
        // This takes the first WebView in tree order, so a view with none throws on get(0).
        return shadowOf(find(root, WebView.class).get(0)).getLastLoadDataWithBaseURL().data;
    }

    static AlertDialog awaitDialog() {
        // The dialog must also be showing, because getLatestAlertDialog returns the newest dialog
        // created even after it has closed.
        MainLooper.runUntil("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private CampaignLogin openLoginFromInlineButton(int campaignId) {
        sdk.inline_btn(campaignId);
        // Robolectric does not launch the requested activity, so the intent is read back and built
        // here with setup().
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CampaignLogin.class.getName(), next.getComponent().getClassName());
        CampaignLogin login = Robolectric.buildActivity(CampaignLogin.class, next).setup().get();
        // The form's fields are set up after the screen starts, so registerButton stays null until
        // the form exists.
        MainLooper.runUntil("the login form", () -> login.registerButton != null);
        return login;
    }

    @Test
    public void inlineButtonOpensTheLoginFormThatTheCampaignAsksFor() {
        CampaignLogin email = openLoginFromInlineButton(301);
        // A field with no parent was never added to the layout: campaign 301 asks for name and
        // email, and 302 asks only for a mobile number.
        assertNotNull(email.nameInput.getParent());
        assertNotNull(email.emailInput.getParent());
        assertNull(email.mobileInput.getParent());
        assertTrue(html(email.rootLayout).contains("Invite your friends to Jallera"));
        // The mobile field carries its hint even when the field is not shown.
        assertEquals("Enter 10 digit Mobile Number", email.mobileInput.getHint().toString());
        for (AutoCompleteTextView field : new AutoCompleteTextView[]{email.nameInput, email.emailInput}) {
            EditorInfo keyboard = new EditorInfo();
            // onCreateInputConnection fills EditorInfo, so masking with TYPE_MASK_CLASS shows the
            // keyboard is a plain text class.
            field.onCreateInputConnection(keyboard);
            assertEquals(InputType.TYPE_CLASS_TEXT, keyboard.inputType & InputType.TYPE_MASK_CLASS);
        }

        CampaignLogin mobile = openLoginFromInlineButton(302);
        assertNull(mobile.nameInput.getParent());
        assertNull(mobile.emailInput.getParent());
        assertNotNull(mobile.mobileInput.getParent());
        String content = html(mobile.rootLayout);
        // The HTML is passed as the failure message, so a failed check shows what was loaded.
        assertTrue(content, content.contains("https://www.ref-r.com/img/banner_302.png") && content.contains("<h3><br />Refer by phone</h3>"));
    }

    @Test
    public void invalidInputShowsTheValidationToastAndStays() {
        CampaignLogin email = openLoginFromInlineButton(301);
        email.emailInput.setText("not-an-email");
        email.registerButton.performClick();
        assertEquals("Enter Valid Email ID", ShadowToast.getTextOfLatestToast());
        assertFalse(email.isFinishing());

        CampaignLogin mobile = openLoginFromInlineButton(302);
        // "98765" has 5 digits, against the 10 the hint asks for.
        mobile.mobileInput.setText("98765");
        mobile.registerButton.performClick();
        assertEquals("Enter Mobile Number", ShadowToast.getTextOfLatestToast());
        assertFalse(mobile.isFinishing());
        // Neither rejected form may register a user at the backend.
        assertTrue(ReferralBackend.get().users().isEmpty());
    }

    @Test
    public void validLoginRegistersStoresTheUserAndOpensTheShareScreen() {
        CampaignLogin login = openLoginFromInlineButton(301);
        login.nameInput.setText("Lena");
        login.emailInput.setText("lena@example.com");
        login.registerButton.performClick();

        // The login finishes only after the backend has answered, so the checks of the stored
        // email and the UserFileWritten flag wait for it.
        MainLooper.runUntil("the login to finish", login::isFinishing);
        assertEquals("Lena", ReferralBackend.get().users().get(0).fname);
        assertEquals("lena@example.com", prefs.getString("email", null));
        assertTrue(prefs.getBoolean("UserFileWritten", false));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareScreen.class.getName(), next.getComponent().getClassName());
        // The share screen gets the campaign id in the bundle extra
        // "com.ixvora.sdk.sharescreen.params".
        assertEquals(301, next.getBundleExtra("com.ixvora.sdk.sharescreen.params").getInt("campaignID"));
    }

    @Test
    public void onceLoggedInTheInlineButtonOpensTheShareScreen() {
        AtomicReference<JSONObject> done = new AtomicReference<>();
        sdk.userDetailListener(done::set);
        // After a userDetails login, inline_btn goes straight to ShareScreen and skips the login
        // form.
        sdk.userDetails("Lena", "lena@example.com", "", 301, "", "");
        MainLooper.runUntil("userDetails", () -> done.get() != null);

        sdk.inline_btn(301);
        assertEquals(ShareScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void termsAndHowItWorksOpenTheirDialogs() {
        CampaignLogin login = openLoginFromInlineButton(301);
        login.termsView.performClick();
        assertTrue(html(shadowOf(awaitDialog()).getView()).contains("One free month per friend"));
        login.howItWorksView.performClick();
        assertTrue(html(shadowOf(awaitDialog()).getView()).contains("Share your link."));
    }

    @Test
    public void invitePopupShowsAfterItsDelayAndItsButtonOpensTheCampaign() {
        // "home" matches the url of the first widget setting; once the popup shows,
        // no_of_times_301 counts 1.
        sdk.invite("home");
        AlertDialog popup = awaitDialog();
        assertTrue(html(shadowOf(popup).getView()).contains("Invite your friends to Jallera"));
        Button invite = popup.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Invite friends", invite.getText().toString());
        assertEquals(1, prefs.getInt("no_of_times_301", 0));

        invite.performClick();
        // idle() runs the click's posted work before the started activity is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(CampaignLogin.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void invitePopupPastItsDailyCountDoesNotShow() {
        // With today's date in yyyyMMdd and the count already at 2, invite() may not show the
        // popup within 2 s.
        prefs.edit().putString("last_opened_date_301", new SimpleDateFormat("yyyyMMdd").format(new Date()))
                .putInt("no_of_times_301", 2).apply();
        sdk.invite("home");
        Steps.runFor(2000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void invitePopupWithoutALaunchRuleShowsOnAnyLaunch() throws Exception {
        JSONObject widget = Steps.cachedWidget(app);
        // An app_launches of 0 in the widget setting lets the popup show on this launch.
        widget.getJSONArray("widgetSettings").getJSONObject(0).put("app_launches", 0);
        Steps.cacheWidget(app, widget);
        sdk.invite("home");
        assertTrue(html(shadowOf(awaitDialog()).getView()).contains("Invite your friends to Jallera"));
    }

    @Test
    public void showPopupShowsTheCampaignsTermsOrTheErrorToast() {
        sdk.showPopup("tnc", 301);
        assertTrue(html(shadowOf(awaitDialog()).getView()).contains("One free month per friend"));

        // Campaign 999 is unknown, so the popup is replaced by the "Something went wrong" toast.
        sdk.showPopup("hiw", 999);
        MainLooper.runUntil("the error toast", () -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void closeButtonCallsTheHostAndClosesTheScreen() {
        AtomicBoolean closed = new AtomicBoolean();
        sdk.closeButtonListener(() -> closed.set(true));
        CampaignLogin login = openLoginFromInlineButton(301);
        // The close button is found by its text "Done" among the login screen's buttons.
        Button done = find(login.rootLayout, Button.class).stream()
                .filter(b -> b.getText().toString().equals("Done")).findFirst().get();
        done.performClick();
        assertTrue(closed.get());
        assertTrue(login.isFinishing());
    }

    @Test
    public void setLocaleChangesTheLocaleOfScreensOpenedAfterwards() {
        // The string "null" leaves the screen in English; a later setLocale("fr") applies to the
        // screen opened after it.
        sdk.setLocale("null");
        assertEquals("en", openLoginFromInlineButton(301).getResources().getConfiguration().getLocales().get(0).getLanguage());
        sdk.setLocale("fr");
        assertEquals("fr", openLoginFromInlineButton(301).getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
