/*
 * Tests for how a deep link sets the referrer, the referrer's code and the referrer's time. The
 * referrer comes either straight from ir_ref and ir_code in the link or, for a one-link, from the
 * server. The tests also check that getReferrerCode answers on the main thread, and that
 * showWelcomeMessage shows a stored welcome message once and then removes it. Each link is
 * delivered by starting HostActivity with an ACTION_VIEW intent.
 */
package com.ixvora.ixvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import examples.HostActivity;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.MainLooper;
import stubs.ReferralBackend;

/** Deep links, the referrer code and the welcome message. */
@RunWith(RobolectricTestRunner.class)
public class ReferrerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("IxvoRa", 0);

    /**
     * setup() runs the activity through create, start and resume, so the SDK reads the intent's
     * link during the activity's start; the activity is returned for tests that need an IxvoRaApi
     * bound to it.
     */
    private HostActivity openLink(String link) {
        return Robolectric.buildActivity(HostActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    @Test
    public void linkWithIrRefStoresTheReferrerItsCodeAndTime() {
        // The time is taken before the link is opened, so a stored referrer_time must be at least
        // this value.
        long before = System.currentTimeMillis();
        // The link's ir_ref and ir_code are stored without a server call, which is why the asserts
        // follow at once without a wait.
        openLink("https://jallera.example/open?ir_ref=4107-1-301&ir_code=JR1001");
        assertEquals("4107-1-301", prefs.getString("referrer", null));
        assertEquals("JR1001", prefs.getString("referrer_code", null));
        assertTrue(prefs.getLong("referrer_time", 0) >= before);
    }

    @Test
    public void oneLinkIsResolvedByTheServerAndStored() throws Exception {
        JSONObject ana = Steps.registerAtBackend("ana@example.com", "Ana", 301);
        String code = ana.getJSONObject("userStats2").getJSONObject("301").getString("unique_code");
        // A one-link has the form /r/i/<campaign>/<unique code>; the server resolves it
        // asynchronously, hence the wait that follows.
        openLink("https://jallera.links.example/r/i/301/" + code);

        MainLooper.runUntil("the one-link's referrer", () -> prefs.getString("referrer", null) != null);
        assertEquals("4107-" + ana.getInt("userID") + "-301", prefs.getString("referrer", null));
        assertEquals(ana.getString("referral_code"), prefs.getString("referrer_code", null));
        // "referer_id", spelled as the SDK stores it, keeps the one-link's code itself.
        assertEquals(code, prefs.getString("referer_id", null));
        // Resolving the link also counts one click on Ana for campaign 301.
        assertEquals(1, (int) ReferralBackend.get().users().get(0).clicks.get(301));
    }

    @Test
    public void unknownOneLinkOrAPlainLinkStoresNoReferrer() {
        openLink("https://jallera.links.example/r/i/301/NOSUCHCODE");
        openLink("https://jallera.example/open?ir_code=JR1001");
        // A code the server does not know and a link with ir_code but no ir_ref both get 1.5 s to
        // act; neither may store anything.
        Steps.runFor(1500);
        assertNull(prefs.getString("referrer", null));
        assertNull(prefs.getString("referrer_code", null));
    }

    @Test
    public void referrerCodeReachesTheCallbackOnTheMainThread() {
        HostActivity host = openLink("https://jallera.example/open?ir_ref=4107-1-301&ir_code=JR1001");
        AtomicReference<String> code = new AtomicReference<>();
        AtomicReference<Looper> looper = new AtomicReference<>();
        // The callback records the looper it runs on, so the assertSame below shows the answer was
        // delivered on the main thread.
        IxvoRaApi.getInstance(host).getReferrerCode(c -> {
            code.set(c);
            looper.set(Looper.myLooper());
        });
        MainLooper.runUntil("the referrer code", () -> code.get() != null);
        assertEquals("JR1001", code.get());
        assertSame(Looper.getMainLooper(), looper.get());
    }

    @Test
    public void withoutAReferrerTheCodeIsEmpty() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        AtomicReference<String> code = new AtomicReference<>();
        IxvoRaApi.getInstance(host).getReferrerCode(code::set);
        // Waiting on a non-null value still ends here, because the answer without a referrer is ""
        // and not null.
        MainLooper.runUntil("the referrer code", () -> code.get() != null);
        assertEquals("", code.get());
    }

    @Test
    public void welcomeMessageShowsOnceInADialogAndIsConsumed() {
        // apply() updates the in-memory preferences at once, so the message is already there when
        // the activity starts.
        prefs.edit().putString("thankYouMessage", "<p>Welcome, friend of Ana!</p>").apply();
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        IxvoRaApi.getInstance(host).showWelcomeMessage();

        MainLooper.runUntil("the welcome dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog's view is a RelativeLayout whose first child is the WebView that holds the
        // message HTML.
        WebView message = (WebView) ((RelativeLayout) shadowOf(dialog).getView()).getChildAt(0);
        assertEquals("<p>Welcome, friend of Ana!</p>", shadowOf(message).getLastLoadDataWithBaseURL().data);
        // The message is removed once it has been shown, so a later call finds nothing to show.
        assertFalse(prefs.contains("thankYouMessage"));
    }

    @Test
    public void withoutAMessageNoDialogShows() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        IxvoRaApi.getInstance(host).showWelcomeMessage();
        // Running the looper for 3.5 s means a dialog posted later would still be caught by the
        // assertNull.
        Steps.runFor(3500);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
