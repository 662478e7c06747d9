/*
 * Drives MainActivity's start button for a member whose stored weight is 0. pressStartAndPickKg
 * checks that the weight dialog opens and moves its seek bar, and the tests then press OK. They
 * check whether the shown weight reached both the stub server and the app's stored user data.
 */
package ixverel.mtome.com.ixverel_rowing_pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.LocalDate;

import ixverel.mtome.com.ixverel_rowing_pop.activity.MainActivity;
import ixverel.mtome.com.ixverel_rowing_pop.dialog.KgSettingDialogView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A member without a weight who presses start sets one first. */
public class WeightTest extends MemberScreens {

    @Test
    public void startWithoutWeightAsksForItAndStoresWhatTheServerTook() {
        LocalDate today = LocalDate.now();
        join("weight1", 0);
        saveSession("weight1", today.atTime(7, 0), 40, 200, 30, 35);
        saveSession("weight1", today.minusDays(2).atTime(7, 0), 30, 150, 30);
        storeMember("weight1", "0");
        MainActivity main = startMain();

        Dialog dialog = pressStartAndPickKg(main, 60);
        // Seek bar progress 60 is shown as 70 kg; that shown value, not the progress, is what the
        // server and the app must store.
        assertEquals("Value: 70kg", ((TextView) dialog.findViewById(R.id.tv_setting_kcal_value)).getText().toString());
        dialog.findViewById(R.id.ibtn_dialog_view_ok).performClick();

        assertFalse(dialog.isShowing());
        idleUntil("the saved toast", () -> ShadowToast.showedToast(main.getString(R.string.success_save)));
        assertEquals("70", server.members.get("weight1").weight);
        assertEquals("70", app().getUserData("user_weight"));
    }

    /** A member the server does not know: edit_Weight fails, so the app keeps its weight. */
    @Test
    public void weightTheServerRefusesIsNotStored() {
        // weight2 is stored only in the app and never joined on the server, and MainActivity is
        // built directly rather than through startMain.
        storeMember("weight2", "0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        pressStartAndPickKg(main, 40).findViewById(R.id.ibtn_dialog_view_ok).performClick();

        idleUntil("the server error", () -> ShadowToast.showedToast(main.getString(R.string.server_error)));
        // The app's weight must stay "0" when the server refuses it.
        assertEquals("0", app().getUserData("user_weight"));
    }

    private static Dialog pressStartAndPickKg(MainActivity main, int progress) {
        main.findViewById(R.id.ibtn_exer_start).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must be the weight dialog and show the current weight of 0 before the seek
        // bar moves. The caller reads the value label right after setProgress, with no idling.
        assertTrue(dialog instanceof KgSettingDialogView && dialog.isShowing());
        assertEquals("Your weight is 0kg", ((TextView) dialog.findViewById(R.id.tv_setting_kcal)).getText().toString());
        ((SeekBar) dialog.findViewById(R.id.seekbar_kcal_setting)).setProgress(progress);
        return dialog;
    }
}
