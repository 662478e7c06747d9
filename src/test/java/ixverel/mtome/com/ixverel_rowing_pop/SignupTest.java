/*
 * Runs sign-up against the stub server, starting from the login form's button. openSignupForm
 * takes SignupActivity through both agree presses, and fill types the four fields and presses
 * sign-up. The first test checks the member the server stored, then that the email dialog's OK
 * needs its box ticked before it closes and finishes the activity. The second checks that a
 * mismatched confirmation is stopped before any request, and that the server refuses an id it
 * already holds.
 */
package ixverel.mtome.com.ixverel_rowing_pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import ixverel.mtome.com.ixverel_rowing_pop.activity.LoginActivity;
import ixverel.mtome.com.ixverel_rowing_pop.activity.SignupActivity;
import ixverel.mtome.com.ixverel_rowing_pop.dialog.EmailCheckDialogView;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import rowing.stub.server.StubServer;

/** The sign-up job: from the login form's bottom button through the terms to the server's member_Join. */
public class SignupTest extends AppTest {

    /**
     * Started before each test; the tests read and fill its members map directly.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    @Test
    public void signupStoresTheMemberAndClosesAfterTheEmailBoxIsTicked() {
        SignupActivity signup = openSignupForm();

        // '&' and '+' reach the server as typed
        fill(signup, "newrower", "oar&1+2", "oar&1+2", "new+rower@mail.test");
        // Waiting for the email dialog lets the request finish before the server's members are
        // read.
        idleUntil("the email dialog", () -> ShadowDialog.getLatestDialog() instanceof EmailCheckDialogView);
        StubServer.Member member = server.members.get("newrower");
        assertEquals("oar&1+2", member.pw);
        assertEquals("new+rower@mail.test", member.email);

        Dialog email = ShadowDialog.getLatestDialog();
        // OK without the tick must keep the dialog open and show the warning toast.
        email.findViewById(R.id.ibtn_dialog_email_check_ok).performClick();
        idleUntil("the tick warning", () -> signup.getString(R.string.email_checkbox_warring).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(email.isShowing());

        email.findViewById(R.id.iv_dialog_email_check_checkbox).performClick();
        email.findViewById(R.id.ibtn_dialog_email_check_ok).performClick();
        assertFalse(email.isShowing());
        // With the box ticked, OK closes the dialog and finishes the sign-up screen.
        assertTrue(signup.isFinishing());
    }

    @Test
    public void unconfirmedPasswordSendsNothingAndTakenIdIsRefused() {
        // The id is taken before the form opens, so the second, matching fill must be refused by
        // the server.
        server.members.put("takenid", new StubServer.Member());
        SignupActivity signup = openSignupForm();

        fill(signup, "takenid", "oar1234", "oar4321", "taken@mail.test");
        assertEquals(signup.getString(R.string.pw_confirm_not), ShadowToast.getTextOfLatestToast());
        // The mismatch is caught on the screen: the toast comes at once and no dialog has been
        // created.
        assertNull("no loading dialog, so no request", ShadowDialog.getLatestDialog());

        fill(signup, "takenid", "oar1234", "oar1234", "taken@mail.test");
        idleUntil("the taken id toast", () -> signup.getString(R.string.id_duplecate_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(signup.isFinishing());
    }

    /** Opens SignupActivity from the empty login form and agrees to both terms pages. */
    private static SignupActivity openSignupForm() {
        LoginActivity login = startLogin();
        // On an empty login form this button starts SignupActivity, whose intent is taken from the
        // login screen.
        login.findViewById(R.id.ibtn_user_login).performClick();
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, nextStarted(login, "SignupActivity")).setup().get();

        WebView terms = signup.findViewById(R.id.wv_info);
        View agree = signup.findViewById(R.id.ibtn_user_agree);
        agree.performClick();
        // The first agree loads the terms of use page into the WebView.
        idleUntil("the terms of use page", () -> shadowOf(terms).getLastLoadedUrl().contains("Terms_of_Use"));
        // The shadow WebView loads nothing, so the test reports the finished page to the app's
        // WebViewClient itself, which lets agree become enabled again.
        shadowOf(terms).getWebViewClient().onPageFinished(terms, shadowOf(terms).getLastLoadedUrl());
        idleUntil("agree to come back", agree::isEnabled);
        // The second agree hides the terms and shows the input fields.
        agree.performClick();

        assertEquals(View.VISIBLE, signup.findViewById(R.id.ll_user_info_input_layout).getVisibility());
        assertEquals(View.GONE, terms.getVisibility());
        return signup;
    }

    /**
     * Fills in id, password, confirmation and email, then presses sign-up; the refused attempts
     * and the accepted one all go through here.
     */
    private static void fill(SignupActivity signup, String id, String pw, String confirm, String email) {
        ((TextView) signup.findViewById(R.id.user_login_id_input)).setText(id);
        ((TextView) signup.findViewById(R.id.user_login_pw_input)).setText(pw);
        ((TextView) signup.findViewById(R.id.user_login_pw_confirm_input)).setText(confirm);
        ((TextView) signup.findViewById(R.id.user_login_email_input)).setText(email);
        signup.findViewById(R.id.ibtn_user_signup).performClick();
    }
}
