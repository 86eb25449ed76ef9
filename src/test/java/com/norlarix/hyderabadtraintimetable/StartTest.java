/*
 * Robolectric tests that drive the app through AppDriver's static helpers and check five things:
 * the welcome screen with its theme and first-run dialog, the replacement of the bundled database
 * file when its version rises, a saved train line opening Main, the tip counter kept in Global,
 * and the ad banner with and without a network. Each test begins with AppDriver.newProcess(), and
 * some tests call it again between two launches. Preferences are written through prefs() before
 * launch() so that the started activity reads them. Global.tooltip and Database.DB_VERSION are
 * static fields that the tests set directly.
 */
package com.norlarix.hyderabadtraintimetable;

import static com.norlarix.hyderabadtraintimetable.AppDriver.comeBack;
import static com.norlarix.hyderabadtraintimetable.AppDriver.follow;
import static com.norlarix.hyderabadtraintimetable.AppDriver.launch;
import static com.norlarix.hyderabadtraintimetable.AppDriver.leave;
import static com.norlarix.hyderabadtraintimetable.AppDriver.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;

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
        // The dark theme is stored before the first launch so that the night-mode check below
        // shows it was applied at start.
        prefs().edit().putString("theme", "dark").apply();
        Activity welcome = launch();

        assertTrue(welcome instanceof Welcome);
        // A non-empty database file after one launch shows the bundled timetable was copied on the
        // first start.
        assertTrue(welcome.getDatabasePath("hyderabadtt5.db").length() > 0);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        AlertDialog firstRun = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(firstRun.isShowing());
        System.out.println("Started " + welcome.getLocalClassName() + " (" + welcome.getTitle() + ")");
        printButtons(welcome.getWindow().getDecorView());
        System.out.println("Dialog: " + shadowOf(firstRun).getTitle() + " / "
                + firstRun.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + " / "
                + firstRun.getButton(DialogInterface.BUTTON_POSITIVE).getText());

        // Choosing the negative button on the first-run dialog is what clears isFirstRun, as the
        // next assertion checks.
        firstRun.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        assertFalse(prefs().getBoolean("isFirstRun", true));
        // Resetting forgets the dialog already recorded, so the null check after the second launch
        // can only pass if that launch shows no dialog.
        ShadowAlertDialog.reset();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** A raised database version copies the bundled timetable anew, once, and the app starts. */
    @Test
    public void raisedDatabaseVersionReplacesTheFileOnce() throws Exception {
        File file = launch().getDatabasePath("hyderabadtt5.db");
        launch(); // the copied file gets the helper's version 1 on the second start
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // The marker row 99 'old' goes into the copied file, so its absence after the version is
        // raised proves the file was replaced rather than kept.
        db.execSQL("INSERT OR REPLACE INTO userparams VALUES (99, 'old')");
        db.close();
        // Reflection raises the static DB_VERSION to 2, and the finally block sets it back to 1 so
        // that later tests see the usual version.
        Field version = Database.class.getDeclaredField("DB_VERSION");
        version.setAccessible(true);
        version.setInt(null, 2);
        try {
            AppDriver.newProcess();
            launch();
            db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            // The 26 station rows show the fresh file is the bundled timetable.
            assertEquals(26, DatabaseUtils.queryNumEntries(db, "stations"));
            assertEquals(0, DatabaseUtils.queryNumEntries(db, "userparams", "_id = 99"));
            // A new marker written after the replacement must survive the next launch, which shows
            // the copy happens only once for version 2.
            db.execSQL("INSERT OR REPLACE INTO userparams VALUES (99, 'new')");
            db.close();
            launch();
            db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            assertEquals(1, DatabaseUtils.queryNumEntries(db, "userparams", "_id = 99"));
            db.close();
        } finally {
            version.setInt(null, 1);
        }
    }

    @Test
    public void savedLineOpensMainForThatLineUntilComingBack() throws Exception {
        // Because the line is saved as R3, following the welcome screen leads straight to Main
        // showing the R3 timetable.
        prefs().edit().putString("trainLine", "R3").apply();
        Activity welcome = launch();
        Activity main = follow(welcome);

        assertTrue(main instanceof Main);
        assertEquals(main.getString(R.string.r3tt), ((TextView) main.findViewById(R.id.Main_text)).getText().toString());
        // The R3 source spinner holds 11 stations, and Falaknuma comes first.
        assertEquals(11, ((Spinner) main.findViewById(R.id.sourceval)).getCount());
        assertEquals("Falaknuma", ((Spinner) main.findViewById(R.id.sourceval)).getItemAtPosition(0));

        leave(welcome);
        leave(main);
        // Starts recorded earlier are cleared, so the null check below sees only what coming back
        // to the welcome screen starts.
        shadowOf(welcome).clearNextStartedActivities();
        comeBack(welcome);
        // After leaving Main and returning, the saved line is emptied to "" and the welcome screen
        // opens no activity.
        assertEquals("", prefs().getString("trainLine", null));
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void mainShowsOneTipPerStartAndKeepsTheCount() throws Exception {
        // On the first start only the source-type tip is visible; after a new process the next
        // start shows the source-button tip instead, and Global.tooltip reads 3.
        Activity main = SearchTest.openLine(R.string.r1tt);
        assertEquals(View.VISIBLE, main.findViewById(R.id.sourceTypett).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.sourceButtontt).getVisibility());
        leave(main);

        AppDriver.newProcess();
        main = SearchTest.openLine(R.string.r1tt);
        assertEquals(View.GONE, main.findViewById(R.id.sourceTypett).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.sourceButtontt).getVisibility());
        assertEquals(3, Global.tooltip);

        // past maxtips no tip is shown and the counter stays
        Global.tooltip = Global.maxtips + 1;
        // Because Global.tooltip was set to maxtips + 1 just above, the next start must show none
        // of the five tips and leave the counter unchanged.
        leave(main);
        AppDriver.newProcess();
        main = SearchTest.openLine(R.string.r1tt);
        for (int tip : new int[] {R.id.sourceTypett, R.id.sourceButtontt, R.id.destinationTypett,
                R.id.destinationButtontt, R.id.menutt}) {
            assertEquals(View.GONE, main.findViewById(tip).getVisibility());
        }
        assertEquals(Global.maxtips + 1, Global.tooltip);
    }

    @Test
    public void adBannerIsRequestedOnlyWithANetwork() throws Exception {
        Activity welcome = launch();
        Activity main = SearchTest.openLine(R.string.r1tt);
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());

        ConnectivityManager cm = (ConnectivityManager) welcome.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means there is no connection, and both the welcome screen and Main
        // launched afterwards must hide their adView.
        shadowOf(cm).setActiveNetworkInfo(null);
        welcome = launch();
        main = SearchTest.openLine(R.string.r1tt);
        assertEquals(View.GONE, welcome.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
    }

    /**
     * The method walks the view tree depth-first and prints the text of each Button it finds; a
     * view that is neither a Button nor a ViewGroup prints nothing.
     */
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
