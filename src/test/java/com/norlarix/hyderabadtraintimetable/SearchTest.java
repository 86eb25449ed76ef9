/*
 * Robolectric tests of the search path: a line button on Welcome opens Main, a search opens
 * Trainlist, and tapping a train opens Traindetails. The route screen, the nearest-station
 * buttons, the typed station box, the time picker and the fast-train checkbox are covered too. The
 * static helpers openLine, select, items, search and trains are also used by SettingsTest. Every
 * test starts from AppDriver.newProcess, so Global starts at its initial values. Later steps
 * follow the intents that earlier steps recorded.
 */
package com.norlarix.hyderabadtraintimetable;

import static com.norlarix.hyderabadtraintimetable.AppDriver.click;
import static com.norlarix.hyderabadtraintimetable.AppDriver.follow;
import static com.norlarix.hyderabadtraintimetable.AppDriver.idle;
import static com.norlarix.hyderabadtraintimetable.AppDriver.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/** J2-J11: from Welcome's line and route buttons through Main, Trainlist and Traindetails. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * These are positions in the day spinner, which the test at 295 shows to be
     * Calendar.DAY_OF_WEEK minus one, so Sunday is 0.
     */
    private static final int SUNDAY = 0;
    private static final int MONDAY = 1;

    @Before
    public void freshProcess() {
        AppDriver.newProcess();
    }

    /**
     * The Welcome button is found by its title text, so the title must match the label exactly.
     * The cast to Main fails if that button starts a different screen.
     */
    static Main openLine(int lineTitle) throws Exception {
        Activity welcome = launch();
        click(welcome, lineTitle);
        return (Main) follow(welcome);
    }

    /**
     * Items are compared with equals, so the name must be the exact spinner text in the current
     * language, such as the Telugu name after a language change. A missing name fails the test.
     */
    static void select(Activity activity, int spinnerId, String item) {
        Spinner spinner = activity.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError(item + " is not in the list");
    }

    static List<String> items(Activity activity, int spinnerId) {
        Spinner spinner = activity.findViewById(spinnerId);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i).toString());
        }
        return items;
    }

    /**
     * The fields are filled directly, without the time picker. The tests expect the search to use
     * whatever text these two fields hold.
     */
    static void setTime(Main main, String hours, String minutes) {
        ((TextView) main.findViewById(R.id.main_hours)).setText(hours);
        ((TextView) main.findViewById(R.id.main_minutes)).setText(minutes);
    }

    /** Chooses the stations, day and time on Main and presses the search button. */
    static void search(Main main, String from, String to, int day, String hours, String minutes) {
        select(main, R.id.sourceval, from);
        select(main, R.id.destinationval, to);
        ((Spinner) main.findViewById(R.id.dayofweek)).setSelection(day);
        setTime(main, hours, minutes);
        click(main, R.string.search);
    }

    /** The train rows of the list as "train departs arrives". */
    static List<String> trains(Activity trainlist) {
        ListView list = trainlist.findViewById(R.id.listTrains);
        List<String> rows = new ArrayList<>();
        // Rows 0 and 1 are not trains, so reading starts at 2; the tap at 386 also treats position
        // 2 as the first train. Keys "1", "2" and "3" give a row such as "47103 08:00 08:43".
        for (int i = 2; i < list.getCount(); i++) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> row = (HashMap<String, String>) list.getItemAtPosition(i);
            rows.add(row.get("1") + " " + row.get("2") + " " + row.get("3"));
        }
        return rows;
    }

    /**
     * The line below the list shows the count, for example "Trains: 4".
     */
    static String footer(Activity trainlist) {
        return ((TextView) trainlist.findViewById(R.id.div)).getText().toString();
    }

    /** A map app that takes geo: links, so that resolveActivity finds one. */
    static void installMapApp() throws Exception {
        ComponentName maps = new ComponentName("org.example.maps", "org.example.maps.MapActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("geo");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(maps);
        packageManager.addIntentFilterForActivity(maps, filter);
    }

    static int background(View view) {
        // Assumes the background is a plain ColorDrawable; any other drawable throws
        // ClassCastException.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void lineButtonOpensMainForThatLine() throws Exception {
        Main main = openLine(R.string.r3tt);

        assertEquals(main.getString(R.string.r3tt), ((TextView) main.findViewById(R.id.Main_text)).getText().toString());
        assertEquals(main.getColor(R.color.r3back), background(main.findViewById(R.id.ScrollView01)));
        assertEquals(List.of("Falaknuma", "Huppuguda", "Yakutpura", "Dabirpura", "Malakpet", "Kacheguda",
                "Vidyanagar", "Jamai Osmania", "Arts College", "Sitafalmandi", "Secunderabad"),
                items(main, R.id.sourceval));
        assertEquals(items(main, R.id.sourceval), items(main, R.id.destinationval));
        Calendar now = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so a Wednesday, which is 4, should
        // select position 3. The hour check reads the current clock.
        assertEquals(now.get(Calendar.DAY_OF_WEEK) - 1, ((Spinner) main.findViewById(R.id.dayofweek)).getSelectedItemPosition());
        assertEquals(now.get(Calendar.HOUR_OF_DAY),
                Integer.parseInt(((TextView) main.findViewById(R.id.main_hours)).getText().toString()));
    }

    @Test
    public void alphabeticalOrderSortsTheLineByName() throws Exception {
        Global.stnsort = "Alphabetical";
        Main main = openLine(R.string.r4tt);

        List<String> names = items(main, R.id.sourceval);
        List<String> sorted = new ArrayList<>(names);
        // Passing null as the comparator sorts by natural String order, so the assertion holds
        // only if the spinner is already in that order.
        sorted.sort(null);
        assertEquals(sorted, names);
        assertEquals(12, names.size());
    }

    @Test
    public void searchListsTheTrainsOfTheNextFourHours() throws Exception {
        // Toasts are switched on so the count message at 323 is shown.
        Global.toggleToast = "ON";
        Main main = openLine(R.string.r1tt);
        search(main, "Hyderabad", "Lingampalli", MONDAY, "08", "00");
        Activity list = follow(main);

        assertEquals("Hyderabad - Lingampalli", list.getTitle().toString());
        // Searching from 08:00 gives the window 08:00 to 11:59. The 11:00 train falls inside it
        // and the 13:00 train, 47107, does not.
        assertEquals(List.of("47103 08:00 08:43", "47104 08:45 09:16", "47105 09:30 10:13", "47106 11:00 11:43"),
                trains(list));
        assertEquals("Trains: 4", footer(list));
        assertEquals("4 trains from Hyderabad to Lingampalli", ShadowToast.getTextOfLatestToast());

        // the fast train 47104 does not run on Sundays
        search(main, "Hyderabad", "Lingampalli", SUNDAY, "08", "00");
        // The same search with Sunday selected drops 47104 and keeps the other three.
        assertEquals(List.of("47103 08:00 08:43", "47105 09:30 10:13", "47106 11:00 11:43"), trains(follow(main)));
    }

    @Test
    public void searchErrorPaths() throws Exception {
        Main main = openLine(R.string.r1tt);
        // nothing saved yet: both spinners start on the first station, so a search right away
        // reads it twice and gives a toast and no list
        shadowOf(main).clearNextStartedActivities();
        click(main, R.string.search);
        // The source value is still recorded, even though the search stops with a toast.
        assertEquals("Hyderabad", Global.Sourcevaltxt);
        assertEquals("Select different source/destination stations", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // no train in the window
        search(main, "Hyderabad", "Lingampalli", MONDAY, "01", "00");
        Activity list = follow(main);
        assertEquals(List.of(), trains(list));
        assertEquals("Trains: 0", footer(list));

        // the window wraps past midnight: 23:00 to 02:59 finds the 23:45 train at 00:02
        search(main, "Nature Cure Hospital", "Lingampalli", MONDAY, "23", "00");
        // The list shows the departure at the chosen station, 00:02, not the train's 23:45 start
        // from its first station.
        assertEquals(List.of("47114 00:02 00:28"), trains(follow(main)));

        // stations that share no line: Hyderabad is on R1 only, Falaknuma on R2 and R3
        Global.Sourcevaltxt = "Hyderabad";
        Global.Destinationvaltxt = "Falaknuma";
        ShadowToast.reset();
        // Trainlist is started directly with the station names set in Global, skipping Main. The
        // toast was reset just before, so the latest toast must come from Trainlist.
        AppDriver.start(new Intent(main, Trainlist.class));
        assertEquals(main.getString(R.string.TLNotDir), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void earlierAndLaterButtonsMoveTheWindowFourHours() throws Exception {
        Main main = openLine(R.string.r1tt);
        search(main, "Hyderabad", "Lingampalli", MONDAY, "08", "00");
        Activity list = follow(main);

        click(list, R.string.TLLater);
        // The Later button closes the current list and starts a new one, so the next step has to
        // follow it.
        assertTrue(list.isFinishing());
        list = follow(list);
        // The window moves from 08:00 to 12:00, so 12:00 to 15:59 holds only the 13:00 and 15:00
        // trains.
        assertEquals(List.of("47107 13:00 13:43", "47108 15:00 15:43"), trains(list));
        click(list, R.string.TLPrev);
        click(list = follow(list), R.string.TLPrev);
        // Two Prev clicks take 12:00 to 08:00 and then to 04:00. The window 04:00 to 07:59 holds
        // the 05:00 and 06:30 trains.
        assertEquals(List.of("47101 05:00 05:43", "47102 06:30 07:13"), trains(list = follow(list)));

        // 04:00 minus four hours wraps to 00:00, 00:00 minus four hours to 20:00
        click(list, R.string.TLPrev);
        click(list = follow(list), R.string.TLPrev);
        // 20 × 60 = 1200 minutes, the value Global holds after the second backward step.
        assertEquals(20 * 60, Global.time_in_minutes);
        // The window 20:00 to 23:59 holds 21:00 and 23:45. The 23:45 train is listed even though
        // it arrives at 00:28, after midnight.
        assertEquals(List.of("47113 21:00 21:43", "47114 23:45 00:28"), trains(follow(list)));
    }

    @Test
    public void tappingATrainShowsItsStops() throws Exception {
        installMapApp();
        Main main = openLine(R.string.r1tt);
        search(main, "Begumpet", "Hitech City", MONDAY, "08", "00");
        Activity list = follow(main);
        // Position 2 is the first train row, 47103, which leaves Begumpet at 08:14.
        shadowOf((ListView) list.findViewById(R.id.listTrains)).performItemClick(2);
        Activity details = follow(list);

        TextView header = details.findViewById(R.id.headerText);
        assertEquals("Hyderabad => Lingampalli (Slow train 47103 from Begumpet at 08:14)", header.getText().toString());
        ListView stops = details.findViewById(R.id.listTrainsDetails);
        // Thirteen stop rows are expected, with Begumpet at row 4 and Hitech City at row 9.
        assertEquals(13, stops.getCount());
        int begumpet = 4;
        int hitechCity = 9;
        assertEquals("08:14", ((HashMap<?, ?>) stops.getItemAtPosition(begumpet)).get("1"));
        // The row of the chosen source is expected green and the row of the destination red. Each
        // row is built by the adapter itself.
        assertEquals(details.getColor(R.color.green), background(stops.getAdapter().getView(begumpet, null, stops)));
        assertEquals(details.getColor(R.color.red), background(stops.getAdapter().getView(hitechCity, null, stops)));

        // A long press on the header should share the header text as plain text.
        header.performLongClick();
        Intent share = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(header.getText().toString(), share.getStringExtra(Intent.EXTRA_TEXT));

        // The listener is called directly, with a null view. Long-pressing a stop should open a
        // geo link with that stop's coordinates, which needs the map app installed at 382.
        stops.getOnItemLongClickListener().onItemLongClick(stops, null, begumpet, 0);
        assertEquals("geo:17.4375,78.4630", shadowOf(details).getNextStartedActivity().getDataString());
    }

    @Test
    public void routeButtonListsTheRouteAndOpensTheMap() throws Exception {
        installMapApp();
        Activity welcome = launch();
        welcome.findViewById(R.id.r4route).performClick();
        Activity route = follow(welcome);

        ListView stations = route.findViewById(R.id.listRouteDetails);
        assertEquals(13, stations.getCount());
        // Row 0 is a heading "Route: …" and rows 1 to 12 are the stations, Secunderabad first and
        // Lingampalli last.
        assertEquals("Route: " + welcome.getString(R.string.r4), ((HashMap<?, ?>) stations.getItemAtPosition(0)).get("2"));
        assertEquals("Secunderabad", ((HashMap<?, ?>) stations.getItemAtPosition(1)).get("2"));
        assertEquals("Lingampalli", ((HashMap<?, ?>) stations.getItemAtPosition(12)).get("2"));

        // Long-pressing row 1, the first station, should open its geo link.
        stations.getOnItemLongClickListener().onItemLongClick(stations, null, 1, 0);
        assertEquals("geo:17.4337,78.5016", shadowOf(route).getNextStartedActivity().getDataString());
    }

    @Test
    public void nearestStationButtonsSelectTheClosestStation() throws Exception {
        installMapApp();
        Application app = RuntimeEnvironment.getApplication();
        // The permission and the last known network fix are set up before Main opens, so the
        // nearest-station button can read a location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(17.4380);
        here.setLongitude(78.4600);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        Global.toggleToast = "ON";
        Main main = openLine(R.string.r1tt);

        // The click and then idle let any queued selection work run before the spinner is read.
        main.findViewById(R.id.sourceButton).performClick();
        idle();
        assertEquals("Begumpet", ((Spinner) main.findViewById(R.id.sourceval)).getSelectedItem());
        assertEquals("Nearest station as source: Begumpet", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.destinationButton).performClick();
        idle();
        assertEquals("Begumpet", ((Spinner) main.findViewById(R.id.destinationval)).getSelectedItem());

        // A long press on the source button should open a map at the source station chosen above.
        main.findViewById(R.id.sourceButton).performLongClick();
        assertEquals("geo:17.4375,78.4630", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void swapButtonTradesTheStations() throws Exception {
        Main main = openLine(R.string.r2tt);
        select(main, R.id.sourceval, "Falaknuma");
        select(main, R.id.destinationval, "Borabanda");
        // The swap button is found by its label, not by its id.
        click(main, R.string.swap);

        assertEquals("Borabanda", ((Spinner) main.findViewById(R.id.sourceval)).getSelectedItem());
        assertEquals("Falaknuma", ((Spinner) main.findViewById(R.id.destinationval)).getSelectedItem());
    }

    @Test
    public void typedStationIsSelected() throws Exception {
        Main main = openLine(R.string.r1tt);
        AutoCompleteTextView typed = main.findViewById(R.id.typeSearch);

        // The destination "type" button shows the text box. The item listener is then called
        // directly with a null parent, and the test expects the spinner to take the typed name.
        main.findViewById(R.id.destinationType).performClick();
        assertEquals(View.VISIBLE, typed.getVisibility());
        typed.setText("Hafeezpet");
        typed.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("Hafeezpet", ((Spinner) main.findViewById(R.id.destinationval)).getSelectedItem());
        assertEquals(View.GONE, typed.getVisibility());

        // The same box, opened from the source button, should set only the source and leave the
        // destination chosen before unchanged.
        main.findViewById(R.id.sourceType).performClick();
        typed.setText("Khairatabad");
        typed.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("Khairatabad", ((Spinner) main.findViewById(R.id.sourceval)).getSelectedItem());
        assertEquals("Hafeezpet", ((Spinner) main.findViewById(R.id.destinationval)).getSelectedItem());
    }

    @Test
    public void timePickerFillsTheTimeTheSearchReads() throws Exception {
        Main main = openLine(R.string.r1tt);
        main.findViewById(R.id.main_hours).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker should be in 24-hour mode, which matches the system setting that newProcess
        // writes.
        assertTrue(shadowOf(picker).getIs24HourView());
        // 7 and 5 should appear zero-padded as "07" and "05".
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("07", ((TextView) main.findViewById(R.id.main_hours)).getText().toString());
        assertEquals("05", ((TextView) main.findViewById(R.id.main_minutes)).getText().toString());
        // The destination is moved off the first station so that it differs from the source.
        // Otherwise the search would stop with the toast seen in searchErrorPaths.
        select(main, R.id.destinationval, "Lingampalli");
        click(main, R.string.search);
        // 7 × 60 + 5 = 425, which shows the search reads the time the picker filled in.
        assertEquals(7 * 60 + 5, Global.time_in_minutes);
    }

    @Test
    public void fastTrainsBoxIsKeptForTheNextVisit() throws Exception {
        Main main = openLine(R.string.r1tt);
        ((CheckBox) main.findViewById(R.id.main_fast_checkbox)).setChecked(true);
        search(main, "Hyderabad", "Lingampalli", MONDAY, "08", "00");

        // newProcess is not called again, so this new Main opens in the same process and is
        // expected to show the box still ticked.
        main = openLine(R.string.r1tt);
        assertTrue(((CheckBox) main.findViewById(R.id.main_fast_checkbox)).isChecked());
    }
}
