package com.ixvora.ixvora;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvora.ixvora.util.AppUtils;
import com.ixvora.ixvora.util.JsonFileReader;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import stubs.MainLooper;

/**
 * What the tests do beside the SDK: let time pass, and use the referral backend stand-in as
 * another app would.
 */
public final class Steps {
    private Steps() {
    }

    /** Lets the main looper run for a while, for checks that something did not happen. */
    public static void runFor(long millis) {
        // Absolute deadline: the looper runs until wall-clock time passes it, so runFor(1500)
        // takes about 1.5 s.
        long end = System.currentTimeMillis() + millis;
        MainLooper.runUntil(millis + " ms", () -> System.currentTimeMillis() >= end);
    }

    /** Registers a user at the backend stand-in, as the SDK of their own app would. */
    public static JSONObject registerAtBackend(String email, String fname, int campaignId) throws Exception {
        // Values are joined into the query without encoding, so callers pass plain ones with no &
        // or =.
        return get("https://www.ref-r.com/campaign/mobile_app/userDetails?bid=4107&bid_e=9F3A6C21D4E8B075&email="
                + email + "&fname=" + fname + "&campaignID=" + campaignId);
    }

    /** The widget settings that the app's start cached, once they are written. */
    public static JSONObject cachedWidget(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("IxvoRa", 0);
        MainLooper.runUntil("the widget settings", () -> prefs.getBoolean("WidgetFileWritten", false));
        return new JsonFileReader(context).readJsonFile("ir_widget_4107.txt");
    }

    /** Caches other widget settings, as a later fetch from the backend would. */
    public static void cacheWidget(Context context, JSONObject widget) {
        // Writes through the SDK's own writer, so the file name and its written flag match what
        // the SDK reads.
        new AppUtils(context).writeFile(widget.toString(), "ir_widget_4107.txt", "test", "WidgetFileWritten",
                context.getSharedPreferences("IxvoRa", 0));
    }

    /**
     * Plain GET. The body must be a JSON object or the constructor throws; the stream closes on
     * failure too.
     */
    public static JSONObject get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
