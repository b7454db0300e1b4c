/*
 * Tests of userDetails, getSharingDetails and trackInvite against the referral backend. A fresh
 * HostActivity gives each test an IxvoRaApi, and a single AtomicReference collects whichever
 * callback answers. The helpers clear it, make the call and wait for a new value. The tests check
 * when a user is fetched from the backend or taken from the ir_user_4107.txt cache, the ErrorType
 * for each rule a campaign breaks, the link and texts built for sharing, and how invites are
 * counted by source.
 */
package com.ixvora.ixvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.ixvora.ixvora.util.AppUtils;
import com.ixvora.ixvora.util.JsonFileReader;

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

/** userDetails, getSharingDetails and trackInvite. */
@RunWith(RobolectricTestRunner.class)
public class UserDetailsAndSharingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("IxvoRa", 0);
    /**
     * Both the userDetails listener and the sharing callback write here; the helpers set it to
     * null first, so each wait sees only the new answer.
     */
    private final AtomicReference<JSONObject> answer = new AtomicReference<>();
    private IxvoRaApi sdk;

    @Before
    public void hostScreen() {
        sdk = IxvoRaApi.getInstance(Robolectric.buildActivity(HostActivity.class).setup().get());
        sdk.userDetailListener(answer::set);
    }

    /**
     * The last two arguments are passed as empty strings in every call these tests make.
     */
    private JSONObject userDetails(String name, String email, String mobile, int campaignId) {
        answer.set(null);
        sdk.userDetails(name, email, mobile, campaignId, "", "");
        MainLooper.runUntil("the userDetails callback", () -> answer.get() != null);
        return answer.get();
    }

    private JSONObject sharingDetails(String name, String email, String mobile, int campaignId) {
        answer.set(null);
        sdk.getSharingDetails(answer::set, name, email, mobile, campaignId);
        MainLooper.runUntil("the sharing callback", () -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void newUserIsRegisteredAndCachedThenFoundInTheCache() throws Exception {
        JSONObject first = userDetails("Lena", "lena@example.com", "", 301);
        assertEquals("success", first.getString("Authentication"));
        // hitApi tells whether the backend was called; after a call that reached it, the user is
        // cached in ir_user_4107.txt.
        assertTrue(first.getBoolean("hitApi"));
        JSONObject cached = new JsonFileReader(app).readJsonFile("ir_user_4107.txt");
        assertEquals("lena@example.com", cached.getString("email"));
        assertEquals(1, ReferralBackend.get().users().size());

        JSONObject again = userDetails("Lena", "lena@example.com", "", 301);
        assertEquals("success", again.getString("Authentication"));
        // The same email again is answered from the cache, so hitApi is false and no second user
        // is registered.
        assertFalse(again.getBoolean("hitApi"));

        // a cached user without this campaign's stats is fetched again
        cached.getJSONObject("userStats2").remove("301");
        // The cache is rewritten with the same writeFile and UserFileWritten flag the SDK uses, so
        // the SDK reads it as its own.
        new AppUtils(app).writeFile(cached.toString(), "ir_user_4107.txt", "test", "UserFileWritten", prefs);
        assertTrue(userDetails("Lena", "lena@example.com", "", 301).getBoolean("hitApi"));
        assertTrue(new JsonFileReader(app).readJsonFile("ir_user_4107.txt").getJSONObject("userStats2").has("301"));

        // A different email reaches the backend, registers a second user and replaces the cached
        // file, so the cache keeps only the latest user.
        assertTrue(userDetails("Max", "max@example.com", "", 301).getBoolean("hitApi"));
        assertEquals(2, ReferralBackend.get().users().size());
        assertEquals("max@example.com", new JsonFileReader(app).readJsonFile("ir_user_4107.txt").getString("email"));
    }

    @Test
    public void userDetailsErrorsFollowTheCampaignRules() throws Exception {
        // Campaign 999 gives "3", and 303 gives "4". An empty email for 301 gives "7", and so does
        // an email-only request for 302, the campaign these tests use with a mobile number.
        assertEquals("3", userDetails("Lena", "lena@example.com", "", 999).getString("ErrorType"));
        assertEquals("7", userDetails("Lena", "", "", 301).getString("ErrorType"));
        assertEquals("7", userDetails("Lena", "lena@example.com", "", 302).getString("ErrorType"));
        assertEquals("4", userDetails("Lena", "lena@example.com", "", 303).getString("ErrorType"));
        // a miss after a campaign was found is still a miss
        assertEquals("3", userDetails("Lena", "lena@example.com", "", 999).getString("ErrorType"));
        // No rejected request may register a user.
        assertTrue(ReferralBackend.get().users().isEmpty());
    }

    @Test
    public void withoutNetworkUserDetailsFailsWithErrorType8() throws Exception {
        // Clearing the active network info leaves the SDK with no network, and the answer is
        // ErrorType "8".
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        JSONObject result = userDetails("Lena", "lena@example.com", "", 301);
        assertEquals("8", result.getString("ErrorType"));
    }

    @Test
    public void sharingDetailsForASimpleCampaignCarryTheUsersLinkCodeAndName() throws Exception {
        JSONObject share = sharingDetails("Lena", "lena@example.com", "", 301);
        ReferralBackend.User lena = ReferralBackend.get().users().get(0);
        // Links have the form …/r/i/<campaign>/<referral code>C<campaign>, so a code "AB12" under
        // campaign 301 gives …/301/AB12C301.
        String link = "https://jallera.links.example/r/i/301/" + lena.referralCode + "C301";
        assertEquals("success", share.getString("Authentication"));
        assertEquals(link, share.getString("referral_link"));
        assertEquals(link + " Join me on Jallera with my code " + lena.referralCode + "C301", share.getString("shareText"));
        // The WhatsApp and Facebook texts add "?r=wa" and "?r=fb" to the link.
        assertTrue(share.getString("whatsapp_shareText").startsWith(link + "?r=wa "));
        assertTrue(share.getString("email_shareText").contains("Lena invites you to Jallera"));
        assertTrue(share.getString("shareScreenData").startsWith("<h3>Hi Lena!</h3>"));
        assertTrue(share.getString("loginScreenData").contains("Invite your friends"));
        assertTrue(share.getString("fb_shareText").contains("fbLink= " + link + "?r=fb"));

        // A second request is answered without registering another user, and it keeps the same
        // link.
        JSONObject cached = sharingDetails("Lena", "lena@example.com", "", 301);
        assertEquals(link, cached.getString("referral_link"));
        assertEquals(1, ReferralBackend.get().users().size());
    }

    @Test
    public void sharingDetailsForAnInformationCampaignCarryHeadingsAndBanner() throws Exception {
        // For campaign 302, shareScreenData and loginScreenData are JSON objects rather than the
        // HTML strings given for 301.
        JSONObject share = sharingDetails("Lena", "", "9876500001", 302);
        String link = share.getString("referral_link");
        assertTrue(link.endsWith("/302/" + ReferralBackend.get().users().get(0).referralCode + "C302"));
        JSONObject home = share.getJSONObject("shareScreenData");
        assertEquals("Welcome Lena", home.getString("heading"));
        assertEquals("Share " + link + " and earn rewards.", home.getString("description"));
        // The banner URL ends with home_ followed by the campaign id.
        assertEquals("https://www.ref-r.com/img/home_302.png", home.getString("banner_imageLink"));
        assertEquals("Refer by phone", share.getJSONObject("loginScreenData").getString("heading"));
    }

    @Test
    public void sharingDetailsOfACampaignWithoutSomeTextsStillAnswer() throws Exception {
        JSONObject widget = Steps.cachedWidget(app);
        // Index 0 is campaign 301 and index 1 is campaign 302, as the sharing asserts below show.
        widget.getJSONArray("campaigns").getJSONObject(0).remove("whatsapp");
        widget.getJSONArray("campaigns").getJSONObject(1).remove("description");
        Steps.cacheWidget(app, widget);

        JSONObject simple = sharingDetails("Lena", "lena@example.com", "", 301);
        // With no whatsapp text, the WhatsApp share is only the link with "?r=wa ".
        assertEquals(simple.getString("referral_link") + "?r=wa ", simple.getString("whatsapp_shareText"));

        JSONObject information = sharingDetails("Lena", "", "9876500001", 302);
        String link = information.getString("referral_link");
        // With no description, shareText still holds the link and its fixed wording, and the
        // heading becomes "".
        assertEquals(link + " Earn rewards on Jallera: " + link, information.getString("shareText"));
        assertEquals("", information.getJSONObject("shareScreenData").getString("heading"));
    }

    @Test
    public void invitesAreCountedUnderTheirCanonicalSource() throws Exception {
        userDetails("Lena", "lena@example.com", "", 301);
        // "WhatsApp" is counted under the source name "watsapp"; invite_thanks and the
        // referral_stats HTML, keyed by campaign id, are written after the count.
        sdk.trackInvite("WhatsApp");
        MainLooper.runUntil("the invite", () -> prefs.contains("invite_thanks"));
        ReferralBackend.User lena = ReferralBackend.get().users().get(0);
        assertEquals(1, lena.invites(301, "watsapp"));
        assertTrue(new JSONObject(prefs.getString("referral_stats", "{}")).getString("301").contains("<td>Invites</td><td>1</td>"));

        prefs.edit().remove("invite_thanks").apply();
        // An unknown source is not counted, so after 1.5 s there is no invite_thanks and still one
        // invite.
        sdk.trackInvite("carrier pigeon");
        Steps.runFor(1500);
        assertFalse(prefs.contains("invite_thanks"));
        assertEquals(1, lena.invites.get(301).size());
    }
}
