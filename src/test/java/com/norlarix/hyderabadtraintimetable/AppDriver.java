/*
 * Lets Robolectric tests run the app the way Android would: it starts activities from their
 * intents, keeps each one's controller so its lifecycle can be driven later, and clicks views by
 * the text they show. Tests call newProcess from their @Before method. It resets the static Global
 * fields, this class's controller map, the default locale, the system 12/24 setting and the night
 * mode, so no test sees state left by another. Only activities begun through launch, start or
 * follow are registered, so leave and comeBack work only on those. Each action ends with idle, so
 * work queued on the main looper runs before the test checks the result.
 */
package com.norlarix.hyderabadtraintimetable;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Starts and drives the app the way Android does, and gives each test a fresh process state. */
final class AppDriver {

    /**
     * Maps each activity instance to the controller that built it. start adds to it, leave and
     * comeBack read it, and newProcess empties it. An activity that was not started through start
     * has no entry, so get returns null and the chained lifecycle call throws
     * NullPointerException.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new HashMap<>();

    private AppDriver() {
    }

    /** Global's start values: a new process would have them, a test JVM keeps the last test's. */
    static void newProcess() {
        Global.Sourcevalcode = "temp";
        Global.Sourcevaltxt = "temp";
        Global.Destinationvalcode = "temp";
        Global.Destinationvaltxt = "temp";
        Global.Fast_Trains_checkbox = "temp";
        Global.dayofweek = "Monday";
        Global.lastKnownLat = 0;
        Global.lastKnownLon = 0;
        Global.lastKnownLocation = null;
        Global.nearbystation = "temp";
        Global.textctrip = "temp";
        Global.updown = "blank";
        Global.trainLine = "R1";
        Global.route = "1";
        Global.routename = "1";
        Global.info = "appinfo";
        Global.lastActivity = "";
        Global.trainkeydd = "temp";
        Global.deststat = "temp";
        Global.startstat = "temp";
        Global.stnlist = new ArrayList<>();
        Global.time_in_minutes = 0;
        Global.time_in_minutes_max = 0;
        Global.detmes = "temp";
        Global.maxtips = 15;
        Global.tooltip = 1;
        Global.language = "en";
        Global.langset = "Default";
        Global.toggleVibration = "OFF";
        Global.toggleSaveLine = "ON";
        Global.toggleSaveSel = "ON";
        Global.toggleToast = "OFF";
        Global.slat = Global.slon = Global.dlat = Global.dlon = "";
        Global.sx = Global.sy = Global.dx = Global.dy = "";
        Global.stnsort = "Sequential";
        Global.timeformat = "24";
        Global.timeformatset = "";
        // Controllers from the previous test are dropped, so their activities can no longer be
        // reached through leave or comeBack.
        CONTROLLERS.clear();
        // The locale and the system time format are fixed so that the texts the tests compare do
        // not depend on the machine. SearchTest's time picker test expects a 24-hour picker, which
        // matches the "24" written here.
        Locale.setDefault(Locale.US);
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.TIME_12_24, "24");
        // The default night mode is static state in AppCompatDelegate and survives between tests
        // in one JVM. The theme test sets it to MODE_NIGHT_YES, so it is set back here.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /**
     * newProcess does not touch this preferences file. Values written earlier in the same test
     * therefore survive a simulated restart, and that is how SettingsTest checks restored choices.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
    }

    /** The launcher intent from the manifest, started as Android starts it. */
    static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    static Activity start(Intent intent) throws Exception {
        // The activity class is loaded from the intent's component name, so only an explicit
        // intent works here. asSubclass throws ClassCastException if the named class is not an
        // Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup takes the activity through create, start, resume and on to visible, as a real
        // launch would, before the controller is stored.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** Starts the activity that {@code from} asked for last. */
    static Activity follow(Activity from) throws Exception {
        // Each call takes the intent off the recorded list. A second follow with no new start in
        // between therefore finds nothing and fails with the AssertionError below.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("no activity started from " + from.getLocalClassName());
        }
        return start(next);
    }

    /** The user leaves the screen: onPause and onStop. */
    static void leave(Activity activity) {
        // Pause comes before stop, in the order Android uses when another screen covers this one.
        CONTROLLERS.get(activity).pause().stop();
        idle();
    }

    /** The user comes back to a screen left before: onRestart, onStart and onResume. */
    static void comeBack(Activity activity) {
        // restart runs onRestart and onStart, and resume then runs onResume, bringing a stopped
        // activity back to the front.
        CONTROLLERS.get(activity).restart().resume();
        idle();
    }

    static void idle() {
        // Runs every task that is due on the main looper, such as posted callbacks and listener
        // work, so the test sees the state after the UI has settled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view that shows this text, as a finger on the screen would. */
    static void click(Activity activity, String text) {
        // The search covers the whole window's view tree, depth first. If two views show the same
        // text, the first one found is clicked.
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no view shows \"" + text + "\"");
        }
        view.performClick();
        idle();
    }

    /**
     * The id is resolved with the activity's own resources, so the label is matched in the app's
     * current language. After switching to Telugu, for example, the Telugu button text is what
     * gets found.
     */
    static void click(Activity activity, int stringId) {
        click(activity, activity.getString(stringId));
    }

    private static View find(View view, String text) {
        // The whole text must match exactly, so "Search" does not match a view that shows "Search
        // now". contentEquals also accepts styled CharSequence text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
