/*
 * Exercises the share-button view that IxvoRaApi builds for campaign 301. The setup installs four
 * packages and creates the host activity and SDK instance, and most tests log a user in through
 * userDetails first. Tests click the visible icons, read the share intent each click starts, and
 * check the invite counts and contacts that ReferralBackend recorded. Work finishes asynchronously
 * on the main looper, so MainLooper.runUntil drives it between steps. The contacts test also
 * serves PhoneContacts so the sync has rows to read.
 */
package com.ixvora.ixvora.ui;

import static com.ixvora.ixvora.ui.CampaignScreensTest.find;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.ixvora.ixvora.IxvoRaApi;
import com.ixvora.ixvora.Steps;
import com.ixvora.ixvora.util.JsonFileReader;

import examples.HostActivity;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.MainLooper;
import stubs.Phone;
import stubs.ReferralBackend;

/** ShareBtnView, its share icons and the contact sync. */
@RunWith(RobolectricTestRunner.class)
public class ShareBtnViewTest {
    /**
     * The shadow of this application records started activities and granted permissions. Its
     * "IxvoRa" preferences are where the SDK's cached values are checked.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private HostActivity host;
    private IxvoRaApi sdk;

    /** The contacts that the phone holds. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns come from the caller's projection, and each row fills them in order. The
            // projection must therefore have exactly two columns, or MatrixCursor.addRow throws
            // IllegalArgumentException.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"Tom", "+49 151 0000001"});
            cursor.addRow(new Object[]{"Uma", "+49 151 0000002"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * The write methods change nothing and report no row, since the tests only read contacts.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The packages are installed before the activity and SDK instance exist, so they are present
     * when a test later builds the share view. With all four present, the first test expects four
     * visible icons.
     */
    @Before
    public void phoneWithShareApps() {
        for (String app : new String[]{"com.android.providers.contacts", "com.whatsapp", "com.google.android.gm", "com.facebook.katana"}) {
            Phone.installApp(this.app, app, 1);
        }
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        sdk = IxvoRaApi.getInstance(host);
    }

    /**
     * The listener stores the answer of userDetails, and the looper runs until it arrives. The
     * user is therefore registered with ReferralBackend before any share is counted for campaign
     * 301.
     */
    private void loggedIn() {
        AtomicReference<JSONObject> done = new AtomicReference<>();
        sdk.userDetailListener(done::set);
        sdk.userDetails("Mia", "mia@example.com", "", 301, "", "");
        MainLooper.runUntil("userDetails", () -> done.get() != null);
    }

    /** The visible icons: contacts, WhatsApp, Gmail, Facebook in the order the view lays them. */
    private List<ImageView> shareIcons() {
        // ShareBtnView hands its view to the callback rather than returning it, so the looper runs
        // until the callback has fired.
        AtomicReference<View> view = new AtomicReference<>();
        sdk.ShareBtnView(view::set, 301);
        MainLooper.runUntil("the share view", () -> view.get() != null);
        // Only VISIBLE images are kept, so hidden images cannot shift the indexes that the tests
        // click.
        return find(view.get(), ImageView.class).stream().filter(v -> v.getVisibility() == View.VISIBLE).collect(Collectors.toList());
    }

    /**
     * The started activity is a chooser whose target intent sits in EXTRA_INTENT.
     * getNextStartedActivity consumes the entry, so each click must be matched by exactly one call
     * here.
     */
    private Intent shared() {
        return shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void eachInstalledListedAppGetsAnIconThatSharesAndCountsItsInvite() {
        loggedIn();
        List<ImageView> icons = shareIcons();
        assertEquals(4, icons.size());
        ReferralBackend.User mia = ReferralBackend.get().users().get(0);
        // The unique code is the referral code plus "C" plus the campaign id. If this is the first
        // user created, id 1 gives code JR1001 and unique code JR1001C301.
        String link = "https://jallera.links.example/r/i/301/" + mia.referralCode + "C301";

        icons.get(1).performClick();
        Intent whatsapp = shared();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        // The text is a line with the unique code, then the link with the "?r=wa" suffix.
        assertEquals("Hey! Join me on Jallera with my code " + mia.referralCode + "C301\n" + link + "?r=wa",
                whatsapp.getStringExtra(Intent.EXTRA_TEXT));

        icons.get(2).performClick();
        Intent gmail = shared();
        assertEquals("com.google.android.gm", gmail.getPackage());
        assertEquals("Mia invites you to Jallera", gmail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(gmail.getStringExtra(Intent.EXTRA_TEXT).endsWith(link + "?r=email"));

        icons.get(3).performClick();
        assertEquals("com.facebook.katana", shared().getPackage());

        // Invites are reported in the background, so the looper runs until each source key counts
        // one. updatePoints adds one per request, so a count of exactly one means each click was
        // reported once.
        MainLooper.runUntil("the counted invites", () -> mia.invites(301, "watsapp") == 1
                && mia.invites(301, "email") == 1 && mia.invites(301, "fbShare") == 1);
        // Sharing must leave the host activity open.
        assertFalse(host.isFinishing());
    }

    @Test
    public void withoutACachedUserTheUserIsFetchedAndItsShareIsCounted() throws Exception {
        // Only the preferences hold the user here, with no userDetails call. The view has to fetch
        // the user itself, which the wait for the user file then observes.
        app.getSharedPreferences("IxvoRa", 0).edit().putString("email", "mia@example.com").putString("fname", "Mia").apply();
        List<ImageView> icons = shareIcons();
        MainLooper.runUntil("the stored user", () -> new JsonFileReader(app).readJsonFile("ir_user_4107.txt") != null);
        ReferralBackend.User mia = ReferralBackend.get().users().get(0);
        Steps.runFor(300);

        icons.get(1).performClick();
        // The link in the text must carry the fetched user's unique code for campaign 301.
        assertTrue(shared().getStringExtra(Intent.EXTRA_TEXT).endsWith("/301/" + mia.referralCode + "C301?r=wa"));
        // The fetch must leave the cached email as it was.
        assertEquals("mia@example.com", app.getSharedPreferences("IxvoRa", 0).getString("email", null));
        MainLooper.runUntil("the counted invite", () -> mia.invites(301, "watsapp") == 1);
        assertFalse(host.isFinishing());
    }

    @Test
    public void contactsIconAsksForThePermissionThenSyncsTheContacts() {
        // Serves PhoneContacts under the contacts provider authority, so the SDK's contacts
        // queries read its two rows.
        Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
        loggedIn();
        ImageView contacts = shareIcons().get(0);

        // Without the permission, the first click only asks for READ_CONTACTS.
        contacts.performClick();
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS},
                shadowOf(host).getLastRequestedPermission().requestedPermissions);

        // Once the permission is granted, the same icon runs the sync instead of asking again.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        contacts.performClick();
        MainLooper.runUntil("the sync toast", () -> "Contact Sync Successful".equals(ShadowToast.getTextOfLatestToast()));
        ReferralBackend.User mia = ReferralBackend.get().users().get(0);
        // Both provider rows reach updateContacts, which stores them under campaign 301.
        assertEquals(2, mia.contacts.get(301).length());
        // The sync must close the progress dialog it opened.
        assertFalse(InviteShareActivity.progressDialog.isShowing());
        assertTrue(app.getSharedPreferences("IxvoRa", 0).getString("referral_stats", "").contains("301"));
    }
}
