package stubs;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.robolectric.Shadows;

/**
 * Stand-in for the Play Store's install-referrer service, which the real InstallReferrerClient
 * binds to: it answers the referrer URL that the run hands it, with the click and install times.
 */
public class PlayReferrerService extends IGetInstallReferrerService.Stub {
    private final String referrerUrl;
    private final long clickSeconds = System.currentTimeMillis() / 1000 - 120;

    private PlayReferrerService(String referrerUrl) {
        this.referrerUrl = referrerUrl;
    }

    /**
     * Installs a Play Store that has the service, answering referrerUrl to the app's next
     * connection.
     */
    public static void install(Application app, String referrerUrl) {
        Phone.installApp(app, "com.android.vending", 80837300);
        ComponentName service = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        Shadows.shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        Shadows.shadowOf(app.getPackageManager()).addIntentFilterForService(service,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(service, new PlayReferrerService(referrerUrl));
        // As on a device, the client's own unbind does not report a lost service.
        Shadows.shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    /**
     * The request is not read: every call answers the same URL, a click 120 s before construction,
     * and an install 60 s after it.
     */
    @Override
    public Bundle c(Bundle request) {
        Bundle answer = new Bundle();
        answer.putString("install_referrer", referrerUrl);
        answer.putLong("referrer_click_timestamp_seconds", clickSeconds);
        answer.putLong("install_begin_timestamp_seconds", clickSeconds + 60);
        answer.putBoolean("google_play_instant", false);
        return answer;
    }
}
