/*
 * Robolectric tests of what outlasts a simulated restart: saved stations and toggles, the settings
 * screen's spinners, the theme dialog, the web pages on Info, and the option menus of Welcome and
 * Main. Restarts are simulated by leave, which runs onPause and onStop, followed by
 * AppDriver.newProcess. That call resets Global but keeps the preferences file, so anything that
 * comes back must have been stored. Setting a spinner on Info finishes it and restarts Welcome,
 * and choose follows that chain. The search helpers are borrowed from SearchTest.
 */
package com.norlarix.hyderabadtraintimetable;

import static com.norlarix.hyderabadtraintimetable.AppDriver.click;
import static com.norlarix.hyderabadtraintimetable.AppDriver.follow;
import static com.norlarix.hyderabadtraintimetable.AppDriver.idle;
import static com.norlarix.hyderabadtraintimetable.AppDriver.launch;
import static com.norlarix.hyderabadtraintimetable.AppDriver.leave;
import static com.norlarix.hyderabadtraintimetable.AppDriver.prefs;
import static com.norlarix.hyderabadtraintimetable.SearchTest.items;
import static com.norlarix.hyderabadtraintimetable.SearchTest.openLine;
import static com.norlarix.hyderabadtraintimetable.SearchTest.search;
import static com.norlarix.hyderabadtraintimetable.SearchTest.trains;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** J12-J17: saved choices, the settings screen, the web pages and the option menus. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static final int MONDAY = 1;

    @Before
    public void freshProcess() {
        AppDriver.newProcess();
    }

    /**
     * Welcome is left, as Android does when the new screen covers it, before the Info activity it
     * asked for is followed.
     */
    private static Activity openSettings() throws Exception {
        Activity welcome = launch();
        shadowOf(welcome).clickMenuItem(R.id.settings);
        leave(welcome);
        return follow(welcome);
    }

    /** Picks an item of a settings spinner; Info then restarts the app at Welcome. */
    private static Activity choose(Activity info, int spinnerId, int position) throws Exception {
        ((Spinner) info.findViewById(spinnerId)).setSelection(position);
        idle();
        assertTrue(info.isFinishing());
        leave(info);
        Intent restart = shadowOf(info).getNextStartedActivity();
        assertEquals(Welcome.class.getName(), restart.getComponent().getClassName());
        // The flag is tested with a bit mask, because the intent may carry other flags too.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        return AppDriver.start(restart);
    }

    private static String url(Activity info) {
        // The Robolectric shadow records the last URL given to the WebView; no page is fetched.
        return shadowOf((WebView) info.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void choicesAreStoredAndRestoredOnTheNextStart() throws Exception {
        Main main = openLine(R.string.r2tt);
        search(main, "Falaknuma", "Borabanda", MONDAY, "08", "00");
        // The toast toggle is set after the search and only before leave. It is expected back at
        // 596, so it has to be saved no earlier than leave.
        Global.toggleToast = "ON";
        leave(main);

        // Global is reset here, so the values read at 594 to 596 come from storage.
        AppDriver.newProcess();
        main = openLine(R.string.r2tt);
        assertEquals("Falaknuma", ((Spinner) main.findViewById(R.id.sourceval)).getSelectedItem());
        assertEquals("Borabanda", ((Spinner) main.findViewById(R.id.destinationval)).getSelectedItem());
        assertEquals("ON", Global.toggleToast);
        // each line keeps its own stations
        main = openLine(R.string.r4tt);
        // Line R4 has nothing saved for it, so its source is expected to be Secunderabad, the
        // first station of its route list.
        assertEquals("Secunderabad", ((Spinner) main.findViewById(R.id.sourceval)).getSelectedItem());

        // with "save selections" off nothing is written
        main = openLine(R.string.r2tt);
        // Turning saving off after Main opens still applies to this search and leave. Falaknuma,
        // saved earlier, is expected back at 608.
        Global.toggleSaveSel = "OFF";
        search(main, "Kacheguda", "Hafeezpet", MONDAY, "08", "00");
        leave(main);
        AppDriver.newProcess();
        main = openLine(R.string.r2tt);
        assertEquals("Falaknuma", ((Spinner) main.findViewById(R.id.sourceval)).getSelectedItem());
    }

    @Test
    public void settingsTogglesAreShownAndSaved() throws Exception {
        Global.toggleVibration = "ON";
        Activity info = openSettings();
        assertEquals(View.VISIBLE, info.findViewById(R.id.RLsettings).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.RLweb).getVisibility());
        assertTrue(((ToggleButton) info.findViewById(R.id.toggleVibration)).isChecked());
        assertFalse(((ToggleButton) info.findViewById(R.id.toggleToast)).isChecked());
        assertTrue(((ToggleButton) info.findViewById(R.id.toggleSaveSel)).isChecked());
        assertTrue(((ToggleButton) info.findViewById(R.id.toggleSaveLine)).isChecked());

        // Each click flips one toggle: vibration goes ON to OFF, toasts OFF to ON, saving
        // selections ON to OFF and saving the line ON to OFF.
        info.findViewById(R.id.toggleVibration).performClick();
        info.findViewById(R.id.toggleToast).performClick();
        info.findViewById(R.id.toggleSaveSel).performClick();
        info.findViewById(R.id.toggleSaveLine).performClick();
        leave(info);

        // newProcess resets these toggles to OFF, OFF, ON and ON. The list checked at 630 must
        // therefore have been stored and read again on launch.
        AppDriver.newProcess();
        launch();
        assertEquals(List.of("OFF", "ON", "OFF", "OFF"),
                List.of(Global.toggleVibration, Global.toggleToast, Global.toggleSaveSel, Global.toggleSaveLine));
    }

    @Test
    public void languageSortAndTimeFormatRestartAndApply() throws Exception {
        // Position 3 of the language spinner is the one whose toast names Telugu and which sets
        // the code "te".
        Activity welcome = choose(openSettings(), R.id.langSpinner, 3);
        assertEquals("Language: తెలుగు", ShadowToast.getTextOfLatestToast());
        assertEquals("te", Global.language);
        click(welcome, R.string.r1tt);
        Main main = (Main) follow(welcome);
        // After the restart the station names are in Telugu, so later searches must use the Telugu
        // names.
        assertEquals("హైదరాబాద్", items(main, R.id.sourceval).get(0));

        shadowOf(main).clickMenuItem(R.id.settings);
        leave(main);
        // Position 2 of the time format spinner stores "12" in Global.timeformatset.
        welcome = choose(follow(main), R.id.timeFormatSpinner, 2);
        assertEquals("12", Global.timeformatset);
        click(welcome, R.string.r1tt);
        main = (Main) follow(welcome);
        // Searching from 13:00 gives the window 13:00 to 16:59, which holds three trains.
        search(main, "హైదరాబాద్", "లింగంపల్లి", MONDAY, "13", "00");
        // 13:00 becomes 01:00pm before its digits turn Telugu
        assertEquals(List.of("47107 ౦౧:౦౦pm ౦౧:౪౩pm", "47108 ౦౩:౦౦pm ౦౩:౪౩pm", "47109 ౦౪:౩౦pm ౦౫:౧౩pm"),
                trains(follow(main)));

        shadowOf(main).clickMenuItem(R.id.settings);
        leave(main);
        // Position 1 of the sort spinner selects alphabetical order.
        choose(follow(main), R.id.stnSortSpinner, 1);
        assertEquals("Alphabetical", Global.stnsort);
    }

    @Test
    public void themeDialogStoresAndAppliesTheTheme() throws Exception {
        Activity info = openSettings();
        assertEquals("Theme: Default", ((TextView) info.findViewById(R.id.themeLabel)).getText().toString());
        click(info, R.string.changeTheme);
        // Item 1 of the theme dialog is expected to store "dark", switch night mode on, and update
        // the label on the open Info screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();

        assertEquals("dark", prefs().getString("theme", null));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals("Theme: Dark", ((TextView) info.findViewById(R.id.themeLabel)).getText().toString());
    }

    @Test
    public void mapButtonShowsTheBundledMapPage() throws Exception {
        Activity welcome = launch();
        click(welcome, R.string.map);
        Activity info = follow(welcome);

        assertEquals(View.VISIBLE, info.findViewById(R.id.RLweb).getVisibility());
        // The map page is a bundled asset, opened through the Android asset file URL.
        assertEquals("file:///android_asset/hydmap.html", url(info));
        // Reading the asset itself shows that the file ships with the app and holds the expected
        // text.
        try (InputStream page = info.getAssets().open("hydmap.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("Secunderabad &ndash; James Street"));
        }
    }

    @Test
    public void liveStatusNeedsANetwork() throws Exception {
        Activity welcome = launch();
        click(welcome, R.string.InfoLive);
        assertEquals("https://enquiry.indianrail.gov.in/mntes/", url(follow(welcome)));

        // With no active network set, a fresh Welcome is expected to show the toast and start
        // nothing.
        shadowOf((ConnectivityManager) welcome.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        welcome = launch();
        click(welcome, R.string.InfoLive);
        assertEquals("Internet is OFF, Status cannot be shown", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void termsOpenFromTheMenuAndTheDialogs() throws Exception {
        Activity welcome = launch();
        shadowOf(welcome).clickMenuItem(R.id.terms);
        assertEquals("https://apps.example/eula", url(follow(welcome)));

        // The latest dialog is the one shown when Welcome launched. Its positive button should
        // open the same terms page as the menu item.
        AlertDialog firstRun = ShadowAlertDialog.getLatestAlertDialog();
        firstRun.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("https://apps.example/eula", url(follow(welcome)));
    }

    @Test
    public void optionMenusOfWelcomeAndMain() throws Exception {
        Activity welcome = launch();
        shadowOf(welcome).clickMenuItem(R.id.aboutapp);
        assertEquals("About", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        shadowOf(welcome).clickMenuItem(R.id.shareapp);
        Intent share = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "<https://play.google.com/store/apps/details?id=com.norlarix.hyderabadtraintimetable>"));

        shadowOf(welcome).clickMenuItem(R.id.otherApps);
        Intent other = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("market://search?q=pub:ExamplePublisher", other.getDataString());

        shadowOf(welcome).clickMenuItem(R.id.contactDev);
        Intent chooser = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Android - Hyderabad Train Timetable", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        shadowOf(welcome).clickMenuItem(R.id.settings);
        // The settings item first sets Global.info to "settings" and then starts Info, which reads
        // that value to decide what to show.
        assertEquals("settings", Global.info);
        assertEquals(Info.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        // installed from another store: its links
        RuntimeEnvironment.getApplication().getPackageManager()
                .setInstallerPackageName(welcome.getPackageName(), "com.amazon.venezia");
        // Main's menu has the same items, and they are expected to follow the installer in the
        // same way.
        Main main = openLine(R.string.r1tt);
        shadowOf(main).clickMenuItem(R.id.shareapp);
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "<http://www.amazon.com/gp/mas/dl/android?p=com.norlarix.hyderabadtraintimetable>"));
        shadowOf(main).clickMenuItem(R.id.contactDev);
        Intent mainMail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Android Amazon - Hyderabad Train Timetable", mainMail.getStringExtra(Intent.EXTRA_SUBJECT));
        shadowOf(main).clickMenuItem(R.id.aboutapp);
        assertEquals("About", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
