package com.ixvora.ixvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartStoresTheManifestBrandAndTheFirstLaunch() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof IxvoRaApplication);
        SharedPreferences prefs = app.getSharedPreferences("IxvoRa", 0);
        assertEquals(4107, prefs.getInt("bid", 0));
        assertEquals("9F3A6C21D4E8B075", prefs.getString("bid_e", null));
        assertEquals(1, prefs.getInt("app_launches", 0));
    }
}
