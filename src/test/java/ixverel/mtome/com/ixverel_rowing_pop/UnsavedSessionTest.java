/*
 * Checks that a session left unsaved is posted to the stub server from MainActivity, once on a
 * normal start and once after an offline start through the save offer. Both tests build the same
 * member with memberWithInterruptedSession and check the outcome with assertSavedOnceAndCleared.
 * That method expects exactly one new server session holding the stored start, duration, count and
 * rows, with the app's own copies emptied.
 */
package ixverel.mtome.com.ixverel_rowing_pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import ixverel.mtome.com.ixverel_rowing_pop.activity.MainActivity;
import ixverel.mtome.com.ixverel_rowing_pop.db.DataController;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import rowing.stub.server.StubServer;

/**
 * The main screen's unsaved session: a session that was interrupted before its save (EX_CNT above 0, rows in
 * EX_DATA) reaches the server through the main screen.
 */
public class UnsavedSessionTest extends MemberScreens {

    /** MainActivity.onResume stops the session and posts what is stored at once. */
    @Test
    public void isSavedWhenTheMainScreenStarts() {
        LocalDateTime interrupted = memberWithInterruptedSession("unsaved1");

        MainActivity main = startMain();

        // The save is checked only once the points label reads "105", so the server has answered
        // before its state and the app's are read.
        idleUntil("the reloaded points", () -> "105".equals(((TextView) main.findViewById(R.id.tv_user_point)).getText().toString()));
        assertSavedOnceAndCleared("unsaved1", interrupted);
        assertTrue(ShadowToast.showedToast(main.getString(R.string.save_ex_data_success)));
    }

    /** Started offline, the main screen offers the session when a month record arrives; OK saves it. */
    @Test
    public void isOfferedAfterAnOfflineStartAndOkSavesIt() {
        LocalDateTime interrupted = memberWithInterruptedSession("unsaved2");
        // The active network is removed only while MainActivity is set up and idled for 100 ms,
        // then the saved NetworkInfo is put back so the later request can go out.
        ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        shadowOf(network).setActiveNetworkInfo(online);

        main.findViewById(R.id.ibtn_before_month).performClick();
        // The dialog is matched by its message, not just by being shown, so an unrelated latest
        // dialog does not end the wait.
        idleUntil("the offer to save", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && message(ShadowDialog.getLatestDialog()).equals(main.getString(R.string.save_ex_question)));
        Dialog offer = ShadowDialog.getLatestDialog();
        // Before OK the server still holds only the two prepared sessions, which shows the offline
        // start posted nothing.
        assertEquals(2, server.members.get("unsaved2").sessions.size());
        offer.findViewById(R.id.ibtn_dialog_basic_ok).performClick();

        idleUntil("the reloaded points", () -> "105".equals(((TextView) main.findViewById(R.id.tv_user_point)).getText().toString()));
        assertSavedOnceAndCleared("unsaved2", interrupted);
        assertTrue(ShadowToast.showedToast(main.getString(R.string.save_ex_data_success)));
    }

    /**
     * Two saved sessions on two days (60 + 40 strokes) and what an interrupted session leaves in
     * the app: its start, its duration, 10 counts (5 strokes) and two 10-second rows.
     */
    private static LocalDateTime memberWithInterruptedSession(String id) {
        LocalDate today = LocalDate.now();
        join(id, 70);
        saveSession(id, today.minusDays(1).atTime(19, 0), 60, 300, 20, 30);
        saveSession(id, today.atTime(6, 0), 40, 200, 25);
        storeMember(id, "70");
        LocalDateTime interrupted = today.atTime(7, 30);
        // Formatted with CLOCK, the same format that assertSavedOnceAndCleared compares against
        // the server's "clock".
        app().saveStartExTime(interrupted.format(CLOCK));
        app().saveDuration("00:00:20");
        // Ten counts are saved as 5 strokes: the server's summary must read count "5".
        app().saveExCount(10);
        // DataController is a process-wide singleton: a fresh install has no rows.
        DataController rows = DataController.getDataController(app());
        // Clearing first makes the table start empty, as on a fresh install, whatever an earlier
        // test in the same process left in the singleton.
        rows.clearExData();
        // Rows of rpm 30 and 40 and watt 60 and 80 at level 3; the summary's rpm and watt figures
        // are checked against these two rows.
        rows.insertExData(0, 30, 60, 3);
        rows.insertExData(1, 40, 80, 3);
        return interrupted;
    }

    private void assertSavedOnceAndCleared(String id, LocalDateTime interrupted) {
        List<StubServer.Session> sessions = server.members.get(id).sessions;
        // Three means the two prepared sessions plus exactly one post; saving the same session
        // twice would make four.
        assertEquals(3, sessions.size());
        StubServer.Session saved = sessions.get(2);
        assertEquals(interrupted.format(CLOCK), saved.summary.optString("clock"));
        assertEquals("00:00:20", saved.summary.optString("duration"));
        assertEquals("5", saved.summary.optString("count"));
        // Maximum and average of the two rows: rpm 40 and (30+40)/2 = 35, watt 80 and (60+80)/2 =
        // 70.
        assertEquals("40 35 80 70 1.4", saved.summary.optString("m_rpm") + " " + saved.summary.optString("a_rpm") + " "
                + saved.summary.optString("m_watt") + " " + saved.summary.optString("a_watt") + " " + saved.summary.optString("work"));
        // Rows must arrive in insertion order, with rpm, watt and level as inserted.
        assertEquals("[{\"rpm\":30,\"watt\":60,\"level\":3}, {\"rpm\":40,\"watt\":80,\"level\":3}]", saved.rows.toString());
        // The app's stored count and its row table must both be emptied once the server has the
        // session.
        assertEquals(0, app().getExCount());
        assertEquals(0, DataController.getDataController(app()).getExAvrData().getCount());
    }

    /**
     * Gives an empty string for a dialog without the basic message view, so the wait condition can
     * test any latest dialog without a null check.
     */
    private static String message(Dialog dialog) {
        TextView message = dialog.findViewById(R.id.tv_dialog_basic_text_message);
        return message == null ? "" : message.getText().toString();
    }
}
