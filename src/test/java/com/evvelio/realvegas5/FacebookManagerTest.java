/*
 * Checks FacebookManager: login and user info, a token left from before launch, friends and gifts
 * without user_friends, gifts and invites, request deletion, and app events. The SDK answers
 * through activity results: a manager call starts a screen, answer() returns a result for it
 * through AppActivity, and the manager then sends Native.callback lines to the scripts.
 */
package com.evvelio.realvegas5;

import static com.evvelio.realvegas5.Scripts.launch;
import static com.evvelio.realvegas5.Scripts.logs;
import static com.evvelio.realvegas5.Scripts.received;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.GameRequestDialog;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FacebookManagerTest
{
    private ShadowActivity activity;

    @Before
    public void setUp()
    {
        // The access token is static, so logging out before launch keeps a login from an earlier
        // test from carrying over.
        FacebookManager.logout();
        activity = shadowOf(launch());
        received();
    }

    /** Answers the screen that the stand-in SDK started, as Android delivers it to AppActivity. */
    private Intent answer(int resultCode, Intent data)
    {
        Intent started = activity.getNextStartedActivity();
        activity.receiveResult(started, resultCode, data);
        return started;
    }

    private void logIn()
    {
        // Callback 7 is answered once the OK result below is delivered.
        FacebookManager.login(7);
        // The extras are the profile fields that loadUserInfo later returns as JSON.
        Intent screen = answer(Activity.RESULT_OK, new Intent().putExtra("id", "42").putExtra("name", "Ann O'Neil")
                .putExtra("first_name", "Ann").putExtra("email", "ann@example.com"));
        assertEquals(LoginManager.LOGIN_ACTION, screen.getAction());
        // Login asks for public_profile and email only, not user_friends.
        assertEquals(asList("public_profile", "email"), screen.getStringArrayListExtra("permissions"));
    }

    @Test
    public void loginLoadsTheUserAndLogoutForgetsThem()
    {
        logIn();
        assertTrue(FacebookManager.getLoggedIn());
        FacebookManager.loadUserInfo(8);
        // The user JSON goes inside a single-quoted script argument, so the apostrophe in the name
        // is escaped with a backslash.
        assertEquals(asList("Native.callback(7, true)",
                "Native.callback(8, '{\"id\":\"42\",\"name\":\"Ann O\\'Neil\",\"first_name\":\"Ann\",\"email\":\"ann@example.com\"}')"), received());

        FacebookManager.logout();
        assertFalse(FacebookManager.getLoggedIn());
        FacebookManager.loadUserInfo(9);
        // Once logged out, user info is the empty JSON object.
        assertEquals(asList("Native.callback(9, '{}')"), received());
    }

    @Test
    public void aTokenLeftFromAnEarlierSessionCountsAsLoggedIn()
    {
        // The token is set before launch, so the manager finds it at startup.
        AccessToken.setCurrentAccessToken(new AccessToken("42", asList("public_profile")));
        launch();
        assertTrue(FacebookManager.getLoggedIn());
    }

    @Test
    public void friendsAndGiftsFallBackWithoutUserFriends()
    {
        // setUp logged out, so there is no user_friends permission, and both calls answer with a
        // quoted empty string.
        FacebookManager.loadPlayingFriends(1);
        FacebookManager.loadGifts(2);

        assertEquals(asList("Native.callback(1, '\"\"')", "Native.callback(2, '\"\"')"), received());
    }

    @Test
    public void giftsAndInvitesAnswerTheRecipientsAndSentGiftsCanBeDeleted()
    {
        logIn();
        received();

        // Ids are passed comma-separated; the OK result's "to" list returns to the scripts as a
        // JSON array.
        FacebookManager.sendGifts("12,34", 3);
        Intent screen = answer(Activity.RESULT_OK, new Intent().putExtra("request", "r1")
                .putStringArrayListExtra("to", new ArrayList<>(asList("12", "34"))));
        assertEquals(asList("12", "34"), screen.getStringArrayListExtra("to"));
        FacebookManager.showInviteDialog(4);
        // A cancelled invite sends no callback, so received() holds only the gift answer.
        screen = answer(Activity.RESULT_CANCELED, null);
        assertEquals(GameRequestDialog.ACTION, screen.getAction());
        assertEquals("APP_NON_USERS", screen.getStringExtra("filters"));
        assertEquals(asList("Native.callback(3, '[\"12\",\"34\"]')"), received());

        // The second delete of the same request fails; GraphRequest logs both outcomes.
        FacebookManager.deleteGifts("r1");
        FacebookManager.deleteGifts("r1");
        assertEquals(asList("DELETE /r1 Bundle[{}] -> {Response: {\"success\":true}}",
                "DELETE /r1 Bundle[{}] -> {Response: error: Unknown path components: /r1}"), logs(GraphRequest.TAG));
    }

    @Test
    public void eventsCarryTheirValueAndParamsAsStringsAndPurchasesAreInDollars()
    {
        // The value and params are passed on, with each param value turned into a string: 10
        // becomes "10". An event with no name logs nothing, and a purchase is logged in USD.
        FacebookManager.trackEvent("{\"name\":\"spin\",\"value\":2.5,\"params\":{\"bet\":10}}");
        FacebookManager.trackEvent("{\"value\":1}");
        FacebookManager.trackPurchase(5);

        assertEquals(asList("logEvent spin 2.5 {\"bet\":\"10\"}", "logPurchase 5 USD"), logs(AppEventsLogger.TAG));
    }
}
