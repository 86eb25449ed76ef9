/*
 * Runs the main screen of a train timetable app. onCreate applies the saved theme and language,
 * loads stations from Database into two spinners and a shared autocomplete field, and fills the
 * time and weekday controls with the current moment. onStart colours the screen for the current
 * train line, decides whether to load an ad, caches the last known location, shows one rotating
 * tip and settles the 12/24-hour format. Other screens get their state through static Global
 * fields: the spinner listeners write station coordinates there, and fetchTrainlist copies
 * stations, time window, fast-train flag and weekday there before starting Trainlist. The database
 * is opened and closed around each use, and onPause writes the selections back when saving is on.
 */
package com.norlarix.hyderabadtraintimetable;

import android.Manifest;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class Main extends AppCompatActivity {
    /**
     * Filled in onStart; installSource is matched by substring in the menu handlers and becomes
     * "not found" when the installer is unknown.
     */
    int androidVers;
    String installSource;
    String manufacturer;
    ConnectivityManager cm;
    /**
     * Snapshot of the active network; null means no connection, which hides the ad and keeps the
     * terms screen from opening.
     */
    NetworkInfo ni;
    /**
     * Overwritten in onStart from Global.timeformat and passed to the TimePickerDialog in
     * timePicker.
     */
    boolean is24format = true;
    InputMethodManager imm;
    AutoCompleteTextView typeSearch;
    ArrayAdapter<String> autocompadapter;
    ArrayAdapter<String> sourceadapter;
    Spinner Sourcevaltv;
    ArrayAdapter<String> destinationadapter;
    Spinner Destinationvaltv;
    Spinner dayofweek;
    /**
     * Built with this activity as context when the field initialises; it is opened and closed
     * repeatedly rather than held open.
     */
    Database database = new Database(this);

    /**
     * Set by typeSource and typeDestination, which mark one of the two with "X" and clear the
     * other, so an autocomplete pick is routed to a single spinner.
     */
    String typeSour = "";
    String typeDest = "";
    /**
     * geo URI built from station coordinates when either nearby button is long-pressed.
     */
    String mapS = "";

    /* AD */
    private AdView adView;
    /* AD */

    private static String Hoursstring = "temp";
    /**
     * Static holders for the last hour and minute texts read in fetchTrainlist.
     */
    private static String Minutesstring = "temp";

    /* Progress bar */
    ProgressBar pb;
    /**
     * Obtained in onStart and used by fetchTrainlist for a short tap vibration.
     */
    Vibrator Vib;
    /* Progress bar */

    TextView main_hours, main_minutes;

    /* tooltips */
    ImageView sourceButtontt, sourceTypett, destinationButtontt, destinationTypett, menutt;  // tooltips
    /* tooltips */

    SharedPreferences defaultSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Private preferences file; this class reads the "theme" key and writes the "trainLine"
        // key.
        defaultSettings = getSharedPreferences("localPreferences", MODE_PRIVATE);

        // A missing or empty theme leaves night mode as it is; "light" and "dark" force a mode,
        // and any other value follows the system.
        String theme = defaultSettings.getString("theme", "");

        if (theme != null && !theme.equals("")) {
            switch (theme) {
                case "light":
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    break;
                case "dark":
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    break;
                default:
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            }
        }

        // createDataBase runs before openDataBase; failures in either are only logged, and the
        // steps below still run.
        try {
            database.createDataBase();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        try {
            //open the database
            database.openDataBase();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }
        // Loaded before the language block below, which reads Global.langset.
        database.getUserSettings();

        /*Setting the selected language from Global.langset variable */
        Locale locale = Locale.getDefault();
        // "Default" keeps the device locale; the two listed names select the hi and te locales,
        // and any other value falls back to English.
        if (!Global.langset.equals("Default")) {
            if (Global.langset.equals("हिंदी"))
                locale = new Locale("hi");
            else if (Global.langset.equals("తెలుగు"))
                locale = new Locale("te");
            else
                locale = new Locale("en");
        }
        // The configuration is updated before setContentView so the layout's strings resolve in
        // the chosen language; Global.language then holds the resulting code, for example "te".
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        Global.language = Locale.getDefault().getLanguage();
        /*Setting the selected language from Global.langset variable */

        setContentView(R.layout.activity_main);


        /**** Time section ****/

        /* Main time hours */
        // Find View
        main_hours = findViewById(R.id.main_hours);

        // Set the current hour
        Calendar c = Calendar.getInstance();
        // Zero-padded because timePicker and fetchTrainlist parse this text back with
        // Integer.parseInt; hour 7 is shown as "07" and read back as 7.
        int hour24hrs = c.get(Calendar.HOUR_OF_DAY);
        if (hour24hrs < 10)
            main_hours.setText("0" + hour24hrs);
        else {
            main_hours.setText(Integer.toString(hour24hrs));
        }
        /* Main time hours */

        /* Main time minutes */
        // Find View
        main_minutes = findViewById(R.id.main_minutes);

        // Set the current minute
        Calendar mc = Calendar.getInstance();
        // Same padding as the hour: minute 5 becomes "05".
        int currentminute = mc.get(Calendar.MINUTE);
        if (currentminute < 10)
            main_minutes.setText("0" + currentminute);
        else {
            main_minutes.setText(Integer.toString(currentminute));
        }
        /* Main time minutes */

        /**** Time section ****/

        /**** Dayofweek spinner section ****/
        dayofweek = findViewById(R.id.dayofweek);
        // Spinner index 0 is Sunday through 6 for Saturday, so each branch sets both the Global
        // name and the matching row; any other value falls to Monday.
        Calendar cal = Calendar.getInstance();
        int day = cal.get(Calendar.DAY_OF_WEEK);
        switch (day) {
            case Calendar.SUNDAY:
                Global.dayofweek = "Sunday";
                dayofweek.setSelection(0);
                break;
            case Calendar.MONDAY:
                Global.dayofweek = "Monday";
                dayofweek.setSelection(1);
                break;
            case Calendar.TUESDAY:
                Global.dayofweek = "Tuesday";
                dayofweek.setSelection(2);
                break;
            case Calendar.WEDNESDAY:
                Global.dayofweek = "Wednesday";
                dayofweek.setSelection(3);
                break;
            case Calendar.THURSDAY:
                Global.dayofweek = "Thursday";
                dayofweek.setSelection(4);
                break;
            case Calendar.FRIDAY:
                Global.dayofweek = "Friday";
                dayofweek.setSelection(5);
                break;
            case Calendar.SATURDAY:
                Global.dayofweek = "Saturday";
                dayofweek.setSelection(6);
                break;
            default:
                Global.dayofweek = "Monday";
                dayofweek.setSelection(1);
                break;
        }
        /**** Dayofweek spinner section ****/

        /**** Load Station names into source/destination spinner and autocompletetextview section ****/
        if (Global.toggleSaveSel.equals("ON")) {
            // With saving on, the stored stations are loaded before the spinners below are
            // positioned from Global.Sourcevaltxt and Global.Destinationvaltxt.
            database.getUserStations();
        }
        // One station array backs all three adapters; the database is closed as soon as it is
        // read.
        String[] allStations = database.getAllStations();
        database.close();

        // Get source station names into spinner
        Sourcevaltv = findViewById(R.id.sourceval);
        sourceadapter = new ArrayAdapter<String>(this, R.layout.list_item, allStations);

        Sourcevaltv.setAdapter(sourceadapter);
        // The saved station name is looked up in the adapter to find the row to select.
        int selectedSrc = sourceadapter.getPosition(Global.Sourcevaltxt);
        Sourcevaltv.setSelection(selectedSrc);

        // Get destination station names into spinner
        Destinationvaltv = findViewById(R.id.destinationval);
        destinationadapter = new ArrayAdapter<String>(this, R.layout.list_item, allStations);

        Destinationvaltv.setAdapter(destinationadapter);
        int selectedDest = destinationadapter.getPosition(Global.Destinationvaltxt);
        Destinationvaltv.setSelection(selectedDest);

        // Get source/destination station names into a common autocompletetextview
        typeSearch = findViewById(R.id.typeSearch);
        autocompadapter = new ArrayAdapter<String>(this, R.layout.list_item, allStations);
        typeSearch.setAdapter(autocompadapter);

        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // After a suggestion is picked the field holds the station name, which is applied to
        // whichever spinner is marked "X"; that selection fires the spinner's listener, which
        // updates the coordinates in Global.
        typeSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String stn = typeSearch.getText().toString();

                // The two checks are independent, but typeSource and typeDestination leave only
                // one of them marked at a time.
                if (typeSour.equals("X")) {
                    int sourceselect = sourceadapter.getPosition(stn);
                    Sourcevaltv.setSelection(sourceselect);
                }
                if (typeDest.equals("X")) {
                    int destselect = destinationadapter.getPosition(stn);
                    Destinationvaltv.setSelection(destselect);
                }
                // The search field and keyboard are closed after each pick, so the field shows
                // again only through typeSource or typeDestination.
                typeSearch.setVisibility(View.GONE);
                imm.hideSoftInputFromWindow(typeSearch.getWindowToken(), 0);
            }
        });

        /**** Source spinner section ****/
        Sourcevaltv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The first callback comes from the screen's own first layout, not from the user, so
            // it leaves the tip that onStart shows.
            boolean firstSelection = true;

            // Looks up the chosen name in Global.stnlist and copies that entry's lat, lon, xcoord
            // and ycoord into Global.slat, slon, sx and sy. The loop visits every entry, so the
            // last match wins; with no match, or a null or empty list, the previous values stay.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                typeSearch.setVisibility(View.GONE);
                imm.hideSoftInputFromWindow(typeSearch.getWindowToken(), 0);

                // After the first callback, any source change closes the tips; the flag lives in
                // this listener instance only.
                if (!firstSelection)
                    dismissTooltips();
                firstSelection = false;

                String selectedSource = Sourcevaltv.getSelectedItem().toString();
                HashMap<String, String> map;
                if ((Global.stnlist != null) && (Global.stnlist.size() > 0))
                    for (int i = 0, max = Global.stnlist.size(); i < max; i++) {
                        map = Global.stnlist.get(i);
                        if (map.get("name").equals(selectedSource)) {
                            Global.slat = map.get("lat");
                            Global.slon = map.get("lon");
                            Global.sx = map.get("xcoord");
                            Global.sy = map.get("ycoord");
                        }
                    }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        /**** Source spinner section ****/

        /**** Dest spinner section ****/
        Destinationvaltv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Same role as the source listener's flag: the first, layout-driven callback leaves
            // the tips visible.
            boolean firstSelection = true;

            // Mirrors the source listener, writing the matching entry's coordinates to
            // Global.dlat, dlon, dx and dy.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                typeSearch.setVisibility(View.GONE);
                imm.hideSoftInputFromWindow(typeSearch.getWindowToken(), 0);

                if (!firstSelection)
                    dismissTooltips();
                firstSelection = false;

                String selectedDest = Destinationvaltv.getSelectedItem().toString();
                HashMap<String, String> map;
                if ((Global.stnlist != null) && (Global.stnlist.size() > 0))
                    for (int i = 0, max = Global.stnlist.size(); i < max; i++) {
                        map = Global.stnlist.get(i);
                        if (map.get("name").equals(selectedDest)) {
                            Global.dlat = map.get("lat");
                            Global.dlon = map.get("lon");
                            Global.dx = map.get("xcoord");
                            Global.dy = map.get("ycoord");
                        }
                    }

            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        /**** Dest spinner section ****/

        /**** Checkbox section ****/
        // Reset Checkbox: MUST display checkbox with last selected state
        CheckBox checkbox_fast_trains = findViewById(R.id.main_fast_checkbox);
        // Only the exact string "Yes" checks the box; fetchTrainlist writes "Yes" or "No" back.
        if (Global.Fast_Trains_checkbox.equals("Yes"))
            checkbox_fast_trains.setChecked(true);
        else
            checkbox_fast_trains.setChecked(false);
        /**** Checkbox section ****/

        /**** Nearby source button ****/
        ImageButton sourcebutton = findViewById(R.id.sourceButton);
        // searchStationNearby is read back through Global.nearbystation, so the database is opened
        // just for that call and closed straight after. Selecting the found station fires the
        // source listener, which refreshes the source coordinates.
        sourcebutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    database.openDataBase();
                } catch (SQLException sqle) {
                    sqle.printStackTrace();
                }
                database.searchStationNearby();
                database.close();

                Sourcevaltv = findViewById(R.id.sourceval);
                ArrayAdapter adapter = (ArrayAdapter) Sourcevaltv.getAdapter();
                int spinnerPosition = adapter.getPosition(Global.nearbystation);//highlight nearby station name
                Sourcevaltv.setSelection(spinnerPosition);

                // The format string takes the station name, and the toast appears only when
                // Global.toggleToast is "ON".
                if (Global.toggleToast.equals("ON")) {
                    Toast.makeText(getBaseContext(), String.format(getResources().getString(R.string.MainNearbySource), Global.nearbystation), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Opens the source coordinates as a "geo:lat,lon" URI when both are non-empty and some app
        // can handle it. It returns true in every case, so a long press never also fires the click
        // handler.
        sourcebutton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                if ((!Global.slat.equals("")) && (!Global.slon.equals(""))) {
                    mapS = "geo:" + Global.slat + "," + Global.slon;
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW);
                    mapIntent.setData(Uri.parse(mapS));
                    if (mapIntent.resolveActivity(getPackageManager()) != null)
                        startActivity(mapIntent);
                }
                return true;
            }
        });
        /**** Nearby source button ****/

        /**** Nearby destination button ****/
        ImageButton destbutton = findViewById(R.id.destinationButton);
        // Same nearby search as the source button, applied to the destination spinner, whose
        // listener then refreshes the destination coordinates.
        destbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    database.openDataBase();
                } catch (SQLException sqle) {
                    sqle.printStackTrace();
                }
                database.searchStationNearby();
                database.close();

                Destinationvaltv = findViewById(R.id.destinationval);
                ArrayAdapter adapter = (ArrayAdapter) Destinationvaltv.getAdapter();
                int spinnerPosition = adapter.getPosition(Global.nearbystation);//highlight nearby station
                Destinationvaltv.setSelection(spinnerPosition);

                if (Global.toggleToast.equals("ON")) {
                    Toast.makeText(getBaseContext(), String.format(getResources().getString(R.string.MainNearbyDest), Global.nearbystation), Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Destination version of the map long press, using Global.dlat and Global.dlon.
        destbutton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                if ((!Global.dlat.equals("")) && (!Global.dlon.equals(""))) {
                    mapS = "geo:" + Global.dlat + "," + Global.dlon;
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW);
                    mapIntent.setData(Uri.parse(mapS));
                    if (mapIntent.resolveActivity(getPackageManager()) != null)
                        startActivity(mapIntent);
                }
                return true;
            }
        });
        /**** Nearby destination button ****/

        /* tooltips */
        sourceButtontt = findViewById(R.id.sourceButtontt);
        sourceTypett = findViewById(R.id.sourceTypett);
        destinationButtontt = findViewById(R.id.destinationButtontt);
        destinationTypett = findViewById(R.id.destinationTypett);
        menutt = findViewById(R.id.menutt);
        /* tooltips */

        defaultSettings.edit().putString("trainLine", Global.trainLine).apply();

        // Records this screen's name in Global.lastActivity.
        Global.lastActivity = getLocalClassName();

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

    } // end of oncreate

    @Override
    protected void onStart() {
        super.onStart();

        /* AD */
        //Get the Ad
        adView = findViewById(R.id.adView);


        // Create an ad request.
        AdRequest adRequest = new AdRequest
                .Builder()
                .build();
        /* AD */

        /* Progress bar */
        // Initializing a new progressBar instance
        pb = findViewById(R.id.progressBar);
        /* Progress bar */

        View mainbuttons = findViewById(R.id.RelativeLayout);
        View mainall = findViewById(R.id.ScrollView01);
        TextView mainTitlett = findViewById(R.id.Main_text);

        // Each of the four known lines gets its own background colour and title; any other value
        // leaves the layout's defaults.
        if (Global.trainLine.equals("R1")) {
            mainbuttons.setBackgroundColor(getResources().getColor(R.color.r1back));
            mainall.setBackgroundColor(getResources().getColor(R.color.r1back));
            mainTitlett.setText(getResources().getText(R.string.r1tt));
        }
        if (Global.trainLine.equals("R2")) {
            mainbuttons.setBackgroundColor(getResources().getColor(R.color.r2back));
            mainall.setBackgroundColor(getResources().getColor(R.color.r2back));
            mainTitlett.setText(getResources().getText(R.string.r2tt));
        }
        if (Global.trainLine.equals("R3")) {
            mainbuttons.setBackgroundColor(getResources().getColor(R.color.r3back));
            mainall.setBackgroundColor(getResources().getColor(R.color.r3back));
            mainTitlett.setText(getResources().getText(R.string.r3tt));
        }
        if (Global.trainLine.equals("R4")) {
            mainbuttons.setBackgroundColor(getResources().getColor(R.color.r4back));
            mainall.setBackgroundColor(getResources().getColor(R.color.r4back));
            mainTitlett.setText(getResources().getText(R.string.r4tt));
        }

        /* determine app's installer */
        manufacturer = Build.MANUFACTURER;
        androidVers = Build.VERSION.SDK_INT;

        String packageName = getApplicationInfo().packageName;
        // The installer name can be null, which is replaced with "not found" so the contains()
        // checks in onOptionsItemSelected have a string to test.
        installSource = getPackageManager().getInstallerPackageName(packageName);
        if (installSource == null) installSource = "not found";

        // detect internet
        cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Taken once per start; the menu's terms actions fetch a fresh value before using it.
        ni = cm.getActiveNetworkInfo();

        Vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // With a network, the ad loads on SDK level GINGERBREAD or newer and is hidden below it;
        // with no network it is always hidden.
        if (ni != null) { // condition to check for active network
            if (androidVers < Build.VERSION_CODES.GINGERBREAD) {
                // Hide the advertisement
                adView.setVisibility(View.GONE);
            } else {
                adView.loadAd(adRequest);
                adView.setVisibility(View.VISIBLE);
            }
        }
        if (ni == null) {
            // Hide the advertisement
            adView.setVisibility(View.GONE);
        }

        // Only onAdLoaded does anything: it makes the view visible once an ad arrives.
        adView.setAdListener(new AdListener() {
                                 @Override
                                 public void onAdLoaded() {
                                     adView.setVisibility(View.VISIBLE);
                                 }

                                 @Override
                                 public void onAdFailedToLoad(int errorCode) {
                                     // Code to be executed when an ad request fails.
                                 }

                                 @Override
                                 public void onAdOpened() {
                                     // Code to be executed when an ad opens an overlay that
                                     // covers the screen.
                                 }

                                 @Override
                                 public void onAdLeftApplication() {
                                     // Code to be executed when the user has left the app.
                                 }

                                 @Override
                                 public void onAdClosed() {
                                     // Code to be executed when the user is about to return
                                     // to the app after tapping on an ad.
                                 }
                             }
        );


        // Without coarse location permission it asks for it (request code 0) and skips the cache
        // on this start. With permission it stores the network provider's last fix in Global. A
        // SecurityException is ignored, and a null fix keeps the previous lat and lon.
        boolean hasPermissions = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!hasPermissions) {
            // Request the location permission at runtime
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
        } else {
            // Check for last known provider's location for caching
            LocationManager lManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            try {
                Global.lastKnownLocation = lManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            } catch (SecurityException se) { /* do nothing */ }

            if (Global.lastKnownLocation != null) {
                Global.lastKnownLat = Global.lastKnownLocation.getLatitude();
                Global.lastKnownLon = Global.lastKnownLocation.getLongitude();
            }
        }

        // Each start advances the tip counter by one, so one tip is shown per visit.
        showTooltips();

        /* Getting the users timeformat preference */
        if ((Global.timeformatset.length() > 0) && (!Global.timeformatset.equals(""))) {
            Global.timeformat = Global.timeformatset;
        } else {
            if (DateFormat.is24HourFormat(this)) { // if device preference is 24 hour
                Global.timeformat = "24";
            } else {
                Global.timeformat = "12";
            }
        }
        // Any value other than "24" gives a 12-hour picker.
        is24format = Global.timeformat.equals("24");
        /* Getting the users timeformat preference */

    } // end of onStart

    /**** Timepicker section ****/
    public void timePicker(View v) {
        // Find View
        main_hours = findViewById(R.id.main_hours);
        main_minutes = findViewById(R.id.main_minutes);
        // Parses the padded text, for example "07" gives 7, so the dialog opens on the time on
        // screen rather than the current time.
        int hours = Integer.parseInt(main_hours.getText().toString());
        int minutes = Integer.parseInt(main_minutes.getText().toString());

        TimePickerDialog tp = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int selectedMinute) {
                // Pads values below 10 with a leading zero, keeping the two-digit form that
                // fetchTrainlist and the next timePicker call parse back.
                if (hourOfDay < 10) {
                    main_hours.setText("0" + hourOfDay);
                } else {
                    main_hours.setText(Integer.toString(hourOfDay));
                }

                if (selectedMinute < 10) {
                    main_minutes.setText("0" + selectedMinute);
                } else {
                    main_minutes.setText(Integer.toString(selectedMinute));
                }
            }
        }, hours, minutes, is24format);

        // The dialog's title string is set here.
        tp.setTitle("Select Time");
        tp.show();
    }
    /**** Timepicker section ****/

    public void fetchTrainlist(View view) {
        // A 50 ms pulse, given only when Global.toggleVibration is "ON".
        if (Global.toggleVibration.equals("ON"))
            Vib.vibrate(50);

        View mainbuttons = findViewById(R.id.RelativeLayout);

        // Lightens the button area in the current line's colour as press feedback; onStart
        // restores the normal colour on return.
        if (Global.trainLine.equals("R1"))
            mainbuttons.setBackgroundColor(getResources().getColor(R.color.r1backlight));
        if (Global.trainLine.equals("R2"))
            mainbuttons.setBackgroundColor(getResources().getColor(R.color.r2backlight));
        if (Global.trainLine.equals("R3"))
            mainbuttons.setBackgroundColor(getResources().getColor(R.color.r3backlight));
        if (Global.trainLine.equals("R4"))
            mainbuttons.setBackgroundColor(getResources().getColor(R.color.r4backlight));

        Sourcevaltv = findViewById(R.id.sourceval);
        // The spinner choices are copied into Global, where Trainlist and the save in onPause can
        // read them.
        Global.Sourcevaltxt = Sourcevaltv.getSelectedItem().toString();

        Destinationvaltv = findViewById(R.id.destinationval);
        Global.Destinationvaltxt = Destinationvaltv.getSelectedItem().toString();

        // Convert current time hh:mm to minutes
        // Find View
        main_hours = findViewById(R.id.main_hours);
        Hoursstring = main_hours.getText().toString();
        // Worked example: "08" and "05" give 8 * 60 + 5 = 485 minutes, and time_in_minutes_max
        // becomes 485 + 240 = 725.
        int hoursToMinutes = Integer.parseInt(Hoursstring) * 60;
		
		/* Find View */
        main_minutes = findViewById(R.id.main_minutes);
        Minutesstring = main_minutes.getText().toString();

        Global.time_in_minutes = hoursToMinutes + Integer.parseInt(Minutesstring);
        Global.time_in_minutes_max = Global.time_in_minutes + 240;

        // For the checkbox activation
        CheckBox cb = findViewById(R.id.main_fast_checkbox);
        // Writes the same "Yes"/"No" strings that onCreate reads to restore the checkbox.
        if (cb.isChecked()) {
            Global.Fast_Trains_checkbox = "Yes";
        } else {
            Global.Fast_Trains_checkbox = "No";
        }

        // Get the selected day of week
        dayofweek = findViewById(R.id.dayofweek);
        // Takes the weekday from the spinner, so a day the user picked replaces the one onCreate
        // set.
        Global.dayofweek = dayofweek.getSelectedItem().toString();

        // Equal stations only give a toast. Otherwise the progress bar stays visible until onStop
        // hides it as Trainlist covers this screen.
        if (Global.Sourcevaltxt.equals(Global.Destinationvaltxt)) {
            // Display error message
            Toast.makeText(getBaseContext(), "Select different source/destination stations",
                    Toast.LENGTH_SHORT).show();
        } else {
            // Display the progressbar
            pb.setVisibility(View.VISIBLE);
            Intent i = new Intent(this, Trainlist.class);
            startActivity(i);
        }

    }

    public void swapButton(View v) {
        Sourcevaltv = findViewById(R.id.sourceval);
        // The old source name is saved before Global.Sourcevaltxt is overwritten. Example: source
        // A and destination B become source B and destination A, and both spinner listeners fire
        // to swap the coordinates too.
        String stn = Sourcevaltv.getSelectedItem().toString();

        Destinationvaltv = findViewById(R.id.destinationval);
        Global.Sourcevaltxt = Destinationvaltv.getSelectedItem().toString();

        Global.Destinationvaltxt = stn;

        ArrayAdapter adapter = (ArrayAdapter) Sourcevaltv.getAdapter();
        int spinnerPosition = adapter.getPosition(Global.Sourcevaltxt);
        Sourcevaltv.setSelection(spinnerPosition);

        ArrayAdapter adapter2 = (ArrayAdapter) Destinationvaltv.getAdapter();
        int spinnerPosition2 = adapter2.getPosition(Global.Destinationvaltxt);
        Destinationvaltv.setSelection(spinnerPosition2);
    }

    /**
     * Marks the source spinner as the target for the next autocomplete pick and clears any earlier
     * text before showing the field and keyboard.
     */
    public void typeSource(View v) {
        dismissTooltips();
        typeSour = "X";
        typeDest = "";
        typeSearch.setVisibility(View.VISIBLE);
        typeSearch.setText("");
        typeSearch.setHint(getResources().getString(R.string.typeSource));
        imm.showSoftInput(typeSearch, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Destination counterpart of typeSource; the same field serves both, told apart only by the
     * typeSour and typeDest marks and the hint.
     */
    public void typeDestination(View v) {
        dismissTooltips();
        typeSour = "";
        typeDest = "X";
        typeSearch.setText("");
        typeSearch.setHint(getResources().getString(R.string.typeDest));
        typeSearch.setVisibility(View.VISIBLE);
        imm.showSoftInput(typeSearch, InputMethodManager.SHOW_IMPLICIT);
    }

    // Save station names and settings
    @Override
    protected void onPause() {
        super.onPause();
        // With saving on, stations are saved on each pause. Settings are written only while
        // Global.tooltip is at most Global.maxtips + 1, so the counter stops being stored once the
        // tips have run out.
        if (Global.toggleSaveSel.equals("ON")) {
            try {
                database.openDataBase();
            } catch (SQLException sqle) {
                sqle.printStackTrace();
            }
            database.saveUserStations();
            if (Global.tooltip <= Global.maxtips + 1) {
                database.saveUserSettings();
            }
            database.close();
        }
        // adView is null until onStart has run, hence the check.
        if (adView != null) {
            adView.pause();
        }
    }

    /* AD */
    // Called when returning to the activity
    @Override
    public void onResume() {
        super.onResume();
        // Resumes the ad paused in onPause.
        if (adView != null) {
            adView.resume();
        }
    }
    /* AD */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu whose item ids are handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation returns to the parent activity in the same task.
                NavUtils.navigateUpFromSameTask(this);
                return true;

            case R.id.aboutapp:
                AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);
                helpBuilder.setTitle(getResources().getString(R.string.aboutapp));
                helpBuilder.setMessage(R.string.appinfo);
                helpBuilder.setIcon(R.mipmap.ic_launcher);
                // Closes the dialog without any other action.
                helpBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing, but close the dialog
                        dialog.cancel();
                    }
                });
                helpBuilder.setPositiveButton("Terms of Usage", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Re-checks the network at tap time, since the value from onStart may be
                        // out of date.
                        ni = cm.getActiveNetworkInfo();
                        if (ni != null) {
                            termsOfUsage();
                        }
                    }
                });
                helpBuilder.show();
                return true;

            case R.id.contactDev:
                String subMess = "Android - " + getResources().getString(R.string.MainMessName);

                // Subject and links are chosen from substrings of the installer name. The checks
                // run in order without else, so a later match overrides an earlier one, and "not
                // found" keeps the default.
                if (installSource.contains("amazon"))
                    subMess = "Android Amazon - " + getResources().getString(R.string.MainMessName);
                if ((installSource.contains("nokia")) || (installSource.contains("opera")))
                    subMess = "Android Nokia - " + getResources().getString(R.string.MainMessName);
                if (installSource.contains("samsung"))
                    subMess = "Android Samsung - " + getResources().getString(R.string.MainMessName);

                // The chooser lets the user pick any app that can send this ACTION_SEND intent
                // with a preset address and subject.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("plain/text");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@mail.example"});
                i.putExtra(Intent.EXTRA_SUBJECT, subMess);
                startActivity(Intent.createChooser(i, "Send mail..."));
                return true;

            case R.id.shareapp:
                // The default store link is used unless an installer substring chooses another; it
                // is appended to the share message text.
                String urlShare = "<https://play.google.com/store/apps/details?id=com.norlarix.hyderabadtraintimetable>";
                if (installSource.contains("amazon"))
                    urlShare = "<http://www.amazon.com/gp/mas/dl/android?p=com.norlarix.hyderabadtraintimetable>";
                if ((installSource.contains("nokia")) || (installSource.contains("opera")))
                    urlShare = "<http://apps.opera.com/badge.php?a=c&v=dark_v2&did=VENDOR_ID&pid=PRODUCT_ID>";
                if (installSource.contains("samsung"))
                    urlShare = "<http://apps.samsung.com/appquery/appDetail.as?appId=com.norlarix.hyderabadtraintimetable>";

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.MainMessText) + urlShare);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                return true;

            case R.id.otherApps:
                // Picks the listing URL with the same installer rules, then opens it with
                // ACTION_VIEW; this case leaves through break and the super call.
                String urlOtherApps = "market://search?q=pub:Example Publisher";
                if (installSource.contains("amazon"))
                    urlOtherApps = "http://www.amazon.com/gp/mas/dl/android?p=com.norlarix.hyderabadtraintimetable&showAll=1";
                if ((installSource.contains("nokia")) || (installSource.contains("opera")))
                    urlOtherApps = "http://apps.opera.com/en_gb/catalog.php?vendor_id=VENDOR_ID";
                if (installSource.contains("samsung"))
                    urlOtherApps = "http://www.samsungapps.com/appquery/sellerProductList.as?SellerID=SELLER_ID";
                Intent otherApps = new Intent(Intent.ACTION_VIEW, Uri.parse(urlOtherApps));
                startActivity(otherApps);
                break;

            case R.id.terms:
                // Opens the terms screen only when a network is active at that moment.
                ni = cm.getActiveNetworkInfo();
                if (ni != null) {
                    termsOfUsage();
                }
                return true;

            case R.id.settings:
                // switch to activity
                Global.info = "settings";
                Intent in = new Intent(this, Info.class);
                startActivity(in);
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shared by the terms menu item and the About dialog's button; both check the network before
     * calling.
     */
    protected void termsOfUsage() {
        // switch to activity
        Global.info = "terms";
        Intent myIntent = new Intent(this, Info.class);
        startActivity(myIntent);
    }


    @Override
    public void onStop() {
        super.onStop();
        // Hide the progress bar
        pb.setVisibility(View.GONE);

        // Tips are hidden on leaving, so each onStart shows at most the one newly chosen tip.
        dismissTooltips();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database in case a handler left it open; the ad view is released as well.
        if (database != null) database.close();
        if (adView != null) adView.destroy();
    }

    public void showTooltips() {
        // Shows one tip per call while the counter is at most Global.maxtips, then advances it.
        // The five tips repeat every five steps: 1, 6 and 11 give the source-type tip, and 5, 10
        // and 15 give the menu tip. Counter 7, for example, shows the source-button tip and
        // becomes 8; values above 15 show nothing.
        if (Global.tooltip <= Global.maxtips) {
            if ((Global.tooltip == 1) || (Global.tooltip == 6) || (Global.tooltip == 11))
                sourceTypett.setVisibility(View.VISIBLE);
            if ((Global.tooltip == 2) || (Global.tooltip == 7) || (Global.tooltip == 12))
                sourceButtontt.setVisibility(View.VISIBLE);
            if ((Global.tooltip == 3) || (Global.tooltip == 8) || (Global.tooltip == 13))
                destinationTypett.setVisibility(View.VISIBLE);
            if ((Global.tooltip == 4) || (Global.tooltip == 9) || (Global.tooltip == 14))
                destinationButtontt.setVisibility(View.VISIBLE);
            if ((Global.tooltip == 5) || (Global.tooltip == 10) || (Global.tooltip == 15))
                menutt.setVisibility(View.VISIBLE);
            Global.tooltip++;
        }
    }

    /**
     * Hides all five tip views whatever the counter says; it is called from typing, spinner
     * changes and onStop.
     */
    public void dismissTooltips() {
        sourceButtontt.setVisibility(View.GONE);
        sourceTypett.setVisibility(View.GONE);
        destinationButtontt.setVisibility(View.GONE);
        destinationTypett.setVisibility(View.GONE);
        menutt.setVisibility(View.GONE);
    }
}
