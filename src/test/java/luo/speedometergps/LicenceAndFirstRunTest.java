/*
 * Covers the licence refusal dialog that MainActivity shows, the EULA dialog and the first-run
 * IntroActivity. refusal() idles the main looper so a posted licence result can show its dialog,
 * then returns the latest AlertDialog. Every assertion about which dialog is showing therefore
 * rests on which one was created last. The tests expect each licence check to end in a refusal.
 * EULA acceptance is kept in default shared preferences, and it decides whether a second
 * MainActivity start shows the EULA and the intro.
 */
package luo.speedometergps;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.license.LicenseDialogRunnable;
import luo.service.LocalService;
import luo.speedometergpspro.R;
import luo.welcome.IntroActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Unlicensed dialog's buttons, the check on each resume, the EULA and the first-run intro. */
@RunWith(RobolectricTestRunner.class)
public class LicenceAndFirstRunTest {

    static AlertDialog refusal() {
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void quitLeavesTheAppAndStopsTheRecordingService() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The negative button quits: the dashboard finishes and LocalService is the next stopped
        // service.
        refusal().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
        assertEquals(LocalService.class.getName(), shadowOf(main.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void buyOpensTheStoreAndEveryResumeAsksTheServerAgain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        AlertDialog first = refusal();
        // A pause and resume asks the server again. Getting the same dialog back shows that no
        // second one was created while the first is still open.
        controller.pause().resume();
        assertSame(first, refusal());   // one dialog at a time

        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Other started activities, such as the intro, are skipped until a view intent appears.
        Intent store = shadowOf(main).getNextStartedActivity();
        while (!Intent.ACTION_VIEW.equals(store.getAction())) store = shadowOf(main).getNextStartedActivity();
        // The store page is the one for the app's own package name.
        assertTrue(store.getDataString().endsWith("details?id=" + main.getPackageName()));
        controller.pause().resume();
        // After the buy button has closed the first dialog, the next resume can show a new one.
        assertNotSame(first, refusal());
    }

    @Test
    public void retryChecksAgainAndIsRefusedAgain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        refusal().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Running LicenseDialogRunnable with true shows the retry version of the dialog, whose
        // positive button reads retry rather than buy.
        new LicenseDialogRunnable(main.licenseManager, true).run();
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.retry_button), retry.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Tapping retry runs another check, which is refused and brings back the buy version as a
        // new dialog.
        AlertDialog again = refusal();
        assertNotSame(retry, again);
        assertEquals(main.getString(R.string.buy_button), again.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void eulaAcceptedAndIntroShownOnlyOnTheFirstStart() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On a first start the dashboard launches the intro.
        assertEquals(IntroActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.eulaDialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("acceptEULA", false));

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With acceptEULA already stored, the second start never creates the EULA dialog.
        assertNull(second.eulaDialog.dialog);
        Intent next = shadowOf(second).getNextStartedActivity();
        // This passes when either nothing started or something other than the intro started.
        assertFalse(next != null && IntroActivity.class.getName().equals(next.getComponent().getClassName()));
    }

    @Test
    public void refusingTheEulaClosesTheDashboard() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.eulaDialog.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
    }

    @Test
    public void introSkipAndDoneReturnToTheDashboard() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(R.id.skip).performClick();
        assertTrue(intro.isFinishing());

        IntroActivity last = Robolectric.buildActivity(IntroActivity.class).setup().get();
        androidx.viewpager.widget.ViewPager pager = last.findViewById(R.id.view_pager);
        // The pager jumps without scrolling to index 5, the page the test treats as the last,
        // where the done button is tapped.
        pager.setCurrentItem(5, false);
        ShadowLooper.idleMainLooper();
        last.findViewById(R.id.done).performClick();
        assertTrue(last.isFinishing());
    }
}
