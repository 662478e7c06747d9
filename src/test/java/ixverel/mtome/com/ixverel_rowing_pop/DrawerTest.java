/*
 * Robolectric tests of the main screen's drawer entries, its point view and the manual download.
 * Both tests seed a member with member, reach MainActivity, and go through drawer, which opens the
 * drawer dialog, taps one entry and checks that the dialog closed. Started activities are read
 * from the shadow's queue in the order the app started them. loadedUrl takes the next one, builds
 * that page from its intent and returns what its WebView loaded. answerStorageRequest takes the
 * permission request intent and feeds an answer back. assertOpensTheManual checks the view intent
 * and compares the downloaded PDF byte for byte with the server's file.
 */
package ixverel.mtome.com.ixverel_rowing_pop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;

import ixverel.mtome.com.ixverel_rowing_pop.activity.IxveRelRankingViewActivity;
import ixverel.mtome.com.ixverel_rowing_pop.activity.IxveRelRecordViewActivity;
import ixverel.mtome.com.ixverel_rowing_pop.activity.LoginActivity;
import ixverel.mtome.com.ixverel_rowing_pop.activity.MainActivity;
import ixverel.mtome.com.ixverel_rowing_pop.dialog.DrawerDialogView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/** The drawer's pages, tutorial, version and manual, and the point page of the main screen. */
public class DrawerTest extends MemberScreens {

    /**
     * Both storage permissions, in the order the request intent must list them, since
     * answerStorageRequest compares the arrays element by element; the same array is granted and
     * sent back in the result.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /** Started as the app starts: LoginActivity logs the stored member in, which sets the language. */
    @Test
    public void drawerAndPointOpenTheMembersPagesTutorialAndVersion() {
        // The id reappears as the id parameter of the page URLs checked below.
        member("drawer1");
        // With location granted and overlays allowed, the login logs the stored member in by
        // itself instead of asking for permissions, as LoginTest also checks.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowSettings.setCanDrawOverlays(true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // This peeks rather than takes, so the intent stays queued for the next line to build
        // MainActivity from it.
        idleUntil("the login to open the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();

        drawer(main, R.id.record_btn);
        assertEquals("https://www.rowing-service.example:6443/setting/MainContent/webView.jsp?id=drawer1&language=en",
                loadedUrl(main, IxveRelRecordViewActivity.class));
        drawer(main, R.id.ranking_btn);
        assertEquals("https://www.rowing-service.example:3743/vr_rowing_pop/MainContent/rankingList.jsp?id=drawer1&language=en",
                loadedUrl(main, IxveRelRankingViewActivity.class));
        // The point view sits on the main screen, not in the drawer, and its page URL carries only
        // the language, with no member id.
        main.findViewById(R.id.ll_point).performClick();
        assertEquals("https://www.rowing-service.example:6443/setting/MainContent/exrecise_get_point.jsp?language=en",
                loadedUrl(main, IxveRelRecordViewActivity.class));

        drawer(main, R.id.tutorial_btn);
        ImageView tutorial = main.findViewById(R.id.iv_instruction);
        int[] pages = {R.mipmap.instruction_rowing, R.mipmap.rowing_pop_ins_1, R.mipmap.rowing_pop_ins_2, R.mipmap.rowing_pop_ins_3, R.mipmap.rowing_pop_ins_4};
        // Each of the five pages is visible before its tap and each tap moves to the next, so the
        // fifth tap hides the tutorial.
        for (int page : pages) {
            assertEquals(View.VISIBLE, tutorial.getVisibility());
            assertEquals(page, shadowOf(tutorial.getDrawable()).getCreatedFromResId());
            tutorial.performClick();
        }
        assertEquals(View.GONE, tutorial.getVisibility());

        drawer(main, R.id.version_btn);
        // The version entry opens a basic dialog, which is now the latest one because the drawer
        // dialog came before it.
        Dialog version = ShadowDialog.getLatestDialog();
        assertTrue(version.isShowing());
        assertEquals("Version 0.3.4", ((TextView) version.findViewById(R.id.tv_dialog_basic_text_message)).getText().toString());
    }

    /** Without storage permission the manual asks for it; denied, it explains; granted, it downloads and opens. */
    @Test
    public void manualAsksForStorageThenDownloadsAndOpensThePdf() throws Exception {
        member("manual1");
        MainActivity main = startMain();

        drawer(main, R.id.manual_down_btn);
        // The first tap has started a permission request; denying it shows the
        // need_write_permission message instead of downloading.
        answerStorageRequest(main, PackageManager.PERMISSION_DENIED);
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.need_write_permission), ((TextView) refused.findViewById(R.id.tv_dialog_basic_text_message)).getText().toString());
        refused.findViewById(R.id.ibtn_dialog_basic_ok).performClick();
        // Confirming that message starts nothing, so no viewer was opened.
        assertNull(shadowOf(main).getNextStartedActivity());

        drawer(main, R.id.manual_down_btn);
        answerStorageRequest(main, PackageManager.PERMISSION_GRANTED);
        assertOpensTheManual(main);

        // Held now, the permission is not asked for again.
        drawer(main, R.id.manual_down_btn);
        assertOpensTheManual(main);
    }

    private static void member(String id) {
        LocalDate today = LocalDate.now();
        join(id, 70);
        saveSession(id, today.atTime(7, 0), 40, 200, 30, 35);
        saveSession(id, today.minusDays(3).atTime(7, 0), 60, 300, 30);
        storeMember(id, "70");
    }

    /** Opens the drawer with its button and taps one of its entries, which closes it. */
    private static void drawer(MainActivity main, int entry) {
        main.findViewById(R.id.ibtn_drawer_layout).performClick();
        Dialog drawer = ShadowDialog.getLatestDialog();
        // The type check guards against the latest dialog being an earlier one, such as the
        // permission message of the manual test.
        assertTrue(drawer instanceof DrawerDialogView && drawer.isShowing());
        drawer.findViewById(entry).performClick();
        // A tapped entry closes the drawer before its page opens.
        assertFalse(drawer.isShowing());
    }

    private static String loadedUrl(MainActivity main, Class<? extends Activity> page) {
        // The intent is taken off the queue, so each call checks the next page started after the
        // previous call.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        // The page is built from the started intent, so it sees exactly the extras the main screen
        // sent.
        Activity shown = Robolectric.buildActivity(page, intent).setup().get();
        // Both page classes are read through the same WebView id, and the shadow returns the last
        // URL given to loadUrl.
        return shadowOf((WebView) shown.findViewById(R.id.wv_record_month)).getLastLoadedUrl();
    }

    /** The system's permission screen: the user answers, the system returns it to the activity. */
    private static void answerStorageRequest(MainActivity main, int answer) {
        // Robolectric records a runtime permission request as a started activity with this action
        // and the requested names.
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        assertArrayEquals(STORAGE, request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        // Granting before the result arrives keeps checkSelfPermission in agreement with the
        // answer the activity receives.
        if (answer == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app()).grantPermissions(STORAGE);
        }
        // The result holds one answer per requested name, and both are set to the same value.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, STORAGE)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{answer, answer}));
    }

    private static void assertOpensTheManual(MainActivity main) throws Exception {
        // The download runs asynchronously, so this idles until an activity start is queued.
        idleUntil("the manual to open", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("360sensor_EN.pdf", view.getData().getLastPathSegment());
        // The file is shared through a content URI, so the read grant flag checked next is needed
        // for the receiving viewer to open it.
        assertEquals("content", view.getData().getScheme());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File pdf = new File(Environment.getExternalStorageDirectory(), "Download/360sensor_EN.pdf");
        // The saved file must match the manual file the server serves, byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/manual.pdf")), Files.readAllBytes(pdf.toPath()));
        // Deleting the file makes the second call in the manual test prove a fresh download rather
        // than find this one again.
        pdf.delete();
    }
}
