/*
 * Shows the stops of one train as a list read from the database by getTrainDetails, with each
 * row's time, station, latitude and longitude. Which train to show is not passed in the intent; it
 * comes from shared Global values, which also supply the R1 to R4 line colours and the header trip
 * text. The database is opened, read and closed within onCreate, so the list lives only on the
 * maps handed to TdAdapter. Long-pressing the header shares the trip text as plain text, and
 * long-pressing a row opens that station's coordinates as a geo URI in a map app.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class Traindetails extends AppCompatActivity {
    /**
     * Fetched in onCreate and used only for the short buzz on a station long press when
     * Global.toggleVibration is "ON".
     */
    Vibrator Vib;

    /**
     * Built with this activity as context when the field is initialised; onCreate opens it, reads
     * once and closes it, and onDestroy closes it again.
     */
    Database db = new Database(this);

    @SuppressWarnings("ConstantConditions")
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_traindetails);

        Vib=(Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);

		// Either Global station value equal to "temp" ends the activity before anything is shown.
		if (Global.Sourcevaltxt.equals("temp") || Global.Destinationvaltxt.equals("temp")) {
			finish();
		}

		View trainDetailsLayout=findViewById(R.id.trainDetailsLayout);
        ListView listTrainsDetails=findViewById(R.id.listTrainsDetails);

        // Each line code gets a darker colour for the whole layout and a lighter one for the list;
        // the cache colour hint matches the list background so scrolling draws the same colour. A
        // code other than R1 to R4 keeps the layout's own colours.
        if (Global.trainLine.equals("R1")) {
            trainDetailsLayout.setBackgroundColor(getResources().getColor(R.color.r1back));
            listTrainsDetails.setBackgroundColor(getResources().getColor(R.color.r1backlight));
            listTrainsDetails.setCacheColorHint(getResources().getColor(R.color.r1backlight));
        }
        if (Global.trainLine.equals("R2")) {
            trainDetailsLayout.setBackgroundColor(getResources().getColor(R.color.r2back));
            listTrainsDetails.setBackgroundColor(getResources().getColor(R.color.r2backlight));
            listTrainsDetails.setCacheColorHint(getResources().getColor(R.color.r2backlight));
        }
        if (Global.trainLine.equals("R3")) {
            trainDetailsLayout.setBackgroundColor(getResources().getColor(R.color.r3back));
            listTrainsDetails.setBackgroundColor(getResources().getColor(R.color.r3backlight));
            listTrainsDetails.setCacheColorHint(getResources().getColor(R.color.r3backlight));
        }
        if (Global.trainLine.equals("R4")) {
            trainDetailsLayout.setBackgroundColor(getResources().getColor(R.color.r4back));
            listTrainsDetails.setBackgroundColor(getResources().getColor(R.color.r4backlight));
            listTrainsDetails.setCacheColorHint(getResources().getColor(R.color.r4backlight));
        }

        try {
            db.openDataBase();
        } catch (SQLException e) {
			e.printStackTrace();
        }
        // The string keys are matched by position to the view ids, so "3" fills stlat and "4"
        // fills stlon, the same keys the row long press reads back.
        ArrayList<HashMap<String, String>> fillMaps = db.getTrainDetails();
		listTrainsDetails.setAdapter(new TdAdapter(Traindetails.this, fillMaps,
                R.layout.traindetailrows, new String[] {"1", "2", "3", "4" }, new int[] {
                R.id.time, R.id.station, R.id.stlat, R.id.stlon }));
        // Closing here is possible because the adapter already holds every row in fillMaps.
        db.close();

        TextView header = findViewById(R.id.headerText);
        header.setText(Global.textctrip);
        // Long press on the header shares the trip text
        header.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, Global.textctrip);
                sendIntent.setType("text/plain");
                Traindetails.this.startActivity(sendIntent);
                // Returning false leaves the long click unconsumed, so the framework may still run
                // its own long-press handling.
                return false;
            }
        });


        // Long press on a station opens its location in a map app
        listTrainsDetails.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()

        {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {

                // The cast expects the adapter's items to be the HashMaps passed in fillMaps.
                HashMap<String, String> map = (HashMap<String, String>) listTrainsDetails
                        .getItemAtPosition(position);

                String stlat = map.get("3");
                String stlon = map.get("4");

                if (Global.toggleVibration.equals("ON")) {
                Vib.vibrate(100);
                }
                // For a row with "3" = 17.38 and "4" = 78.48 the URI becomes geo:17.38,78.48.
                Uri gmmIntentUri = Uri.parse("geo:"+stlat+","+stlon);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // resolveActivity returns null when no installed app handles geo URIs; skipping
                // the launch then avoids ActivityNotFoundException.
                if (mapIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(mapIntent);
                }

                return false;
            } });


    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any menu, so the options menu is empty.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:

			// NavUtils goes to the parent activity declared for this one in the manifest.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (db != null)
            db.close();
    }
}
