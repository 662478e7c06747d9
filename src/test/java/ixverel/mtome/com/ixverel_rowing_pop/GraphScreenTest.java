/*
 * Seeds five sessions of member graph1 on four dates and records in rows the list text each day
 * must show. The test then opens GraphActivity from the main screen's graph button. It checks the
 * first-visit guide and the help button, taps sessions to check the info texts and SPM chart
 * values, and steps the date with the day, month and year arrows. waitForDay checks each step: it
 * reads the three date fields, then waits until the list matches that day's entry in rows, or
 * until the list is hidden when rows has no entry.
 */
package ixverel.mtome.com.ixverel_rowing_pop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ixverel.mtome.com.ixverel_rowing_pop.activity.GraphActivity;
import ixverel.mtome.com.ixverel_rowing_pop.activity.MainActivity;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The graph screen lists a day's sessions, shows one with its SPM chart and steps dates. */
public class GraphScreenTest extends MemberScreens {

    /** Seeded sessions a day, as the list shows them: "start duration". */
    private final Map<LocalDate, List<String>> rows = new TreeMap<>();

    @Test
    public void listsTheDaysSessionsShowsOneAndStepsDates() {
        LocalDate today = LocalDate.now();
        // These are the expected dates after each arrow step. dates[2] is one month before
        // yesterday and dates[3] a year before that, and each later entry undoes one step with the
        // same java.time arithmetic, including clamping to a month's last valid day, that the
        // screen must follow.
        LocalDate[] dates = new LocalDate[8];
        dates[0] = today;
        dates[1] = today.minusDays(1);
        dates[2] = dates[1].minusMonths(1);
        dates[3] = dates[2].minusYears(1);
        dates[4] = dates[3].plusYears(1);
        dates[5] = dates[4].plusMonths(1);
        dates[6] = dates[5].plusDays(1);
        dates[7] = dates[6].plusDays(1);
        // Only the first four dates are seeded, so on most days dates 4 to 6 land back on seeded
        // days, while dates[7], tomorrow, has no sessions and checks the hidden list.
        join("graph1", 70);
        // Three rpm values give a listed duration of 30 s, against 25 s of real running time.
        seed(today.atTime(8, 0), 25, 20, 30, 40);
        // 3725 s is 1 h, 2 min and 5 s, which the info check below expects as 01:02:05.
        seed(today.atTime(9, 30), 3725, 50, 60);
        // Zero real seconds is the case that hides the actual duration row.
        seed(dates[1].atTime(18, 0), 0, 30);
        seed(dates[2].atTime(12, 15), 100, 40, 42);
        seed(dates[3].atTime(6, 45), 100, 44);
        storeMember("graph1", "70");

        MainActivity main = startMain();
        main.findViewById(R.id.v_graph_b_btn).performClick();
        // The graph screen is built from the intent the graph button started.
        GraphActivity graph = Robolectric.buildActivity(GraphActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        // The first visit shows the guide; it steps through its pages and closes.
        ImageView guide = graph.findViewById(R.id.iv_instruction);
        int[] pages = {R.mipmap.rowing_pop_graph_instruction2, R.mipmap.rowing_pop_graph_instruction3, R.mipmap.rowing_pop_graph_instruction4};
        assertEquals(View.VISIBLE, guide.getVisibility());
        // Each tap shows the next listed page, and the tap after the last one hides the guide.
        for (int page : pages) {
            guide.performClick();
            assertEquals(page, shadowOf(guide.getDrawable()).getCreatedFromResId());
        }
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());
        // The help button reopens the guide at instruction page 1.
        graph.findViewById(R.id.ibtn_help).performClick();
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals(R.mipmap.rowing_pop_graph_instruction1, shadowOf(guide.getDrawable()).getCreatedFromResId());

        waitForDay(graph, today);
        // Rows follow seeding order, so row 1 is the 9:30 session: 20 s listed, 01:02:05 real,
        // maximum 60 and average (50 + 60) / 2 = 55.
        tapRow(graph, 1);
        assertEquals("00:00:20 01:02:05 60 55", info(graph));
        assertEquals("[50.0, 60.0]", spm(graph));
        assertEquals(110f, ((LineChart) graph.findViewById(R.id.chart)).getAxisRight().getAxisMaximum(), 0);
        // Row 0 is the 8:00 session: maximum 40 and average (20 + 30 + 40) / 3 = 30.
        tapRow(graph, 0);
        assertEquals("00:00:30 00:00:25 40 30", info(graph));
        assertEquals("[20.0, 30.0, 40.0]", spm(graph));

        // Changing the day hides the chart until a session of the new day is tapped.
        graph.findViewById(R.id.iv_graph_activity_d_down).performClick();
        assertEquals(View.INVISIBLE, graph.findViewById(R.id.chart).getVisibility());
        waitForDay(graph, dates[1]);
        // A session without real running time hides that row.
        tapRow(graph, 0);
        assertEquals(View.GONE, graph.findViewById(R.id.ll_actual_duration_parent).getVisibility());
        assertEquals("[30.0]", spm(graph));

        int[] steps = {R.id.iv_graph_activity_m_down, R.id.iv_graph_activity_y_down, R.id.iv_graph_activity_y_up,
                R.id.iv_graph_activity_m_up, R.id.iv_graph_activity_d_up, R.id.iv_graph_activity_d_up};
        // Each arrow click is checked against the matching entry of dates, starting at dates[2].
        for (int i = 0; i < steps.length; i++) {
            graph.findViewById(steps[i]).performClick();
            waitForDay(graph, dates[i + 2]);
        }
    }

    private void seed(LocalDateTime start, int realSeconds, int... rpms) {
        saveSession("graph1", start, 40, realSeconds, rpms);
        // Each rpm value counts for 10 s, so three values list 30 s, formatted as minutes and
        // seconds under a fixed 00 hour.
        int seconds = rpms.length * 10;
        // Rows are appended in call order, which is the order the list must show for that day;
        // substring(11) keeps the formatted start from index 11 on.
        rows.computeIfAbsent(start.toLocalDate(), d -> new ArrayList<>())
                .add(start.format(CLOCK).substring(11) + String.format(" 00:%02d:%02d", seconds / 60, seconds % 60));
    }

    /** Waits until the screen shows the day and its sessions, or hides the list on a day without any. */
    private void waitForDay(GraphActivity graph, LocalDate day) {
        // LocalDate.toString writes the month and day with two digits, so the three fields must
        // show zero-padded values. The date is checked at once, while the list is waited for.
        assertEquals(day.toString(), text(graph, R.id.tv_graph_activity_y) + "-" + text(graph, R.id.tv_graph_activity_m)
                + "-" + text(graph, R.id.tv_graph_activity_d));
        ListView list = graph.findViewById(R.id.lv_graph_activity_ex_list);
        List<String> expected = rows.get(day);
        // A day with no seeded session must leave the list invisible rather than show an empty
        // one.
        if (expected == null) {
            idleUntil("no list on " + day, () -> list.getVisibility() == View.INVISIBLE);
        } else {
            idleUntil("the sessions of " + day + ": " + expected, () -> list.getVisibility() == View.VISIBLE && shownRows(list).equals(expected));
        }
    }

    private static List<String> shownRows(ListView list) {
        List<String> shown = new ArrayList<>();
        // This reads only the row views the ListView has laid out, which covers the at most two
        // sessions seeded on any day.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            shown.add(((TextView) row.findViewById(R.id.tv_item_ex_start_time)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_item_ex_duration)).getText());
        }
        return shown;
    }

    private static void tapRow(GraphActivity graph, int position) {
        ((ListView) graph.findViewById(R.id.lv_graph_activity_ex_list)).getChildAt(position).performClick();
        // Tapping a row brings the chart back.
        assertEquals(View.VISIBLE, graph.findViewById(R.id.chart).getVisibility());
    }

    /** Duration, actual duration, maximum and average cadence. */
    private static String info(GraphActivity graph) {
        return text(graph, R.id.tv_graph_info_duration) + " " + text(graph, R.id.tv_graph_info_actual_duration) + " "
                + text(graph, R.id.tv_graph_info_max_cadence) + " " + text(graph, R.id.tv_graph_info_avr_cadence);
    }

    private static String spm(GraphActivity graph) {
        List<Float> values = new ArrayList<>();
        // The first data set holds the SPM values in order.
        for (Entry entry : ((LineDataSet) ((LineChart) graph.findViewById(R.id.chart)).getData().getDataSetByIndex(0)).getValues()) {
            values.add(entry.getY());
        }
        return values.toString();
    }

    private static String text(GraphActivity graph, int id) {
        return ((TextView) graph.findViewById(id)).getText().toString();
    }
}
