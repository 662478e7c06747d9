/*
 * Starts LoginActivity with no server reachable and checks that the failed version check shows its
 * error dialog, whose OK button closes it while the activity stays open.
 */
package ixverel.mtome.com.ixverel_rowing_pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.TextView;

import ixverel.mtome.com.ixverel_rowing_pop.activity.LoginActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** LoginActivity starts in its host; this JVM runs no stub server, so its version check fails. */
public class LoginStartTest extends AppTest {

    @Test
    public void startsAndShowsTheVersionCheckErrorWhenTheServerIsDown() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // The version check runs asynchronously, so this idles until a dialog appears.
        idleUntil("the error dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.version_check_error),
                ((TextView) dialog.findViewById(R.id.tv_dialog_basic_text_message)).getText().toString());

        dialog.findViewById(R.id.ibtn_dialog_basic_ok).performClick();
        assertFalse(dialog.isShowing());
        // A version mismatch finishes the activity once its dialog is confirmed, but this error
        // leaves the activity running.
        assertFalse(activity.isFinishing());
    }
}
