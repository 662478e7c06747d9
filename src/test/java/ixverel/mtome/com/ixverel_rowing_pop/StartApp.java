/*
 * Prints what the login screen shows after the intro, asserting nothing. The stub server is
 * started before LoginActivity is built and set up, and the test then waits for the intro to end.
 * It writes out the visible texts of the activity and of any dialog still showing, plus the class
 * or action of the activity it asked to start next.
 */
package ixverel.mtome.com.ixverel_rowing_pop;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ixverel.mtome.com.ixverel_rowing_pop.activity.LoginActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import rowing.stub.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (mvn test -Dtest=StartApp): starts the stub server, launches
 * LoginActivity in its host, Robolectric, and prints what the screen shows after the intro.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        StubServer.start();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View login = activity.findViewById(R.id.ll_user_login_layout);
        // Either sign ends the wait: the login layout turning visible, or any dialog having been
        // shown.
        idleUntil("the intro to end", () -> login.getVisibility() == View.VISIBLE || ShadowDialog.getLatestDialog() != null);
        idle(2000);

        StringBuilder screen = new StringBuilder("== LoginActivity shows:\n").append(shownTexts(activity.getWindow().getDecorView()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so only a showing one is printed.
        if (dialog != null && dialog.isShowing()) {
            screen.append("== dialog:\n").append(shownTexts(dialog.getWindow().getDecorView()));
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            screen.append("== it started: ").append(next.getComponent() != null ? next.getComponent().getClassName() : next.getAction()).append("\n");
        }
        System.out.println(screen);
    }

    /**
     * Walks the tree depth first and gives one indented line per visible TextView, Button and
     * EditText included. A hidden view hides its whole subtree. An empty TextView shows its hint
     * in brackets, or "[null]" when it has none.
     */
    private static String shownTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            return "  " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]") + "\n";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
