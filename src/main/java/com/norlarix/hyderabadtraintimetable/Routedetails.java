/*
 * Shows the stations of the current route in a list colored by Global.trainLine, and opens a map
 * app at a station's coordinates on long press. onCreate prepares the database and colors the
 * views, then opens the database just long enough to fetch rows from getRouteDetails and bind them
 * with a SimpleAdapter. Each row map is read by keys "1" to "4": time, station, latitude and
 * longitude.
 */
package com.norlarix.hyderabadtraintimetable;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class Routedetails extends AppCompatActivity {

    Database db;
    /**
     * Gives a 100 ms buzz on long press when Global.toggleVibration is "ON".
     */
    Vibrator Vib;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routedetails);

        db = new Database(this);

        Vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        try {
            // Must run before openDataBase below; a failure is only logged.
            db.createDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }

        View routeDetailsLayout = findViewById(R.id.routeDetailsLayout); // To set detail view background based on train line
        ListView listRouteDetails = findViewById(R.id.listRouteDetails);

        //Background colour change
        if (Global.trainLine.equals("R1")) {
            // Each line pairs a darker layout color with a lighter list color; the cache color
            // hint is set to the list background so the scrolling fade is drawn in the same color.
            routeDetailsLayout.setBackgroundColor(getResources().getColor(R.color.r1back));
            listRouteDetails.setBackgroundColor(getResources().getColor(R.color.r1backlight));
            listRouteDetails.setCacheColorHint(getResources().getColor(R.color.r1backlight));
        }
        if (Global.trainLine.equals("R2")) {
            routeDetailsLayout.setBackgroundColor(getResources().getColor(R.color.r2back));
            listRouteDetails.setBackgroundColor(getResources().getColor(R.color.r2backlight));
            listRouteDetails.setCacheColorHint(getResources().getColor(R.color.r2backlight));
        }
        if (Global.trainLine.equals("R3")) {
            routeDetailsLayout.setBackgroundColor(getResources().getColor(R.color.r3back));
            listRouteDetails.setBackgroundColor(getResources().getColor(R.color.r3backlight));
            listRouteDetails.setCacheColorHint(getResources().getColor(R.color.r3backlight));
        }
        if (Global.trainLine.equals("R4")) {
            routeDetailsLayout.setBackgroundColor(getResources().getColor(R.color.r4back));
            listRouteDetails.setBackgroundColor(getResources().getColor(R.color.r4backlight));
            listRouteDetails.setCacheColorHint(getResources().getColor(R.color.r4backlight));
        }

        try {
            db.openDataBase();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Retrieve the stations of the route
        ArrayList<HashMap<String, String>> daydata = db.getRouteDetails();
        // Keys "1" to "4" bind in order to the time, station, stlat and stlon views, so the row
        // layout must contain all four ids.
        SimpleAdapter adapterRouteDetails = new SimpleAdapter(this,
                daydata, R.layout.traindetailrows, new String[]{"1",
                "2", "3", "4"}, new int[]{R.id.time, R.id.station, R.id.stlat, R.id.stlon});

        listRouteDetails.setAdapter(adapterRouteDetails);
        // Closing right after binding works because the adapter holds the list already built in
        // memory.
        db.close();
        listRouteDetails.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long id) {
                String lat, lon;
                HashMap<String, String> map = (HashMap<String, String>) listRouteDetails.getItemAtPosition(position);
                // The row at position 0 never opens a map; only rows after it do.
                if (position > 0) {
                    lat = map.get("3");
                    lon = map.get("4");
                    if (Global.toggleVibration.equals("ON"))
                        Vib.vibrate(100);

                    // The geo URI is built straight from the row's strings, e.g. lat "17.4" and
                    // lon "78.5" give "geo:17.4,78.5".
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("geo:" + lat + "," + lon));
                    // resolveActivity returns null when no installed app handles the URI, so the
                    // press then does nothing instead of throwing.
                    if (intent.resolveActivity(getPackageManager()) != null)
                        startActivity(intent);
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(db!=null)
        db.close();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

}
