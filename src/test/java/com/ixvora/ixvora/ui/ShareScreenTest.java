/*
 * Exercises ShareScreen, opened with a Bundle holding the campaign id under an extra key, against
 * the users and campaigns that ReferralBackend serves. The tests cover the link and content shown
 * for a cached user, the fetch when only preferences hold the user, and the share chooser text.
 * They also cover the stats and terms dialogs, an invite counted when the link is copied after
 * logging in through CampaignLogin, and the error toast for a campaign the data lacks. Every
 * screen is opened through open(Intent), which runs the main looper until the layout exists or the
 * screen is finishing.
 */
package com.ixvora.ixvora.ui;

import static com.ixvora.ixvora.ui.CampaignScreensTest.awaitDialog;
import static com.ixvora.ixvora.ui.CampaignScreensTest.find;
import static com.ixvora.ixvora.ui.CampaignScreensTest.html;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;

import com.ixvora.ixvora.IxvoRaApi;
import com.ixvora.ixvora.util.JsonFileReader;

import examples.HostActivity;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.MainLooper;
import stubs.ReferralBackend;

/** The share screen. */
@RunWith(RobolectricTestRunner.class)
public class ShareScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are the same preferences the SDK writes; the tests seed and read the cached user and
     * the stats through them.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("IxvoRa", 0);

    /** Mia logs in through the host's userDetails, which caches her user file. */
    private IxvoRaApi loggedIn() {
        // Each call builds a new host activity. The SDK instance is returned so a test can make
        // further calls on it, such as trackInvite.
        IxvoRaApi sdk = IxvoRaApi.getInstance(Robolectric.buildActivity(HostActivity.class).setup().get());
        AtomicReference<JSONObject> done = new AtomicReference<>();
        sdk.userDetailListener(done::set);
        sdk.userDetails("Mia", "mia@example.com", "", 301, "", "");
        MainLooper.runUntil("userDetails", () -> done.get() != null);
        return sdk;
    }

    private ShareScreen open(int campaignId) {
        Bundle params = new Bundle();
        // The campaign id travels inside a Bundle that is nested under the screen's params key,
        // not as a plain extra.
        params.putInt("campaignID", campaignId);
        return open(new Intent(app, ShareScreen.class).putExtra("com.ixvora.sdk.sharescreen.params", params));
    }

    private ShareScreen open(Intent intent) {
        ShareScreen screen = Robolectric.buildActivity(ShareScreen.class, intent).setup().get();
        // An unknown campaign finishes the screen and never sets shareLabel. Without the finishing
        // check, that test would wait out MainLooper's 25-second deadline and fail.
        MainLooper.runUntil("the share layout", () -> screen.shareLabel != null || screen.isFinishing());
        return screen;
    }

    private String link(int campaignId) {
        ReferralBackend.User user = ReferralBackend.get().users().get(0);
        // Builds the expected link from the first user's referral code. For user id 1 and campaign
        // 302 the path ends in /302/JR1001C302.
        return "https://jallera.links.example/r/i/" + campaignId + "/" + user.referralCode + "C" + campaignId;
    }

    @Test
    public void showsTheCachedUsersLinkAndTheCampaignContent() {
        loggedIn();
        ShareScreen screen = open(301);
        assertEquals(link(301), screen.shareLabel.getText().toString());
        String content = shadowOf(screen.webView).getLastLoadDataWithBaseURL().data;
        // The loaded HTML must be personalised with the user's name and carry the unique code for
        // campaign 301.
        assertTrue(content, content.contains("Hi Mia!") && content.contains(ReferralBackend.get().users().get(0).referralCode + "C301"));
        assertFalse(screen.loadingDialog.isShowing());
        // Opening the screen must not register a second user, because the cached one is used.
        assertEquals(1, ReferralBackend.get().users().size());
    }

    @Test
    public void withoutACachedUserTheLoaderFetchesAndStoresTheUser() throws Exception {
        prefs.edit().putString("email", "mia@example.com").putString("mobile", "9876500001").putString("fname", "Mia").apply();
        ShareScreen screen = open(302);
        // The label may exist before the fetch answers, so the wait is for its text, not for the
        // label itself.
        MainLooper.runUntil("the fetched link", () -> screen.shareLabel.getText().length() > 0);

        assertEquals(link(302), screen.shareLabel.getText().toString());
        // The fetched user is written to the user file, and the screen reads that file afterwards.
        assertEquals("mia@example.com", new JsonFileReader(app).readJsonFile("ir_user_4107.txt").getString("email"));
        assertTrue(html(screen.rootLayout).contains("<h3>Welcome Mia</h3>"));
        assertFalse(screen.loadingDialog.isShowing());
    }

    @Test
    public void shareButtonOpensTheChooserWithTheLinkAndTheShareText() {
        loggedIn();
        ShareScreen screen = open(301);
        find(screen.rootLayout, Button.class).stream().filter(b -> b.getText().toString().equals("Share"))
                .findFirst().get().performClick();

        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String code = ReferralBackend.get().users().get(0).referralCode + "C301";
        // Here the link comes first, then a space and the sentence with the code. This differs
        // from the text built by the share-button view.
        assertEquals(link(301) + " Join me on Jallera with my code " + code, share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Mia invites you to Jallera", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void statsShowTheStatsStoredAfterAnInvite() {
        IxvoRaApi sdk = loggedIn();
        // The invite is recorded before the screen opens. The wait on referral_stats ensures the
        // stats saved from that answer exist when the dialog reads them.
        sdk.trackInvite("sms");
        MainLooper.runUntil("the invite", () -> prefs.contains("referral_stats"));
        ShareScreen screen = open(301);

        screen.statsView.performClick();
        assertTrue(html(shadowOf(awaitDialog()).getView()).contains("<td>Invites</td><td>1</td>"));
    }

    @Test
    public void termsAndHowItWorksShowWhereTheCampaignHasThem() {
        loggedIn();
        ShareScreen withLinks = open(301);
        assertNotNull(withLinks.howItWorksView);
        // Campaign 301 has a terms view, and clicking it shows the campaign's terms text in a
        // dialog.
        withLinks.termsView.performClick();
        assertTrue(html(shadowOf(awaitDialog()).getView()).contains("One free month per friend"));

        ShareScreen without = open(302);
        // Campaign 302 has neither entry, so both views stay null rather than hidden.
        assertNull(without.termsView);
        assertNull(without.howItWorksView);
    }

    @Test
    public void copyingTheLinkAfterLoggingInOnTheLoginScreenCountsAnInvite() {
        // No user is logged in here, so inline_btn starts CampaignLogin. The test builds that
        // activity from the started intent.
        IxvoRaApi.getInstance(Robolectric.buildActivity(HostActivity.class).setup().get()).inline_btn(301);
        CampaignLogin login = Robolectric.buildActivity(CampaignLogin.class, shadowOf(app).getNextStartedActivity()).setup().get();
        MainLooper.runUntil("the login form", () -> login.registerButton != null);
        login.nameInput.setText("Pia");
        login.emailInput.setText("pia@example.org");
        login.registerButton.performClick();
        // Registering answers asynchronously, so the looper runs until the share screen intent has
        // been started.
        MainLooper.runUntil("the share screen intent", () -> shadowOf(app).peekNextStartedActivity() != null);
        ShareScreen screen = open(shadowOf(app).getNextStartedActivity());
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // Putting the link on the clipboard is what the screen counts, under the source key
        // checked below.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", link(301)));

        ReferralBackend.User pia = ReferralBackend.get().users().get(0);
        MainLooper.runUntil("the counted invite", () -> pia.invites(301, "referral_link_invites_app") == 1);
    }

    @Test
    public void aCampaignThatTheWidgetFileLacksClosesWithTheErrorToast() {
        loggedIn();
        // Campaign 999 is not in the campaign data, so open returns as soon as the screen is
        // finishing.
        ShareScreen screen = open(999);
        assertTrue(screen.isFinishing());
        MainLooper.runUntil("the error toast", () -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
    }
}
