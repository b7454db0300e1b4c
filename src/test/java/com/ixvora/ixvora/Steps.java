package com.ixvora.ixvora;

import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

/**
 * What the tests do beside the SDK: wait for its background work, and act as another user of the
 * referral backend stand-in.
 */
public final class Steps {
    private Steps() {
    }

    /** Runs the main looper until the condition holds; the SDK's threads post back to it. */
    public static void await(String what, BooleanSupplier condition) {
        ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 25000;
        main.idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            main.poll(50);
            main.idle();
        }
    }

    /** Lets the main looper run for a while, for checks that something did not happen. */
    public static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        await(millis + " ms", () -> System.currentTimeMillis() >= end);
    }

    /** Registers a user at the backend stand-in, as the SDK of their own app would. */
    public static JSONObject registerAtBackend(String email, String fname, int campaignId) throws Exception {
        return get("https://www.ref-r.com/campaign/mobile_app/userDetails?bid=4107&bid_e=9F3A6C21D4E8B075&email="
                + email + "&fname=" + fname + "&campaignID=" + campaignId);
    }

    public static JSONObject get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
