/*
 * Robolectric tests of what the application's start and its update leave behind in the "IxvoRa"
 * shared preferences and the app's files. They cover brand and device values, the cached widget
 * settings, a referrer from the Play install referrer or from a server lookup, and the version
 * recorded after a package-replaced broadcast. Work the start does in the background is awaited
 * with MainLooper.runUntil, which runs the main looper until a condition holds, before anything is
 * asserted.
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

import com.ixvora.ixvora.util.JsonFileReader;

import examples.HostActivity;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.MainLooper;
import stubs.PlayReferrerService;

/** The app's start and its update. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * By the time a test body runs, the application has already been started once, which is why
     * the first test expects app_launches to be 1.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is Context.MODE_PRIVATE, and "IxvoRa" is the same preferences file that every test
     * class here reads.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("IxvoRa", 0);

    @Test
    public void appStartStoresTheManifestBrandAndCachesTheWidgetSettings() throws Exception {
        assertTrue(app instanceof IxvoRaApplication);
        // 4107 recurs as the ir_widget_4107.txt file name and as the first part of every referrer
        // string in these tests, so the expected brand values have to agree with those.
        assertEquals(4107, prefs.getInt("bid", 0));
        assertEquals("9F3A6C21D4E8B075", prefs.getString("bid_e", null));
        assertEquals(1, prefs.getInt("app_launches", 0));
        assertEquals("a1b2c3d4e5f60718", prefs.getString("android_id", null));

        // The widget file is written asynchronously and the write sets WidgetFileWritten, so
        // waiting on that flag keeps the read from finding a missing file.
        MainLooper.runUntil("the widget settings", () -> prefs.getBoolean("WidgetFileWritten", false));
        JSONObject widget = new JsonFileReader(app).readJsonFile("ir_widget_4107.txt");
        assertEquals(301, widget.getInt("default_campaign"));
        assertEquals(3, widget.getJSONArray("campaigns").length());
        // The first widget setting's url "home" is the name CampaignScreensTest passes to
        // invite().
        assertEquals("home", widget.getJSONArray("widgetSettings").getJSONObject(0).getString("url"));
    }

    @Test
    public void playReferrerAtStartIsStoredReplaysThePendingInstallAndBringsTheThankYou() throws Exception {
        JSONObject ana = Steps.registerAtBackend("ana@example.com", "Ana", 301);
        // A referrer has the form brand-userID-campaign, so a userID of 12 gives "4107-12-301".
        String anaRef = "4107-" + ana.getInt("userID") + "-301";
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        AtomicReference<JSONObject> tracked = new AtomicReference<>();
        IxvoRaApi.getInstance(host).ir_TrackingCallbackListener(tracked::set);
        // The install is tracked while no referrer is stored; the test expects it to be sent
        // later, once the referrer arrives.
        IxvoRaApi.getInstance(host).tracking("install", null, 0, null, null);

        // The referrer is URL-encoded (%3D is '=', %26 is '&'), so the SDK has to decode
        // "utm_source=jallera&ir_ref=…" and pick out ir_ref.
        PlayReferrerService.install(app, "utm_source%3Djallera%26ir_ref%3D" + anaRef);
        // Calling onCreate again runs a second start, this time with the referrer service in
        // place.
        app.onCreate();

        // The wait also checks for anaRef, so a callback that does not carry the referrer cannot
        // end it.
        MainLooper.runUntil("the replayed install", () -> tracked.get() != null && tracked.get().toString().contains(anaRef));
        assertEquals(anaRef, prefs.getString("referrer", null));
        assertEquals("success", tracked.get().getJSONObject("response").getJSONObject("conversion_details").getString("conversion"));
        MainLooper.runUntil("the thank-you message", () -> prefs.getString("thankYouMessage", null) != null);
        assertTrue(prefs.getString("thankYouMessage", null).contains("Ana"));
    }

    @Test
    public void serverLookupAtStartFindsTheReferrerOfALinkClickedOnThisPhone() throws Exception {
        JSONObject ana = Steps.registerAtBackend("ana@example.com", "Ana", 301);
        assertNull(prefs.getString("referrer", null));
        // Fetching the link records the click at the backend before the start runs, and the start
        // is then expected to find that click by its lookup.
        Steps.get("https://www.ref-r.com/c/o/301/" + ana.getJSONObject("userStats2").getJSONObject("301").getString("unique_code"));

        app.onCreate();

        MainLooper.runUntil("the server's referrer", () -> prefs.getString("referrer", null) != null);
        assertEquals("4107-" + ana.getInt("userID") + "-301", prefs.getString("referrer", null));
        assertEquals(ana.getString("referral_code"), prefs.getString("referrer_code", null));
    }

    @Test
    public void appUpdateRecordsAHigherVersionCodeOnly() {
        // The first broadcast leaves the version code unchanged, so IsUpdated must stay false;
        // idle() runs the receiver before the check.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(prefs.getBoolean("IsUpdated", false));

        // Raising versionCode to 5 makes the next broadcast count as an update; VER_CODE's default
        // of 1 shows that 5 was really written.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 5;
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("IsUpdated", false));
        assertEquals(5, prefs.getInt("VER_CODE", 1));
    }
}
