/*
 * Runs one exercise session from start to finish against a StrokeSensor registered as the known
 * device. The chosen keyword opens a search page. Rowed strokes drive the overlay's foot image,
 * stroke count and running time. A timer adds an averaged row to the local EX_DATA table every 10
 * seconds. Closing the overlay sends the session to StubServer, whose rows must equal the local
 * ones read by exRows. After that the local table is emptied and the timer adds no more rows.
 */
package ixverel.mtome.com.ixverel_rowing_pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import ixverel.mtome.com.ixverel_rowing_pop.db.DataController;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import rowing.stub.sensor.StrokeSensor;
import rowing.stub.server.StubServer;

/**
 * Exercise session: start (tutorial first), a keyword, the connect chain, the overlay and
 * timer, strokes on the overlay, a row every 10 seconds, the overlay's close, the save.
 */
public class ExerciseSessionTest extends BluetoothAppTest {

    @Test
    public void rowedSessionIsShownAveragedEveryTenSecondsAndSavedOnClose() throws Exception {
        startMainAsMember();
        StrokeSensor sensor = new StrokeSensor(SENSOR_NAME, KNOWN_MAC);
        registerSensor(sensor, KNOWN_MAC, 10);

        pressStartTwice();
        ListView list = keywordDialog().findViewById(R.id.lv_keyword_list);
        idleUntil("the server's keywords listed", () -> list.getChildCount() == 3);
        // This picks the second of the three keywords, which becomes the search query of the page
        // checked below.
        list.getChildAt(1).performClick();
        View overlay = connectAndShowOverlay(sensor);
        // init (after the battery read), type, acc needed?, acc data, count start
        assertEquals(List.of(0x22, 0x21, 0x2e, 0x33, 0x34, 0x35, 0x23), commands(sensor).subList(0, 7));
        assertEquals("https://www.youtube.com/results?search_query=indoor rowing technique",
                shadowOf(main).getNextStartedActivity().getDataString());

        sensor.row(1, 1500);
        idle(10);
        assertEquals(R.mipmap.left_foot, foot(overlay));
        sensor.row(1, 1500); // its second half is still on the way
        // The second stroke has delivered only its first half, so the foot stays on right until
        // the other half arrives.
        assertEquals(R.mipmap.right_foot, foot(overlay));
        sensor.row(6, 1500);
        idle(10);
        assertEquals(R.mipmap.left_foot, foot(overlay));
        // One, one and six strokes add up to the count of 8.
        assertEquals("strokes", "8", text(overlay.findViewById(R.id.tv_spm_st)));
        int runningSeconds = seconds(text(overlay.findViewById(R.id.tv_running_time)));
        // 8 strokes make 16 halves with 15 gaps of 0.75 s, about 11.25 s, so the shown time is
        // allowed 11 to 14 s to absorb idling.
        assertTrue("15 half-stroke gaps of 0.75 s, was " + runningSeconds, runningSeconds >= 11 && runningSeconds <= 14);

        // Idles one second at a time for at most 12 seconds and stops as soon as the third row
        // exists, so the wait does not run on into a fourth row.
        for (int i = 0; i < 12 && exRows().size() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        List<String> rows = exRows();
        assertEquals("rows at 0, 10 and 20 s", 3, rows.size());

        closeOverlay(overlay.findViewById(R.id.iv_ex_close));
        assertNull("the overlay is gone", overlayWindowWith(R.id.tv_spm_st));
        idleUntil("the save reported", () -> ShadowToast.showedToast(main.getString(R.string.save_ex_data_success)));
        StubServer.Session saved = server.members.get(memberId).sessions.get(0);
        // Server rows are formatted like exRows, so the sent rows must equal the local ones in the
        // same order.
        assertEquals(rows, saved.rows.stream().map(r -> r.optInt("rpm") + "/" + r.optInt("watt") + "/" + r.optInt("level"))
                .collect(Collectors.toList()));
        assertEquals("8", saved.summary.optString("count"));
        // Three rows at 0, 10 and 20 s give the duration of 20 s.
        assertEquals("00:00:20", saved.summary.optString("duration"));
        // The server's real time must be the running time the overlay showed.
        assertEquals(runningSeconds, saved.realTime);
        idleUntil("the points reloaded", () -> "8".equals(text(main.findViewById(R.id.tv_user_point))));

        // The local rows are cleared once the save succeeds.
        assertEquals(List.of(), exRows());
        // 11 s is longer than one 10 s period, so a timer still running would have added a row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("the timer has stopped", List.of(), exRows());
    }

    private static int foot(View overlay) {
        return shadowOf(((ImageView) overlay.findViewById(R.id.iv_rowing)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Parses "mm:ss" into seconds; for example, "01:05" gives 65.
     */
    private static int seconds(String minutesSeconds) {
        String[] ms = minutesSeconds.split(":");
        return Integer.parseInt(ms[0]) * 60 + Integer.parseInt(ms[1]);
    }

    /** EX_DATA as rpm/watt/level a row. */
    private static List<String> exRows() {
        try (Cursor c = DataController.getDataController(app()).getExAvrData()) {
            List<String> rows = new ArrayList<>();
            while (c.moveToNext()) {
                // The values are joined with "/" in the same order as the server rows are mapped
                // in the test.
                rows.add(c.getInt(c.getColumnIndex("AVR_RPM")) + "/" + c.getInt(c.getColumnIndex("AVR_WATT"))
                        + "/" + c.getInt(c.getColumnIndex("AVR_LEVEL")));
            }
            return rows;
        }
    }
}
