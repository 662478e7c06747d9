/*
 * Drives MainActivity against the stub server for a stored member whose sessions were saved
 * through MemberScreens. The first test checks the totals, today's figures and the month chart,
 * then steps a month back and forward. The second opens the level panel five times and checks
 * goal, percent, progress bar and stars for each pick. Both tests read the screen through text,
 * filledStars and chart, and they wait through waitForChart after a month step.
 */
package ixverel.mtome.com.ixverel_rowing_pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import ixverel.mtome.com.ixverel_rowing_pop.activity.MainActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen and the level panel, for a stored member with sessions on several days. */
public class MainScreenTest extends MemberScreens {

    /**
     * Gives the text tv_month must show for the current month and the previous one.
     */
    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("yyyy-MM");

    @Test
    public void showsAchievementsTodayAndMonthChartAndStepsMonths() {
        LocalDate today = LocalDate.now();
        // Picks a second day in the current month that is not today: the 1st, or the 2nd when
        // today is itself the 1st.
        LocalDate otherDay = today.getDayOfMonth() == 1 ? today.plusDays(1) : today.withDayOfMonth(1);
        LocalDate lastMonth = today.minusMonths(1);
        join("main1", 70);
        saveSession("main1", today.atTime(8, 0), 45, 300, 20, 30, 40);
        saveSession("main1", today.atTime(9, 0), 25, 240, 25, 35);
        saveSession("main1", otherDay.atTime(10, 0), 50, 600, 30);
        // Last month's sessions are saved with day 12 before day 5, so the chart's day order
        // cannot come from the order of saving.
        saveSession("main1", lastMonth.withDayOfMonth(12).atTime(7, 0), 30, 120, 30);
        saveSession("main1", lastMonth.withDayOfMonth(5).atTime(7, 0), 80, 900, 30);
        storeMember("main1", "70");

        MainActivity main = startMain();

        assertEquals("main1", text(main, R.id.tv_user_name));
        // 230 is the strokes of all five sessions together (45 + 25 + 50 + 30 + 80). The 4 on the
        // next line is the number of distinct days: today, otherDay, and days 5 and 12 of last
        // month.
        assertEquals("230", text(main, R.id.tv_user_point));
        assertEquals("4", text(main, R.id.tv_days_achived));
        // Today: 540 s of rowing, 70 strokes at 70 kg (70 x 0.7 x 0.466 = 22.8 kcal), 70% of level 1's 100.
        assertEquals("9", text(main, R.id.tv_time_view));
        // Today's 22.8 kcal shows here rounded to 23, while the chart below plots it as 22.0.
        assertEquals("23", text(main, R.id.tv_record_total_kcal));
        assertEquals("70", text(main, R.id.tv_record_total_strokes));
        assertEquals("1", text(main, R.id.tv_exer_level));
        assertEquals("70%", text(main, R.id.tv_percent_text));
        assertEquals(70, ((ProgressBar) main.findViewById(R.id.progress_goal_percent)).getProgress());
        assertEquals(3, filledStars(main));
        // The month chart: minutes and kcal a day, in day order.
        assertEquals(today.format(MONTH), text(main, R.id.tv_month));
        // otherDay's 600 s and 50 strokes give 10 minutes and 16 kcal (50 x 0.7 x 0.466 = 16.3).
        // Which slot it takes depends on whether today falls after it in the month.
        String current = today.isAfter(otherDay) ? "[10.0, 9.0] [16.0, 22.0]" : "[9.0, 10.0] [22.0, 16.0]";
        assertEquals(current, chart(main));
        // The left axis must reach 25 when the largest plotted value is 22.
        assertEquals(25f, ((LineChart) main.findViewById(R.id.main_chart)).getAxisLeft().getAxisMaximum(), 0);

        main.findViewById(R.id.ibtn_before_month).performClick();
        assertEquals(lastMonth.format(MONTH), text(main, R.id.tv_month));
        // Day 5 comes first with 900 s = 15 minutes and 80 strokes = 26 kcal (26.1). Day 12
        // follows with 120 s = 2 minutes and 30 strokes = 9 kcal (9.8), so the chart drops the
        // fraction.
        waitForChart(main, "[15.0, 2.0] [26.0, 9.0]");

        main.findViewById(R.id.ibtn_next_month).performClick();
        assertEquals(today.format(MONTH), text(main, R.id.tv_month));
        waitForChart(main, current);

        // A step past the current month is refused with the last_month toast, and the label stays
        // on this month.
        main.findViewById(R.id.ibtn_next_month).performClick();
        assertTrue(ShadowToast.showedToast(main.getString(R.string.last_month)));
        assertEquals(today.format(MONTH), text(main, R.id.tv_month));
    }

    @Test
    public void levelPanelSetsLevelGoalProgressAndStars() {
        LocalDate today = LocalDate.now();
        join("level1", 60);
        // Today's two sessions give 80 + 50 = 130 strokes, and yesterday's 90 must not count
        // toward today's goal.
        saveSession("level1", today.atTime(6, 0), 80, 300, 30, 40);
        saveSession("level1", today.atTime(18, 0), 50, 200, 30);
        saveSession("level1", today.minusDays(1).atTime(18, 0), 90, 200, 30);
        storeMember("level1", "60");
        // The level the member picked on an earlier run.
        app().setUserExerciseLevel("5");

        MainActivity main = startMain();
        assertEquals("5", text(main, R.id.tv_exer_level));
        // Level 5's goal is 500, and 130 / 500 is 26%.
        assertEquals("26%", text(main, R.id.tv_percent_text));

        // 130 strokes today against the goals 500, 400, 300, 200 and 100.
        String[][] picks = {
                {"5", "26%", "1"}, {"4", "32%", "1"}, {"3", "43%", "2"}, {"2", "65%", "3"}, {"1", "+100%", "5"}};
        int[] buttons = {R.id.tv_select_lvl_5, R.id.tv_select_lvl_4, R.id.tv_select_lvl_3, R.id.tv_select_lvl_2, R.id.tv_select_lvl_1};
        // goals is ordered by level from one to five and indexed by level - 1, while buttons and
        // picks run from level 5 down to 1.
        int[] goals = {R.id.tv_level_one_info, R.id.tv_level_two_info, R.id.tv_level_three_info, R.id.tv_level_four_info, R.id.tv_level_five_info};
        View panel = main.findViewById(R.id.ll_exer_level_layout);
        // Each round reopens the panel, checks that the five goal texts stay at level x 100, picks
        // one level and closes the confirming dialog before the next round.
        for (int i = 0; i < picks.length; i++) {
            main.findViewById(R.id.ll_exer_level_btn).performClick();
            assertEquals(View.VISIBLE, panel.getVisibility());
            for (int level = 1; level <= 5; level++) {
                assertEquals("Goal: " + level * 100, text(main, goals[level - 1]));
            }

            main.findViewById(buttons[i]).performClick();

            String level = picks[i][0];
            assertEquals(View.GONE, panel.getVisibility());
            assertEquals(level, text(main, R.id.tv_exer_level));
            assertEquals(level, app().getUserExerciseLevel());
            // 130 / 400 = 32.5% shows as 32%, and level 1's 130% shows as +100%.
            assertEquals(picks[i][1], text(main, R.id.tv_percent_text));
            // The bar takes the integer percent capped at 100: 13000 / 400 = 32 for level 4, and
            // 130 for level 1 capped to 100.
            assertEquals(Math.min(100, 13000 / (Integer.parseInt(level) * 100)),
                    ((ProgressBar) main.findViewById(R.id.progress_goal_percent)).getProgress());
            assertEquals("level " + level, Integer.parseInt(picks[i][2]), filledStars(main));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("Level " + level + " selected.", ((TextView) dialog.findViewById(R.id.tv_dialog_basic_text_message)).getText().toString());
            dialog.findViewById(R.id.ibtn_dialog_basic_ok).performClick();
        }
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Counts the stars whose drawable was made from the filled-star mipmap; a star with any other
     * drawable counts as empty.
     */
    private static int filledStars(MainActivity main) {
        int filled = 0;
        for (int id : new int[]{R.id.iv_star_1, R.id.iv_star_2, R.id.iv_star_3, R.id.iv_star_4, R.id.iv_star_5}) {
            ImageView star = main.findViewById(id);
            if (shadowOf(star.getDrawable()).getCreatedFromResId() == R.mipmap.target_percent_star_p) {
                filled++;
            }
        }
        return filled;
    }

    /** The chart's minutes and kcal, e.g. "[10.0, 9.0] [16.0, 22.0]". */
    private static String chart(MainActivity main) {
        StringBuilder shown = new StringBuilder();
        // Builds one bracketed list of y values for each data set, in the chart's data set order,
        // joined by single spaces.
        for (Object set : ((LineChart) main.findViewById(R.id.main_chart)).getData().getDataSets()) {
            List<Float> values = new ArrayList<>();
            for (Entry entry : ((LineDataSet) set).getValues()) {
                values.add(entry.getY());
            }
            shown.append(shown.length() > 0 ? " " : "").append(values);
        }
        return shown.toString();
    }

    /**
     * Keeps idling through idleUntil until chart(main) reads as expected, because a month step
     * does not redraw the chart at once.
     */
    private static void waitForChart(MainActivity main, String expected) {
        idleUntil("the chart " + expected, () -> chart(main).equals(expected));
    }
}
