package stubs;

import android.provider.Settings;

import com.ixvora.ixvora.IxvoRaImpl;

import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Robolectric calls this before it creates the app for each run. Each run is a new app process on
 * a phone: the SDK's singleton starts empty, the backend stand-in is started (or emptied), https
 * is pointed at it, and the device has the ANDROID_ID a phone has, so the app's own start already
 * sees them.
 */
public class StandInPlugin implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            Field instance = IxvoRaImpl.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        IxvoRaImpl.sdkEnabled = true;
        IxvoRaImpl.userDetailsPending = false;
        ReferralBackend.start();
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }
}
