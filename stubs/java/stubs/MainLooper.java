package stubs;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

/**
 * Robolectric's main thread only runs when asked: this runs it, as a phone's would, until a
 * condition holds. The SDK's background threads post their results to it.
 */
public final class MainLooper {
    private MainLooper() {
    }

    public static void runUntil(String what, BooleanSupplier condition) {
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
}
