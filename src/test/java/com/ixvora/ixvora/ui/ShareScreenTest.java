package com.ixvora.ixvora.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.ixvora.ixvora.Steps;
import stubs.MainLooper;
import com.ixvora.ixvora.util.AppUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareScreenTest {

    private ShareScreen open(int campaignId) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle params = new Bundle();
        params.putInt("campaignID", campaignId);
        Intent intent = new Intent(app, ShareScreen.class).putExtra("com.ixvora.sdk.sharescreen.params", params);
        return Robolectric.buildActivity(ShareScreen.class, intent).setup().get();
    }

    @Test
    public void showsTheCachedUsersLinkAndTheCampaignContent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject user = Steps.registerAtBackend("mia@example.com", "Mia", 301);
        new AppUtils(app).writeFile(user.toString(), "ir_user_4107.txt", "test", "UserFileWritten",
                app.getSharedPreferences("IxvoRa", 0));

        ShareScreen screen = open(301);
        MainLooper.runUntil("the share layout", () -> screen.shareLabel != null);

        JSONObject stats = user.getJSONObject("userStats2").getJSONObject("301");
        assertEquals(stats.getString("referral_link"), screen.shareLabel.getText().toString());
        String content = shadowOf(screen.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(content, content.contains("Hi Mia!") && content.contains(stats.getString("unique_code")));
        assertFalse(screen.loadingDialog.isShowing());
    }
}
