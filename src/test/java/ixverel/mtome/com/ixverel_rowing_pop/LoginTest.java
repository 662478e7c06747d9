/*
 * Tests of the login screen's jobs against StubServer: the version check, form login and the
 * stored user data, automatic login on the next start, and the find-account dialog. They also
 * cover Facebook sign-in, a push message shown first on the next start, and a refreshed messaging
 * token sent with a login. A server is started before each test and the Facebook access token is
 * cleared after it. Members are signed up directly through serverPost. logIn fills the form and
 * taps login, logsIn checks that MainActivity started and LoginActivity is finishing, and sendFind
 * opens the find dialog and sends an email. Results are read from started intents, dialogs, toasts
 * and app().getUserData.
 */
package ixverel.mtome.com.ixverel_rowing_pop;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.net.URLEncoder;
import java.util.Map;

import ixverel.mtome.com.ixverel_rowing_pop.activity.LoginActivity;
import ixverel.mtome.com.ixverel_rowing_pop.activity.MainActivity;
import ixverel.mtome.com.ixverel_rowing_pop.dialog.InputTextDialogView;
import ixverel.mtome.com.ixverel_rowing_pop.dialog.PushMsgDialogView;
import ixverel.mtome.com.ixverel_rowing_pop.firebase.FireBaseMessagingService;
import ixverel.mtome.com.ixverel_rowing_pop.firebase.FirebaseInstanceIDService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import rowing.stub.server.StubServer;

/** The jobs that LoginActivity hosts, run against the stub server. */
public class LoginTest extends AppTest {

    /**
     * Tests read and change member data and the reported version through this field.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    /**
     * This runs after each test, including a failed one, so the next test starts signed out.
     */
    @After
    public void signOutOfFacebook() {
        // the sign-in stand-in's account is JVM-wide state of the host
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void startShowsTheLoginFormAfterTheVersionCheck() {
        LoginActivity login = startLogin();

        // The intro layout is gone and no dialog opened, so the version check passed and the form
        // is shown.
        assertEquals(View.GONE, login.findViewById(R.id.rl_intro_layout).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void otherServerVersionOffersTheStoreUpdate() {
        String current = server.version;
        // A version other than the app's own triggers the update offer.
        server.version = "9.9.9";
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            idleUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(login.getString(R.string.version_not_match), text(dialog, R.id.tv_dialog_basic_text_message));

            // Confirming opens the store page for this app's package and finishes the login.
            dialog.findViewById(R.id.ibtn_dialog_basic_ok).performClick();

            Intent store = shadowOf(login).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("https://play.google.com/store/apps/details?id=ixverel.mtome.com.ixverel_rowing_pop", store.getDataString());
            assertTrue(login.isFinishing());
        } finally {
            // The version is restored in finally so the change cannot outlast this test even when
            // an assertion fails.
            server.version = current;
        }
    }

    @Test
    public void loginWithAJoinedMemberOpensMainAndStoresTheUser() throws Exception {
        // The password holds &, + and %, which join URL-encodes, and the stored password must
        // still match it as typed.
        join("rower01", "oar&1+2%3", "rower01@mail.test");
        // The weight is set on the server only, so the stored user_weight proves that login copies
        // it from the server's answer.
        server.members.get("rower01").weight = "72";

        logsIn(logIn(startLogin(), "rower01", "oar&1+2%3"));

        assertEquals("rower01", app().getUserData("user_id"));
        assertEquals("oar&1+2%3", app().getUserData("user_pw"));
        assertEquals("rower01@mail.test", app().getUserData("user_email"));
        assertEquals("72", app().getUserData("user_weight"));
    }

    @Test
    public void shortIdSendsNothingAndWrongPasswordIsRefused() throws Exception {
        join("rower02", "oar1234", "rower02@mail.test");
        LoginActivity login = startLogin();

        // Three characters is too short, so the id check refuses it before any request.
        logIn(login, "abc", "oar1234");
        assertEquals(login.getString(R.string.id_length_not), ShadowToast.getTextOfLatestToast());
        assertNull("no loading dialog, so no request", ShadowDialog.getLatestDialog());

        logIn(login, "rower02", "wrong99");
        idleUntil("the wrong password toast", () -> login.getString(R.string.login_pw_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // A refused login stores no user id.
        assertEquals("", app().getUserData("user_id"));
    }

    @Test
    public void nextStartLogsInByItselfOnlyWithThePermissions() throws Exception {
        join("rower03", "oar1234", "rower03@mail.test");
        // The first login, through the form, stores the member for later starts.
        logsIn(logIn(startLogin(), "rower03", "oar1234"));

        // With location and overlay permissions held, a fresh LoginActivity logs in without the
        // form.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowSettings.setCanDrawOverlays(true);
        logsIn(Robolectric.buildActivity(LoginActivity.class).setup().get());

        // Revoking only the overlay permission is enough to stop the automatic login.
        ShadowSettings.setCanDrawOverlays(false);
        startLogin(); // asks for the permissions again
        // getLatestDialog is not reset within a test, so the check is that the latest dialog is
        // not showing rather than that there is none.
        assertFalse("no loading dialog, so no login", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void findSendsTheAccountOfARegisteredEmail() throws Exception {
        // The + in the address must reach the server unchanged for the lookup to find the member.
        join("rower04", "oar1234", "rower04+find@mail.test");
        LoginActivity login = startLogin();

        Dialog find = sendFind(login, "rower04+find@mail.test");

        idleUntil("the success toast", () -> login.getString(R.string.find_id_success).equals(ShadowToast.getTextOfLatestToast()));
        // A successful find closes the dialog.
        assertFalse(find.isShowing());
    }

    @Test
    public void findRefusesAnInvalidEmailUnsentAndAnUnknownOne() {
        LoginActivity login = startLogin();

        // This address is refused on the device before any request is made.
        Dialog find = sendFind(login, "rower05@mail");
        assertEquals(login.getString(R.string.email_invalid), ShadowToast.getTextOfLatestToast());
        assertSame("no loading dialog, so no request", find, ShadowDialog.getLatestDialog());

        ((TextView) find.findViewById(R.id.et_email_input_pw_find)).setText("nobody@mail.test");
        find.findViewById(R.id.btn_send_mail).performClick();
        idleUntil("the unknown email toast", () -> login.getString(R.string.email_not_fail).equals(ShadowToast.getTextOfLatestToast()));
        // An unknown address keeps the dialog open.
        assertTrue(find.isShowing());
    }

    @Test
    public void facebookSignInOpensMainAndTheServerHoldsTheMember() {
        LoginActivity login = startLogin();

        login.findViewById(R.id.lb_facebook_login).performClick();

        logsIn(login);
        // the stand-in's account (stubs/facebook-account.properties) has an email, which becomes the id
        StubServer.Member member = server.members.get("kim.rower@mail.test");
        assertEquals("kim.rower@mail.test", app().getUserData("user_id"));
        assertEquals("Kim Rower", app().getUserData("user_name"));
        assertEquals(member.weight, app().getUserData("user_weight"));
        assertEquals(member.email, app().getUserData("user_email"));
    }

    @Test
    public void pushMessageIsStoredNotifiedAndShownFirstOnTheNextStart() {
        // The messaging service is built through Robolectric and given a data message carrying a
        // title, body, content and link.
        FireBaseMessagingService push = Robolectric.buildService(FireBaseMessagingService.class).create().get();
        push.onMessageReceived(new RemoteMessage(Map.of("title", "Spring cup", "body", "Entries are open",
                "content", "Row 2000 m by Sunday.", "link", "https://rowing.example/cup")));

        // The notification is read from the shadow NotificationManager under id 0 and must show
        // the title and body.
        Notification shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Spring cup", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Entries are open", shown.extras.getString(Notification.EXTRA_TEXT));

        // The next start shows the stored message in a push dialog with its content and link,
        // while the login form stays hidden.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idleUntil("the push dialog", () -> ShadowDialog.getLatestDialog() instanceof PushMsgDialogView);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Spring cup", text(dialog, R.id.tv_dialog_ps_message_title));
        assertEquals("Row 2000 m by Sunday.", text(dialog, R.id.tv_dialog_ps_text_message));
        assertEquals("https://rowing.example/cup", text(dialog, R.id.tv_ps_link));
        assertEquals(View.GONE, login.findViewById(R.id.ll_user_login_layout).getVisibility());

        // Confirming the dialog leads on to the login form.
        dialog.findViewById(R.id.ibtn_dialog_ps_ok).performClick();

        loginForm(login);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void refreshedTokenIsSentWithTheNextLogin() throws Exception {
        join("rower06", "oar1234", "rower06@mail.test");
        // The token is refreshed before the login, and the login must send it so the server stores
        // it on the member.
        Robolectric.buildService(FirebaseInstanceIDService.class).create().get().onTokenRefresh();

        logsIn(logIn(startLogin(), "rower06", "oar1234"));

        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.members.get("rower06").token);
    }

    /** Signs a member up through the server's member_Join, as the sign-up job does. */
    private static void join(String id, String pw, String email) {
        // The password and email are URL-encoded, while the id is sent as given, which works for
        // the plain ids used here.
        serverPost("member_Join", "id=" + id + "&pw=" + URLEncoder.encode(pw, UTF_8) + "&email=" + URLEncoder.encode(email, UTF_8));
    }

    private static LoginActivity logIn(LoginActivity login, String id, String pw) {
        ((TextView) login.findViewById(R.id.user_login_id_input)).setText(id);
        ((TextView) login.findViewById(R.id.user_login_pw_input)).setText(pw);
        login.findViewById(R.id.ibtn_user_login).performClick();
        // The activity is returned so a call can be passed straight to logsIn.
        return login;
    }

    /** Waits until the login opens MainActivity in place of LoginActivity. */
    private static void logsIn(LoginActivity login) {
        assertEquals(MainActivity.class.getName(), nextStarted(login, "MainActivity").getComponent().getClassName());
        // MainActivity replaces the login, so LoginActivity finishes.
        assertTrue(login.isFinishing());
    }

    private static Dialog sendFind(LoginActivity login, String email) {
        login.findViewById(R.id.btn_pw_find).performClick();
        Dialog find = ShadowDialog.getLatestDialog();
        // The type check makes sure the latest dialog is the find dialog rather than an earlier
        // one.
        assertTrue(find instanceof InputTextDialogView && find.isShowing());
        ((TextView) find.findViewById(R.id.et_email_input_pw_find)).setText(email);
        find.findViewById(R.id.btn_send_mail).performClick();
        return find;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
