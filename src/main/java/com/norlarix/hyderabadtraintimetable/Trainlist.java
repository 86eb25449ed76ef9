/*
 * Lists the trains between the Global source and destination stations, then opens Traindetails for
 * a tapped train. onCreate applies the chosen language locale and line colour, builds a temporary
 * timetable table, reads it with getTimeTable, and deletes the table once the list is filled. The
 * first two list rows are not trains, so counts subtract two and taps on positions 0 and 1 do
 * nothing. A tap on a train passes its key, title text and start and end stations to Traindetails
 * through Global fields, not intent extras. The prev and later buttons shift
 * Global.time_in_minutes by four hours with wraparound and restart the activity so the query runs
 * again; onStart then shows the footer built from listcount.
 */
package com.norlarix.hyderabadtraintimetable;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class Trainlist extends AppCompatActivity {
    Vibrator Vib;

    /**
     * Hidden in onStart and shown by the prev and later buttons while the activity restarts.
     */
    ProgressBar pb;


    Database db = new Database(this);
	/**
	 * Holds the count toast text in onCreate and is then overwritten with the footer text in
	 * onStart.
	 */
	private String countmessage="0";
	/**
	 * Number of train rows, that is the list count minus the two leading rows; stays 0 when there
	 * are two rows or fewer.
	 */
	int listcount = 0;

	@SuppressWarnings("ConstantConditions")
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Locale myLocale;

        // Only "hi" and "te" get their own locales; any other value falls back to English. This
        // runs before setContentView so the layout's strings load in that language.
        if (Global.language.equals("hi")) {
            myLocale = new Locale("hi");
        } else if (Global.language.equals("te")) {
            myLocale = new Locale("te");
        } else {
            myLocale = new Locale("en");
        }

        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.activity_trainlist);


        View trainListLayout=findViewById(R.id.trainListLayout);

        ListView listTrains=findViewById(R.id.listTrains);

		if (Global.Sourcevaltxt.equals("temp") || Global.Destinationvaltxt.equals("temp")) {
			finish();
		}

        // Unlike the details screen, layout and list both use the same darker colour for the line.
        if (Global.trainLine.equals("R1")) {
            trainListLayout.setBackgroundColor(getResources().getColor(R.color.r1back));
            listTrains.setBackgroundColor(getResources().getColor(R.color.r1back));
            listTrains.setCacheColorHint(getResources().getColor(R.color.r1back));
        }
        if (Global.trainLine.equals("R2")) {
            trainListLayout.setBackgroundColor(getResources().getColor(R.color.r2back));
            listTrains.setBackgroundColor(getResources().getColor(R.color.r2back));
            listTrains.setCacheColorHint(getResources().getColor(R.color.r2back));
        }
        if (Global.trainLine.equals("R3")) {
            trainListLayout.setBackgroundColor(getResources().getColor(R.color.r3back));
            listTrains.setBackgroundColor(getResources().getColor(R.color.r3back));
            listTrains.setCacheColorHint(getResources().getColor(R.color.r3back));
        }
        if (Global.trainLine.equals("R4")) {
            trainListLayout.setBackgroundColor(getResources().getColor(R.color.r4back));
            listTrains.setBackgroundColor(getResources().getColor(R.color.r4back));
            listTrains.setCacheColorHint(getResources().getColor(R.color.r4back));
        }

        // TLTitle gets the source and then the destination as its two format arguments.
        this.setTitle(String.format(
                getResources().getString(R.string.TLTitle),
                Global.Sourcevaltxt, Global.Destinationvaltxt));

        try {
            db.openDataBase();

        } catch (SQLException e) {

            e.printStackTrace();
        }

        Log.i(getClass().getSimpleName(), "DB Open 1st time");

		// The temporary table must exist before getTimeTable reads it; it is dropped only after
		// the adapter and the count have used the rows.
		db.createTempTimetableTable();
		ArrayList<HashMap<String, String>> fillMaps = db.getTimeTable();
		listTrains.setAdapter(new SpAdapter(Trainlist.this, fillMaps,
                R.layout.trainlistrows, new String[] {"1", "2", "3", "6"}, new int[] {
                R.id.trainkey, R.id.sourcetime, R.id.destinationtime, R.id.startdest }));

        if (Global.updown.equals("blank")) {
            Toast.makeText(getBaseContext(),
                    getResources().getString(R.string.TLNotDir), Toast.LENGTH_SHORT).show();
        }
        // The first two rows of the list are not trains
        if (listTrains.getCount() > 2) {
            // Example: 7 rows give listcount 5, and TLTrainCount is formatted with 5, source and
            // destination; 2 rows or fewer use TLNoTrain instead.
            listcount = listTrains.getCount() - 2;
            countmessage = String.format(
                    getResources().getString(R.string.TLTrainCount),
                    listTrains.getCount() - 2, Global.Sourcevaltxt,
                    Global.Destinationvaltxt);
        } else {
            countmessage = String.format(
                    getResources().getString(R.string.TLNoTrain),
                    Global.Sourcevaltxt, Global.Destinationvaltxt);
        }

        // The count toast appears only when Global.toggleToast is "ON".
        if (Global.toggleToast.equals("ON")) {
            Toast.makeText(getBaseContext(), countmessage,
                    Toast.LENGTH_SHORT).show();
        }
		db.deleteTempTimetableTableCloseDB();

		listTrains.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				HashMap<String, String> map = (HashMap<String, String>) listTrains.getItemAtPosition(position);

				// Positions 0 and 1 are the two non-train rows, so taps on them do nothing.
				if (position > 1) {
					Global.trainkeydd = map.get("1");
					String sourcetime = map.get("2");
					// Key "4" is bound to no row view but is still read from the map for the
					// details title.
					String speed = map.get("4");

					String trainclickmes;
					trainclickmes=String.format(
							getResources().getString(R.string.TDToast),
                            Global.Sourcevaltxt, sourcetime);


					if (Global.toggleToast.equals("ON")) {
						Toast.makeText(getBaseContext(), trainclickmes, Toast.LENGTH_LONG)
								.show();
					}

                    // TDTitle gets speed, train key, source station and source time, in that
                    // order.
                    Global.detmes=String.format(
							getResources().getString(R.string.TDTitle),
							speed, Global.trainkeydd, Global.Sourcevaltxt, sourcetime);

					String startdest = map.get("6");
					// A "6" value such as X-Y splits on the hyphen into start X and destination Y;
					// any parts after the second are ignored.
					String[] tokensVal = startdest.split("-");

					Global.startstat = tokensVal[0];
					Global.deststat = tokensVal[1];

					// No extras are attached; Traindetails works from the Global values set just
					// above.
					Intent detailsIntent = new Intent(getApplicationContext(),
							Traindetails.class);

					startActivity(detailsIntent);

				}
			}
		});

    }


    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs after onCreate and again on each return to the activity, so the footer is
        // rebuilt each time.
        Vib=(Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);
        pb=findViewById(R.id.progressBar);
        pb.setVisibility(View.GONE);




        TextView DV1 = findViewById(R.id.div);

        // Example: listcount 5 formats TLFooterText with 5.
        countmessage = String.format(
                getResources().getString(R.string.TLFooterText), listcount );

        DV1.setText(countmessage);

    }
	

	// Shows the trains of the previous 4 hours by restarting the activity
	public void prevButton (View view)
    {
        // The 1440 wraparound keeps the value between 0 and 1439; example: 120 - 240 = -120, plus
        // 1440 gives 1320.
        Global.time_in_minutes=Global.time_in_minutes-240;
        if (Global.time_in_minutes<0)
        {
            Global.time_in_minutes=Global.time_in_minutes+1440;
        }
        if (Global.toggleVibration.equals("ON")) {
            Vib.vibrate(50);
        }

        this.pb.setVisibility(View.VISIBLE);

        // Restarting with the same intent runs onCreate again, whose query then sees the shifted
        // shared time value.
        Intent thisIntent=getIntent();
        finish();
        startActivity(thisIntent);

    }

    // Shows the trains of the next 4 hours by restarting the activity
    public void laterButton (View view)
    {
        // Example: 1320 + 240 = 1560, which is 1440 or more, so it wraps to 120.
        Global.time_in_minutes=Global.time_in_minutes+240;
        if (Global.time_in_minutes>=1440)
        {
            Global.time_in_minutes=Global.time_in_minutes-1440;
        }
        if (Global.toggleVibration.equals("ON")) {
            Vib.vibrate(50);
        }

        this.pb.setVisibility(View.VISIBLE);

        Intent thisIntent=getIntent();
        finish();
        startActivity(thisIntent);

    }



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:

			// Returns to the parent activity declared for this one in the manifest.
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
