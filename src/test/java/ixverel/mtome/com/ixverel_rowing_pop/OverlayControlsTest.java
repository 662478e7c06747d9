/*
 * Brings a registered sensor through the start, keyword and connect steps, then works the floating
 * overlay. It flips tv_type from ST to SPM and checks the stroke rate shown. It switches to the
 * wide view and back, checking which overlay window holds which view. It drags the alpha handle,
 * whose movement must move the background's alpha with the finger's x.
 */
package ixverel.mtome.com.ixverel_rowing_pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import org.junit.Test;
import rowing.stub.sensor.StrokeSensor;

/** Overlay controls: SPM/ST switch, the wide (VR) view and back, the alpha drag. */
public class OverlayControlsTest extends BluetoothAppTest {

    @Test
    public void spmSwitchWideViewAndBackAndAlphaDrag() throws Exception {
        startMainAsMember();
        StrokeSensor sensor = new StrokeSensor(SENSOR_NAME, KNOWN_MAC);
        registerSensor(sensor, KNOWN_MAC, 10);
        pressStartTwice();
        keywordDialog().findViewById(R.id.ibtn_dialog_keyword_ok).performClick();
        View overlay = connectAndShowOverlay(sensor);

        assertEquals("ST", text(overlay.findViewById(R.id.tv_type)));
        overlay.findViewById(R.id.tv_type).performClick();
        assertEquals("SPM", text(overlay.findViewById(R.id.tv_type)));
        // Six strokes 1500 ms apart make 60000 / 1500 = 40 strokes a minute.
        sensor.row(6, 1500);
        idle(10);
        int spm = Integer.parseInt(text(overlay.findViewById(R.id.tv_spm_st)));
        assertTrue("40 strokes a minute shown as " + spm, spm >= 30 && spm <= 42);

        overlay.findViewById(R.id.iv_change_view).performClick();
        View wide = overlayWindowWith(R.id.tv_spm_st1);
        assertNotNull("the wide view is shown", wide);
        assertNull("instead of the small one", overlayWindowWith(R.id.tv_spm_st));
        String before = text(wide.findViewById(R.id.tv_running_time1));
        sensor.row(1, 1500);
        idle(10);
        // One further stroke must change the wide view's running time, which shows that strokes
        // reach it.
        assertNotEquals("strokes reach the wide view", before, text(wide.findViewById(R.id.tv_running_time1)));
        // The wide view holds each value twice, and both copies must match.
        assertEquals(text(wide.findViewById(R.id.tv_running_time1)), text(wide.findViewById(R.id.tv_running_time2)));
        assertEquals(text(wide.findViewById(R.id.tv_spm_st1)), text(wide.findViewById(R.id.tv_spm_st2)));
        wide.findViewById(R.id.iv_change_view1).performClick();
        assertNotNull("back to the small view", overlayWindowWith(R.id.tv_spm_st));
        assertNull(overlayWindowWith(R.id.tv_spm_st1));

        View handle = overlay.findViewById(R.id.iv_alpha);
        Drawable background = overlay.findViewById(R.id.rl_running_parent).getBackground();
        // The finger moves right from 100 to 180, then left to 140, then right again to 260. Alpha
        // is read after each drag and must rise and fall with the direction.
        drag(handle, 100, 140, 180);
        int right = background.getAlpha();
        drag(handle, 180, 140);
        int left = background.getAlpha();
        drag(handle, 140, 180, 220, 260);
        assertTrue("left " + left + " below right " + right, left < right);
        assertTrue("further right " + background.getAlpha() + " above " + right, background.getAlpha() > right);
    }

    /** A finger down at the first x, moved through the others, lifted. */
    private static void drag(View view, int... xs) {
        // Every event shares the down time and comes 10 ms after the one before it, at y 20 with
        // no meta state. The up event is at the last x, so xs needs at least one value.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, xs[0], 20, 0));
        for (int i = 1; i < xs.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, xs[i], 20, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * xs.length, MotionEvent.ACTION_UP, xs[xs.length - 1], 20, 0));
    }
}
