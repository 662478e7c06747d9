package ixverel.mtome.com.ixverel_rowing_pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import java.security.Permission;
import java.time.LocalDate;

import ixverel.mtome.com.ixverel_rowing_pop.activity.MainActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The first run's instruction image, and back twice within two seconds to exit. */
public class BackAndInstructionTest extends MemberScreens {

    /**
     * System.exit would end the test JVM, so the exit is caught by a security manager (Java 17
     * still allows one) that refuses it: the press then ends in a SecurityException carrying the
     * status, after the app's finishAffinity and before anything that follows System.exit.
     */
    @Test
    public void firstRunShowsTheInstructionAndBackTwiceExits() {
        LocalDate today = LocalDate.now();
        join("back1", 70);
        saveSession("back1", today.atTime(7, 0), 40, 200, 30, 35);
        saveSession("back1", today.minusDays(1).atTime(7, 0), 60, 300, 30);
        storeMember("back1", "70");
        MainActivity main = startMain();

        ImageView instruction = main.findViewById(R.id.iv_instruction);
        assertEquals(View.VISIBLE, instruction.getVisibility());
        assertEquals(R.mipmap.instruction_rowing, shadowOf(instruction.getDrawable()).getCreatedFromResId());
        instruction.performClick();
        assertEquals(View.GONE, instruction.getVisibility());

        int toasts = ShadowToast.shownToastCount();
        pressBack(main);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // A second press after more than two seconds is a first press again.
        idle(2100);
        pressBack(main);
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast(main.getString(R.string.back_press_push_message)));
        assertFalse(main.isFinishing());

        idle(500);
        ExitCatcher exit = new ExitCatcher();
        System.setSecurityManager(exit);
        try {
            pressBack(main);
            fail("no exit");
        } catch (SecurityException expected) {
            assertEquals(Integer.valueOf(0), exit.status);
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(main.isFinishing());
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
    }

    /** The system's back key. */
    private static void pressBack(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Refuses System.exit and notes its status; allows everything else. */
    private static class ExitCatcher extends SecurityManager {
        volatile Integer status;

        @Override
        public void checkExit(int status) {
            this.status = status;
            throw new SecurityException("System.exit(" + status + ")");
        }

        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }
    }
}
