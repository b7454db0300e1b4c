/*
 * Tests of tracking() and the callback that reports the backend's answer. Before each test a
 * friend's link opens the app with Ana's referrer for campaign 302, and the setup waits until the
 * SDK has checked its referrer. Each test then sends events through track() and compares the
 * callback's "response" with the conversions the backend recorded. The cases covered are a
 * repeated install, an install during an app update, an install sent before any referrer,
 * duplicate orders, missing fields and an expired referrer.
 */
package com.ixvora.ixvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import examples.HostActivity;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.MainLooper;
import stubs.ReferralBackend;

/** tracking(...) and its callback. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("IxvoRa", 0);
    /**
     * track() resets this to null before each call, so runUntil waits for a new callback and not
     * an old one.
     */
    private final AtomicReference<JSONObject> answer = new AtomicReference<>();
    private IxvoRaApi sdk;
    private String anaRef;

    @Before
    public void friendsLinkOpenedTheApp() throws Exception {
        JSONObject ana = Steps.registerAtBackend("ana@example.com", "Ana", 301);
        // Ana registered under campaign 301, but this referrer names campaign 302, and every
        // conversion below is expected under 302.
        anaRef = "4107-" + ana.getInt("userID") + "-302";
        HostActivity host = Robolectric.buildActivity(HostActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://jallera.example/open?ir_ref=" + anaRef + "&ir_code=" + ana.getString("referral_code")))).setup().get();
        sdk = IxvoRaApi.getInstance(host);
        sdk.ir_TrackingCallbackListener(answer::set);
        // hitReferrerApi is the flag the SDK sets after its referrer check; the tests start
        // tracking only once it is set.
        MainLooper.runUntil("the referrer check", () -> prefs.getBoolean("hitReferrerApi", false));
    }

    /**
     * The helper returns the callback's "response" object and blocks until that callback has
     * arrived.
     */
    private JSONObject track(String event, String orderId, int value) throws Exception {
        answer.set(null);
        sdk.tracking(event, orderId, value, null, null);
        MainLooper.runUntil("the tracking callback", () -> answer.get() != null);
        return answer.get().getJSONObject("response");
    }

    @Test
    public void installIsSentOnceThenRefusedAsAlreadyTracked() throws Exception {
        JSONObject first = track("install", null, 0);
        assertEquals("success", first.getJSONObject("conversion_details").getString("conversion"));
        // The backend records each conversion as "event referrer orderId value"; a null order id
        // appears as "null".
        assertEquals("install " + anaRef + " null 0", ReferralBackend.get().conversions.get(0));

        JSONObject second = track("install", null, 0);
        // A second install is answered with ErrorType "9", and the backend's list still holds only
        // the first conversion.
        assertEquals("9", second.getJSONObject("conversion_details").getString("ErrorType"));
        assertEquals(1, ReferralBackend.get().conversions.size());
    }

    @Test
    public void installDuringAnAppUpdateIsRefused() throws Exception {
        // The version code is raised before tracking; the install then gets 1.2 s before the
        // package-replaced broadcast, and the expected answer is ErrorType "9" with nothing sent.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        answer.set(null);
        sdk.tracking("install", null, 0, null, null);
        Steps.runFor(1200);
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        MainLooper.runUntil("the tracking callback", () -> answer.get() != null);

        JSONObject details = answer.get().getJSONObject("response").getJSONObject("conversion_details");
        assertEquals("9", details.getString("ErrorType"));
        assertTrue(ReferralBackend.get().conversions.isEmpty());
    }

    @Test
    public void installAskedBeforeAReferrerIsReplayedWhenTheOneLinkResolves() throws Exception {
        // With no referrer stored, the install gets no answer within 500 ms, as the null check on
        // answer shows.
        prefs.edit().remove("referrer").apply();
        sdk.tracking("install", null, 0, null, null);
        Steps.runFor(500);
        assertNull(answer.get());

        // One-link codes are the user's referral code followed by "C" and the campaign id, so this
        // link leads back to Ana for 302.
        String code = ReferralBackend.get().users().get(0).referralCode + "C302";
        Robolectric.buildActivity(HostActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://jallera.links.example/r/i/302/" + code))).setup();
        MainLooper.runUntil("the replayed install", () -> answer.get() != null);
        assertEquals("success", answer.get().getJSONObject("response").getJSONObject("conversion_details").getString("conversion"));
        // The install is answered only once the link resolves, and it carries Ana's referrer for
        // 302.
        assertEquals("install " + anaRef + " null 0", ReferralBackend.get().conversions.get(0));
    }

    @Test
    public void purchaseIsCountedForTheReferrerOncePerOrder() throws Exception {
        JSONObject first = track("purchase", "ORD-7", 250);
        assertEquals("success", first.getJSONObject("conversion_details").getString("conversion"));
        assertEquals("purchase " + anaRef + " ORD-7 250", ReferralBackend.get().conversions.get(0));
        // The backend also counts one conversion on Ana under campaign 302.
        assertEquals(1, (int) ReferralBackend.get().users().get(0).converts.get(302));

        JSONObject again = track("purchase", "ORD-7", 250);
        // A repeated order id is answered with "fail" rather than an ErrorType, and it is not
        // recorded a second time.
        assertEquals("fail", again.getJSONObject("conversion_details").getString("conversion"));
        assertEquals(1, ReferralBackend.get().conversions.size());
    }

    @Test
    public void missingOrderIdAndEmptyEventNameGiveTheirErrors() throws Exception {
        // An empty order id on a purchase gives "9", and an empty event name gives "7"; neither
        // reaches the backend.
        assertEquals("9", track("purchase", "", 100).getJSONObject("conversion_details").getString("ErrorType"));
        assertEquals("7", track("", "ORD-8", 100).getJSONObject("conversion_details").getString("ErrorType"));
        assertTrue(ReferralBackend.get().conversions.isEmpty());
    }

    @Test
    public void referrerOlderThanTheCampaignsTrackingPeriodIsDropped() throws Exception {
        // campaign 302 keeps a referrer 7 days; this one is 8 days old
        prefs.edit().putLong("referrer_time", System.currentTimeMillis() - 8L * 86400000L).apply();
        JSONObject response = track("purchase", "ORD-9", 100);
        // getInt accepts ErrorType as either a number or a numeric string.
        assertEquals(6, response.getJSONObject("conversion_details").getInt("ErrorType"));
        // The expired referrer is removed from preferences, and not merely left unused.
        assertFalse(prefs.contains("referrer"));
        assertTrue(ReferralBackend.get().conversions.isEmpty());
    }
}
