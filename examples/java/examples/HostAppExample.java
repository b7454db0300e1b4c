/*
 * Runs the host app under Robolectric as one test that calls the SDK's public API step by step and
 * prints each result. It first waits on the main looper until the app start has cached the widget
 * settings. It then asks the user-details endpoint for the referring user's id and builds an
 * install referrer from it. After registering that referrer with the Play referrer stub and adding
 * two packages to the phone stub, it calls onCreate again so the SDK reads the referrer. With a
 * host activity built, each SDK call is paired with a listener that fills one shared
 * AtomicReference, which await clears and then waits on.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ixvora.ixvora.IxvoRaApi;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.MainLooper;
import stubs.Phone;
import stubs.PlayReferrerService;

/**
 * The host app, played under Robolectric against the stand-ins (README: mvn -B -Pexample test).
 * Robolectric creates the app from the manifest; Lena installs it from her friend Ana's referral
 * link, and the app's screen calls the SDK's public API, printing what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("IxvoRa", 0);
        // The widget fetch runs on its own thread after the app is created, so the test blocks
        // until WidgetFileWritten is set before printing the brand and launch counts from the same
        // preferences file.
        MainLooper.runUntil("the widget settings", () -> prefs.getBoolean("WidgetFileWritten", false));
        print("app start", "brand " + prefs.getInt("bid", 0) + ", launch " + prefs.getInt("app_launches", 0)
                + ", widget settings cached: " + prefs.getBoolean("WidgetFileWritten", false));

        // Ana already uses Jallera; Lena's phone got the app from Ana's link, so the Play Store
        // holds Ana's referrer. Lena opens the app: its process starts again.
        JSONObject ana;
        // The referrer's userID comes from the server's reply, so ir_ref is built from ids the
        // server knows in the form bid-userID-campaign; a userID of 55, for example, gives
        // "4107-55-301".
        try (InputStream in = new URL("https://www.ref-r.com/campaign/mobile_app/userDetails?bid=4107"
                + "&bid_e=9F3A6C21D4E8B075&email=ana@example.com&fname=Ana&campaignID=301").openStream()) {
            ana = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        PlayReferrerService.install(app, "utm_source=jallera&ir_ref=4107-" + ana.getInt("userID") + "-301");
        Phone.installApp(app, "com.whatsapp", 1);
        Phone.installApp(app, "com.google.android.gm", 1);
        // Calling onCreate a second time plays a new start of the process, and the loop below
        // waits until the SDK has stored the referrer under "referrer".
        app.onCreate();
        MainLooper.runUntil("the install referrer", () -> prefs.getString("referrer", null) != null);
        print("install referrer", prefs.getString("referrer", null));

        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        IxvoRaApi sdk = IxvoRaApi.getInstance(host);
        // One reference serves every call: each listener writes its reply into it, and await sets
        // it back to null before it waits.
        AtomicReference<JSONObject> answer = new AtomicReference<>();

        sdk.ir_TrackingCallbackListener(answer::set);
        sdk.tracking("install", null, 0, null, null);
        print("tracking(install)", await(answer));

        sdk.userDetailListener(answer::set);
        sdk.userDetails("Lena", "lena@example.com", "", 301, "", "");
        print("userDetails", await(answer));

        sdk.getSharingDetails(answer::set, "Lena", "lena@example.com", "", 301);
        JSONObject share = await(answer);
        print("getSharingDetails", "referral_link " + share.getString("referral_link")
                + "\n  whatsapp_shareText " + share.getString("whatsapp_shareText"));

        // inline_btn answers by starting an activity instead of calling back, so the result is
        // read from the intent that Robolectric's shadow of the host recorded.
        sdk.inline_btn(301);
        Intent screen = shadowOf(host).getNextStartedActivity();
        print("inline_btn(301)", "opens " + screen.getComponent().getClassName() + " for campaign "
                + screen.getBundleExtra("com.ixvora.sdk.sharescreen.params").getInt("campaignID"));
    }

    /**
     * Clears the reference, then runs the main looper until a listener has stored a non-null
     * reply, and returns that reply; a listener that is handed null looks the same as no reply at
     * all.
     */
    private static JSONObject await(AtomicReference<JSONObject> answer) {
        answer.set(null);
        MainLooper.runUntil("the SDK's callback", () -> answer.get() != null);
        return answer.get();
    }

    private static void print(String call, Object result) {
        System.out.println("== " + call + "\n  " + result);
    }
}
