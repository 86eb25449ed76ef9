/*
 * Runs one screen in four modes chosen by Global.info: a bundled map page, a live-status web page,
 * a terms page, or a settings panel. onCreate loads user settings from the database, then sets the
 * theme label and three spinners (language, station sort, time format) from Global; changing a
 * spinner updates Global and restarts the app at Welcome. Toggle buttons call the toggle handlers,
 * which write "ON" or "OFF" into Global, and onPause writes the settings back to the database only
 * in settings mode. The theme choice is kept apart, in the "localPreferences" shared preferences.
 */
package com.norlarix.hyderabadtraintimetable;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NavUtils;

import java.io.IOException;
import java.sql.SQLException;

@SuppressWarnings("all")
public class Info extends AppCompatActivity {
    int androidVers;
    Spinner langSpinner, stnSortSpinner, timeFormatSpinner;
    /**
     * Built in the constructor, then opened and closed around each use instead of staying open.
     */
    Database database;
    TextView themeLabel;
    SharedPreferences defaultSettings;

    public Info() {
        database = new Database(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        //Database initialization
        try {
            // createDataBase must run before openDataBase; an IOException is only logged, so the
            // screen still opens.
            database.createDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            database.openDataBase();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Runs before the spinners below read Global.langset, stnsort and timeformatset, so their
        // first selections show whatever this call leaves in those fields.
        database.getUserSettings();
        // Closed at once; onPause reopens it to save.
        database.close();

        // The "theme" key read here is the same one changeTheme writes or removes.
        defaultSettings = getSharedPreferences("localPreferences", MODE_PRIVATE);
        themeLabel = findViewById(R.id.themeLabel);
        String theme = defaultSettings.getString("theme", "");

        // A missing key gives the default "", which shows the system-default label.
        if (theme == null || theme.equals("")) {
            themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeDef)));
        }
        else {
            switch (theme) {
                case "light":
                    themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeLight)));
                    break;
                case "dark":
                    themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeDark)));
                    break;
                default:
                    themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeDef)));
            }
        }

        langSpinner = findViewById(R.id.langSpinner);
        // Selections are set before the listener is attached, and these strings must match the
        // spinner's entries, because the listener stores getSelectedItem text back into
        // Global.langset.
        if (Global.langset.equals("Default"))
            langSpinner.setSelection(0);
        if (Global.langset.equals("English"))
            langSpinner.setSelection(1);
        if (Global.langset.equals("हिंदी"))
            langSpinner.setSelection(2);
        if (Global.langset.equals("తెలుగు"))
            langSpinner.setSelection(3);

        langSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Captured when the listener is created, so it holds the loaded value; when langset
            // matches one of the four entries, the spinner's first onItemSelected call reports
            // that same entry and the comparison keeps it from restarting the screen.
            String langtemp = Global.langset;
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Global.langset = langSpinner.getSelectedItem().toString();
                if (!langtemp.equals(Global.langset)) {
                    // Resets Global.tooltip to 1, its starting value.
                    Global.tooltip = 1;
                    Toast.makeText(getBaseContext(), String.format(getResources().getString(R.string.langmess), Global.langset), Toast.LENGTH_LONG).show();
                    //**Nice method to restart app

                    finish();
                    // finish() leads to onPause, which saves settings while the new Global value
                    // is set; FLAG_ACTIVITY_CLEAR_TOP then brings Welcome forward and drops
                    // activities above it, so screens are rebuilt with the new setting.
                    Intent intent = new Intent(getApplicationContext(), Welcome.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        stnSortSpinner = findViewById(R.id.stnSortSpinner);
        if (Global.stnsort.equals("Sequential"))
            stnSortSpinner.setSelection(0);
        if (Global.stnsort.equals("Alphabetical"))
            stnSortSpinner.setSelection(1);

        stnSortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Same guard as langtemp: only a change away from the loaded sort order restarts.
            String sorttemp = Global.stnsort;
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Global.stnsort = stnSortSpinner.getSelectedItem().toString();
                if (!sorttemp.equals(Global.stnsort)) {
                    Toast.makeText(getBaseContext(), String.format(getResources().getString(R.string.stnsortmess), Global.stnsort), Toast.LENGTH_LONG).show();
                    //**Nice method to restart app

                    finish();
                    Intent intent = new Intent(getApplicationContext(), Welcome.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // When timeformatset is "" no setSelection is made, so the spinner stays at position 0,
        // which maps back to "".
        timeFormatSpinner = findViewById(R.id.timeFormatSpinner);
        if (Global.timeformatset.equals("24"))
            timeFormatSpinner.setSelection(1);
        if (Global.timeformatset.equals("12"))
            timeFormatSpinner.setSelection(2);
        // This spinner compares positions, not text: loaded "12" gives 2, the first callback at 2
        // does nothing, and picking position 1 sets "24" and restarts.
        final int timeformatsppos = timeFormatSpinner.getSelectedItemPosition();

        timeFormatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            String timeformattemp = Global.timeformatset;
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (timeformatsppos != position) {

                    if (position == 0)
                        Global.timeformatset = "";
                    if (position == 1)
                        Global.timeformatset = "24";
                    if (position == 2)
                        Global.timeformatset = "12";

                    Toast.makeText(getBaseContext(), String.format(getResources().getString(R.string.timeformatmess), timeFormatSpinner.getSelectedItem().toString()), Toast.LENGTH_LONG).show();
                    //**Nice method to restart app

                    finish();
                    Intent intent = new Intent(getApplicationContext(), Welcome.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    //Method to setup view according to which item is clicked
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the mode is chosen again from Global.info each time the screen
        // becomes visible; if info matches none of the four values, neither layout's visibility is
        // changed.
        RelativeLayout rlWeb = findViewById(R.id.RLweb);
        RelativeLayout rlSettings = findViewById(R.id.RLsettings);
        WebView webview = findViewById(R.id.webview);
        WebSettings webSettings = webview.getSettings();
        // A plain WebViewClient keeps link navigation inside this WebView rather than passing it
        // to a browser.
        webview.setWebViewClient(new WebViewClient());

        webSettings.setJavaScriptEnabled(true);
        webview.setInitialScale(100);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setBuiltInZoomControls(true);

        // The four checks are separate ifs; at most one matches because Global.info holds a single
        // value.
        if (Global.info.equals("callMap")) {
            setTitle(getResources().getString(R.string.map));
            rlWeb.setVisibility(RelativeLayout.VISIBLE);
            rlSettings.setVisibility(RelativeLayout.GONE);
            webview.loadUrl("file:///android_asset/hydmap.html");
        }

        if (Global.info.equals("liveStatus")) {
            setTitle(getResources().getString(R.string.InfoLive));
            rlWeb.setVisibility(RelativeLayout.VISIBLE);
            rlSettings.setVisibility(RelativeLayout.GONE);
            webview.loadUrl("https://enquiry.indianrail.gov.in/mntes/");

            androidVers = Build.VERSION.SDK_INT;
        }
        if (Global.info.equals("settings")) {
            setTitle(getResources().getString(R.string.InfoSet));
            rlWeb.setVisibility(RelativeLayout.GONE);
            rlSettings.setVisibility(RelativeLayout.VISIBLE);

            ToggleButton tbVibration = findViewById(R.id.toggleVibration);
            ToggleButton tbToast = findViewById(R.id.toggleToast);
            ToggleButton tbSaveSel = findViewById(R.id.toggleSaveSel);
            ToggleButton tbSaveLine = findViewById(R.id.toggleSaveLine);

            // Toggles are set from Global on each start; their click handlers below write the
            // state back.
            if (Global.toggleVibration.equals("ON"))
                tbVibration.setChecked(true);
            else
                tbVibration.setChecked(false);

            if (Global.toggleToast.equals("ON"))
                tbToast.setChecked(true);
            else
                tbToast.setChecked(false);

            if (Global.toggleSaveSel.equals("ON"))
                tbSaveSel.setChecked(true);
            else
                tbSaveSel.setChecked(false);

            if (Global.toggleSaveLine.equals("ON"))
                tbSaveLine.setChecked(true);
            else
                tbSaveLine.setChecked(false);
        }

        if (Global.info.equals("terms")) {
            setTitle("Terms of Usage");
            rlWeb.setVisibility(RelativeLayout.VISIBLE);
            rlSettings.setVisibility(RelativeLayout.GONE);
            webview.loadUrl("https://apps.example/eula");
        }

    }

    /**
     * Called from the layout. Items are ordered light, dark, default, matching indices 0 to 2 in
     * the click switch; each choice stores the preference, updates the label, sets the app-wide
     * night mode and calls recreate() so the new theme applies at once.
     */
    public void changeTheme(View view) {

        AlertDialog.Builder popDialog = new AlertDialog.Builder(this);
        popDialog.setTitle(getResources().getString(R.string.changeTheme));
        CharSequence[] items = {getResources().getString(R.string.themeLight), getResources().getString(R.string.themeDark), getResources().getString(R.string.themeDef)};
        popDialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case 0:
                        defaultSettings.edit().putString("theme", "light").apply();
                        themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeLight)));
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                        recreate();
                        break;
                    case 1:
                        defaultSettings.edit().putString("theme", "dark").apply();
                        themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeDark)));
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                        recreate();
                        break;
                    case 2:
                        // Default removes the key instead of storing a value, which is why
                        // onCreate treats an empty string as default.
                        defaultSettings.edit().remove("theme").apply();
                        themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeDef)));
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                        recreate();
                        break;
                }
            }
        });
        popDialog.show();
    }

    /**
     * Each toggle handler receives the clicked ToggleButton and stores its new checked state as
     * "ON" or "OFF"; nothing reaches the database until onPause.
     */
    public void toggleVibration(View view) {
        if (((ToggleButton) view).isChecked())
            Global.toggleVibration = "ON";
        else
            Global.toggleVibration = "OFF";
    }

    public void toggleToast(View view) {
        if (((ToggleButton) view).isChecked())
            Global.toggleToast = "ON";
        else
            Global.toggleToast = "OFF";
    }

    public void toggleSaveSel (View view) {
        if (((ToggleButton) view).isChecked())
            Global.toggleSaveSel = "ON";
        else
            Global.toggleSaveSel = "OFF";
    }

    public void toggleSaveLine (View view) {
        if (((ToggleButton) view).isChecked())
            Global.toggleSaveLine = "ON";
        else
            Global.toggleSaveLine = "OFF";
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves only in the mode that shows the settings panel; an open failure is only logged.
        if (Global.info.equals("settings")) {
            try {
                database.openDataBase();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            database.saveUserSettings();
            database.close();
        }
    }

    public void onResume() {
        super.onResume();
    }

    //Back button support
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home button goes up to the parent activity in the same task; other items
        // fall through to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
