package com.norlarix.hyderabadtraintimetable;

import static com.norlarix.hyderabadtraintimetable.AppDriver.click;
import static com.norlarix.hyderabadtraintimetable.AppDriver.follow;
import static com.norlarix.hyderabadtraintimetable.AppDriver.launch;
import static com.norlarix.hyderabadtraintimetable.AppDriver.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J1 start, J18 saved line, J19 tips, J20 ads. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void freshProcess() {
        AppDriver.newProcess();
    }

    /** J1; with -Dtest=StartTest#launcherStartsWelcome it is the README's start command. */
    @Test
    public void launcherStartsWelcome() throws Exception {
        prefs().edit().putString("theme", "dark").apply();
        Activity welcome = launch();

        assertTrue(welcome instanceof Welcome);
        assertTrue(welcome.getDatabasePath("hyderabadtt5.db").length() > 0);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        AlertDialog firstRun = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(firstRun.isShowing());
        System.out.println("Started " + welcome.getLocalClassName() + " (" + welcome.getTitle() + ")");
        printButtons(welcome.getWindow().getDecorView());
        System.out.println("Dialog: " + shadowOf(firstRun).getTitle() + " / "
                + firstRun.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + " / "
                + firstRun.getButton(DialogInterface.BUTTON_POSITIVE).getText());

        firstRun.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        assertFalse(prefs().getBoolean("isFirstRun", true));
        ShadowAlertDialog.reset();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static void printButtons(View view) {
        if (view instanceof Button) {
            System.out.println("Button: " + ((Button) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printButtons(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
