package ixverel.mtome.com.ixverel_rowing_pop;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.github.mikephil.charting.charts.LineChart;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import ixverel.mtome.com.ixverel_rowing_pop.activity.MainActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import rowing.stub.server.StubServer;

/**
 * Shared steps of the tests that start at MainActivity with a stored member: the host (a device
 * with Bluetooth LE), the server's side (members and their saved sessions, posted
 * the way the app posts them) and the start of the main screen.
 */
abstract class MemberScreens extends AppTest {

    protected static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    protected StubServer server;

    @Before
    public void hostAndServer() throws Exception {
        server = StubServer.start();
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    /** The member signs up on the server and sets a weight there (0 leaves it unset). */
    protected static void join(String id, int weight) {
        serverPost("member_Join", "id=" + id + "&pw=pw" + id + "&email=" + id + "@example.com&timezone=0&language=en");
        if (weight > 0) {
            serverPost("edit_Weight", "id=" + id + "&weight=" + weight);
        }
    }

    /**
     * Saves a session on the server as the app's exercise_Save does, with ExDataManager's JSON: one
     * row of cadence, power and level every 10 seconds.
     */
    protected static void saveSession(String id, LocalDateTime start, int strokes, int realSeconds, int... rpms) {
        try {
            JSONObject rows = new JSONObject();
            int max = 0, sum = 0;
            for (int i = 0; i < rpms.length; i++) {
                rows.put(Integer.toString(i), new JSONObject().put("rpm", rpms[i]).put("watt", rpms[i] * 2).put("level", 3));
                max = Math.max(max, rpms[i]);
                sum += rpms[i];
            }
            int seconds = rpms.length * 10;
            JSONObject data = new JSONObject()
                    .put("duration", String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60))
                    .put("clock", start.format(CLOCK))
                    .put("m_watt", Integer.toString(max * 2)).put("a_watt", Integer.toString(sum * 2 / rpms.length))
                    .put("m_rpm", Integer.toString(max)).put("a_rpm", Integer.toString(sum / rpms.length))
                    .put("work", String.format("%.1f", sum * 2.0 / rpms.length * seconds / 1000))
                    .put("count", Integer.toString(strokes));
            serverPost("exercise_Save", "id=" + id + "&data=" + new JSONObject().put("data", data).put("r_data", rows) + "&r_time=" + realSeconds);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** What a previous login leaves stored. */
    protected static void storeMember(String id, String weight) {
        app().setUserData("user_id", id);
        app().setUserData("user_pw", "pw" + id);
        app().setUserData("user_email", id + "@example.com");
        app().setUserData("user_weight", weight);
    }

    /** Starts the main screen and waits until its start-up requests have drawn the month chart. */
    protected static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LineChart chart = main.findViewById(R.id.main_chart);
        idleUntil("the month chart", () -> chart.getData() != null);
        return main;
    }
}
