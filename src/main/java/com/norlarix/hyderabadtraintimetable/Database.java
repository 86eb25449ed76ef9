/*
 * Keeps a timetable SQLite database that ships as an app asset, and answers station, train, route
 * and saved-setting lookups from it. createDataBase copies the asset into the app's database
 * folder when no readable file is there or when the helper has just reported a version upgrade.
 * openDataBase then opens that file read-write into myDataBase, which the query methods use.
 * Inputs and many results pass through static Global fields, and lists for display are returned as
 * string maps keyed "1" to "6". A timetable lookup needs openDataBase, then
 * createTempTimetableTable, then getTimeTable; closing myDataBase drops the temporary tables.
 */
package com.norlarix.hyderabadtraintimetable;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Uses SQLiteOpenHelper only to create the file and to detect a version change; queries run on the
 * separate connection opened by openDataBase.
 */
public class Database extends SQLiteOpenHelper {

    /**
     * The directory value set here is not used: each method that needs the path first reassigns
     * this to the full file path from getDatabasePath.
     */
    private static String  DB_PATH = "/data/data/com.norlarix.hyderabadtraintimetable/databases/";
    /**
     * Serves as both the asset name and the on-device file name, so the bundled asset must carry
     * this exact name.
     */
    private static String  DB_NAME = "hyderabadtt5.db";
    /**
     * Raising this number makes the next getWritableDatabase call run onUpgrade, after which
     * createDataBase copies a fresh asset over the file.
     */
    private static int DB_VERSION = 1;
    /**
     * Null until openDataBase runs; every query method dereferences it without a check.
     */
    private SQLiteDatabase myDataBase;
    /**
     * Set by onUpgrade during getWritableDatabase, then read and cleared by createDataBase in the
     * same call.
     */
    private boolean upgradePending = false;
    /**
     * Supplies the asset manager, the database path and the string resources for the timetable
     * labels.
     */
    private final Context myContext;
    /**
     * Table names are joined directly into the SQL text, so each must match the asset's schema
     * exactly.
     */
    private static String DB_TABLE_TIMETABLE = "timetable";
    private static String DB_TABLE_TRAINS = "trains";
    private static String DB_TABLE_STATIONS = "stations";

    /**
     * Static train details filled per train in getTimeTable; they keep their last values between
     * trains and calls, and are shared by all instances.
     */
    private static String speed  = "null",cars ="null",mon ="null" ,tue ="null" ,wed ="null",thu ="null" ,fri ="null" ,sat ="null" ,sun ="null";
    /**
     * Holds "startst-destst" for the current train, for example "X" and "Y" give "X-Y".
     */
    private static String startdest="";



    /**
     * Query text is rebuilt into these static fields on each use; only the latest text is kept.
     */
    private static String sqlitess="",sqliteds="",seltrain="",destinationtimetablequery="";
    /**
     * Route positions of the source (sr) and destination (dr) station on the four routes; a 0 on
     * either side skips that route in the direction test.
     */
    private static int sr1,sr2,sr3,sr4,dr1,dr2,dr3,dr4;
    /**
     * Column read for a station's English name; namehi and namete are read by literal name
     * elsewhere.
     */
    private static String DB_COLUMN_STATION_NAME = "name";
    /**
     * Used by getTrainDetails when a station code is not found; after a found code they keep that
     * name for later calls.
     */
    private static String stname="Starts",dename="Ends";

    /**
     * Passes DB_VERSION so the helper can compare it with the version stored in the file when
     * getWritableDatabase runs.
     */
    public Database(Context context)
    {
        super(context, DB_NAME, null, DB_VERSION);
        this.myContext = context;
    }


    /**
     * Creates a empty database on the system and rewrites it with your own database.
     * */
    public void createDataBase() throws IOException{

        // Decides between keeping the existing file and copying the asset: a missing or unreadable
        // file, or a pending upgrade, both lead to the copy.
        Log.i(getClass().getSimpleName(), "Check if DB already exists" );
        boolean dbExist = checkDataBase();
        if (dbExist)
        {
            Log.i(getClass().getSimpleName(),"DB Already exists" );
            Log.i(getClass().getSimpleName(),"Get Writable Database called to check if DBVERSION has increased and if DB needs copying" );
            // If DB_VERSION is higher than the version stored in the file, this call runs
            // onUpgrade, and the asset is copied again once the helper has closed the file.
            this.getWritableDatabase();
            // An upgrade takes the copy below, which closes the helper before writing the file.
            dbExist = !upgradePending;
            // Cleared here so a later createDataBase call copies again only after a new upgrade.
            upgradePending = false;

        }
        // Reached on first run, on an unreadable file, and after an upgrade.
        if (!dbExist)
        {
            //By calling this method and empty database will be created into the default system path
            //of your application so we are gonna be able to overwrite that database with our database.
            Log.i(getClass().getSimpleName(),"DB Does not Exist, to be created" );
            Log.i(getClass().getSimpleName(),"Get Writable Database being called to create empty DB file" );
            this.getWritableDatabase();
            // Closes both the helper's connection and myDataBase so no open handle refers to the
            // file while it is overwritten.
            this.close();

            try {
                Log.i(getClass().getSimpleName(),"Copy Database being called from createDB" );
                copyDataBase();

            } catch (IOException e)
            {
                // The IOException becomes an Error, which a caller's catch of IOException or
                // Exception does not catch.
                throw new Error("Error copying database");
            }
        }
    }


    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase()
    {
        SQLiteDatabase checkDB = null;
        // Resolves the full file path, which the open below needs.
        DB_PATH = myContext.getDatabasePath(DB_NAME).getPath();

        Log.i(getClass().getSimpleName(),"checkDataBase - Checking DB existence at " + DB_PATH);
        try
        {
            // OPEN_READONLY without a create flag does not create the file, so a missing file
            // throws SQLiteException and leaves checkDB null.
            checkDB = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READONLY);

        }
        catch(SQLiteException e)
        {
            //database does't exist yet.
        }

        if(checkDB != null){

            checkDB.close();

        }

        // True only when the file could be opened; the test handle is already closed here.
        return checkDB != null;

    }


    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring bytestream.
     * */
    private void copyDataBase() throws IOException
    {
        Log.i(getClass().getSimpleName(),"Inside copyDatabase"  );
        //Open your local db as the input stream
        InputStream myInput = myContext.getAssets().open(DB_NAME);

        // Path to the just created empty db
        DB_PATH = myContext.getDatabasePath(DB_NAME).getPath();

        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(DB_PATH);
        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        // Copies in 1024-byte chunks; for example a 2500-byte asset is written as 1024, 1024 and
        // 452 bytes.
        int length;
        // read returns -1 at the end of the asset, which ends the loop; each write uses the count
        // actually read, so the last chunk is not padded.
        while ((length = myInput.read(buffer))>0){
            myOutput.write(buffer, 0, length);
        }
        //Close the streams
        myOutput.flush();
        // new FileOutputStream truncates an existing file, so the copy replaces the old content,
        // including any userparams rows.
        myOutput.close();
        myInput.close();
        Log.i(getClass().getSimpleName(),"Copy Database completed"  );
        Log.i(getClass().getSimpleName(),"DB copied at " + DB_PATH );

    }

    /**
     * Must follow createDataBase so the file holds the asset's tables; opened read-write because
     * userparams is created and written here and temporary tables are added.
     */
    public void openDataBase() throws SQLException {
        Log.i(getClass().getSimpleName(),"Inside openDatabse DB being opened"  );
        //Open the database
        DB_PATH = myContext.getDatabasePath(DB_NAME).getPath();
        myDataBase = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        Log.i(getClass().getSimpleName(),"DB opened at " + DB_PATH  );
    }

    /**
     * Closes the query connection first and then the helper's own connection, so both handles on
     * the file are released.
     */
    @Override
    public synchronized void close() {
        Log.i(getClass().getSimpleName(),"Inside close, DB being closed"  );
        // Null when openDataBase never ran, in which case only the helper's connection is closed.
        if(myDataBase != null)
            myDataBase.close();
        super.close();
        Log.i(getClass().getSimpleName(),"Database Closed"  );
    }

    /**
     * Left empty because the schema and data come from the copied asset, not from statements run
     * here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * The upgrade replaces the whole file with the asset copy and runs no migration. Everything in
     * userparams, including saved stations and settings, is lost. The file is open here inside the
     * helper's transaction, so createDataBase does the copy after closing it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.i(getClass().getSimpleName(),"Inside OnUpgrade"  );
        Log.i(Database.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion);
        // Only raises the flag; the actual replacement happens in createDataBase after the helper
        // returns.
        upgradePending = true;
    }

    /**
     * Returns the display names of live stations on the current route and appends one map per
     * station (name, coordinates, x/y) to Global.stnlist, in the same order as the array.
     */
    public String[] getAllStations() {

        // Global.route names a column of the stations table; a station is listed only when that
        // column is non-empty and live is 'Y'.
        Cursor cursor = myDataBase.rawQuery("SELECT * FROM " + DB_TABLE_STATIONS + " WHERE " + Global.route + " <> '' AND live = 'Y' ORDER BY name",null);
        // The language picks the sort column; the previous cursor is closed before each
        // replacement query.
        if (Global.language.equals("hi")) {
            cursor.close();
            cursor = myDataBase.rawQuery("SELECT * FROM " + DB_TABLE_STATIONS + " WHERE " + Global.route + " <> ''  AND live = 'Y' ORDER BY namehi",null);
        }

        if (Global.language.equals("te")) {
            cursor.close();
            cursor = myDataBase.rawQuery("SELECT * FROM " + DB_TABLE_STATIONS + " WHERE " + Global.route + " <> '' AND live = 'Y' ORDER BY namete",null);
        }

        // Checked last, so "Sequential" overrides the language sort and runs the query with no
        // ORDER BY.
        if (Global.stnsort.equals("Sequential")) {
            cursor.close();
            cursor = myDataBase.rawQuery("SELECT * FROM " + DB_TABLE_STATIONS + " WHERE " + Global.route + " <> '' AND live = 'Y' ",null);
        }


        // With no matching rows, an empty array is returned and Global.stnlist is left as it was.
        if( cursor.getCount() > 0)
        {
            String[] stations = new String[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                // The English name is read first and then replaced by the Hindi or Telugu name
                // when that language is set.
                stations[i] = cursor.getString(cursor.getColumnIndex(DB_COLUMN_STATION_NAME));

                if (Global.language.equals("hi")) {
                    stations[i] = cursor.getString(cursor.getColumnIndex("namehi"));
                }
                if (Global.language.equals("te")) {
                    stations[i] = cursor.getString(cursor.getColumnIndex("namete"));
                }

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("name", stations[i]);
                map.put("lat", cursor.getString(cursor.getColumnIndex("latitude")));
                map.put("lon", cursor.getString(cursor.getColumnIndex("longitude")));
                map.put("xcoord", cursor.getString(cursor.getColumnIndex("x")));
                map.put("ycoord", cursor.getString(cursor.getColumnIndex("y")));

                // The map holds the same localized name as stations[i], so list position and array
                // index refer to the same station.
                Global.stnlist.add(map);

                i++;
            }
            if (cursor != null) {
                cursor.close();
            }
            return stations;
        }
        else {
            if (cursor != null) {
                cursor.close();
            }
            return new String[]{};
        }
    }

    /**
     * Resolves source and destination stations to codes, route positions and coordinates, sets the
     * travel direction, and fills the sourcetimetable and destinationtimetable temporary tables
     * for getTimeTable.
     */
    public void createTempTimetableTable() {

        try {
            // Matches the entered name against all three language columns, so a name saved in any
            // language resolves; LIMIT 1 takes the first match.
            String selstkey = "SELECT * FROM " + DB_TABLE_STATIONS + " WHERE name = ? OR namehi = ? OR " +
                    "namete = ? LIMIT 1";
            String sourceName = String.valueOf(Global.Sourcevaltxt);
            Cursor curkey = myDataBase.rawQuery(selstkey, new String[]{sourceName, sourceName, sourceName});

            // When no station matches, Global.Sourcevalcode and sr1 to sr4 keep whatever values
            // they held before, since they are static.
            if (curkey != null) {
                if (curkey.moveToFirst()) {
                    Global.Sourcevalcode = curkey.getString(curkey.getColumnIndex("code"));
                    sr1 = curkey.getInt(curkey.getColumnIndex("r1"));
                    sr2 = curkey.getInt(curkey.getColumnIndex("r2"));
                    sr3 = curkey.getInt(curkey.getColumnIndex("r3"));
                    sr4 = curkey.getInt(curkey.getColumnIndex("r4"));
                    Global.slat = curkey.getString(curkey.getColumnIndex("latitude"));
                    Global.slon = curkey.getString(curkey.getColumnIndex("longitude"));
                    Global.sx = curkey.getString(curkey.getColumnIndex("x"));
                    Global.sy = curkey.getString(curkey.getColumnIndex("y"));
                }
                curkey.close();
            }

            String selstkeyds = "SELECT * FROM " + DB_TABLE_STATIONS + " WHERE name = ? OR namehi = ? OR " +
                    "namete = ? LIMIT 1";
            String destinationName = String.valueOf(Global.Destinationvaltxt);
            Cursor cursdkeyd = myDataBase.rawQuery(selstkeyds, new String[]{destinationName, destinationName, destinationName});

            if (cursdkeyd != null) {
                if (cursdkeyd.moveToFirst()) {
                    Global.Destinationvalcode = cursdkeyd.getString(cursdkeyd.getColumnIndex("code"));
                    dr1 = cursdkeyd.getInt(cursdkeyd.getColumnIndex("r1"));
                    dr2 = cursdkeyd.getInt(cursdkeyd.getColumnIndex("r2"));
                    dr3 = cursdkeyd.getInt(cursdkeyd.getColumnIndex("r3"));
                    dr4 = cursdkeyd.getInt(cursdkeyd.getColumnIndex("r4"));
                    Global.dlat = cursdkeyd.getString(cursdkeyd.getColumnIndex("latitude"));
                    Global.dlon = cursdkeyd.getString(cursdkeyd.getColumnIndex("longitude"));
                    Global.dx = cursdkeyd.getString(cursdkeyd.getColumnIndex("x"));
                    Global.dy = cursdkeyd.getString(cursdkeyd.getColumnIndex("y"));
                }
                cursdkeyd.close();
            }


            // Stays "blank" when the two stations share no route with non-zero positions on both
            // sides.
            Global.updown = "blank";

            // A higher source position means "U", otherwise "D"; for example sr1 5 and dr1 3 give
            // "U".
            if (sr1 != 0 && dr1 != 0)
            {
                if (sr1 > dr1) {
                    Global.updown = "U";
                }
                else {
                    Global.updown = "D";
                }
            }

            if (sr2 != 0 && dr2 != 0)
            {
                if (sr2 > dr2) {
                    Global.updown = "U";
                }
                else {
                    Global.updown = "D";
                }
            }

            if (sr3 != 0 && dr3 != 0)
            {
                if (sr3 > dr3) {
                    Global.updown = "U";
                }
                else {
                    Global.updown = "D";
                }
            }

            // The routes are tested in order and each match overwrites the last, so the
            // highest-numbered shared route decides; sr1 5, dr1 3 with sr4 2, dr4 7 ends as "D".
            if (sr4 != 0 && dr4 != 0)
            {
                if (sr4 > dr4) {
                    Global.updown = "U";
                }
                else {
                    Global.updown = "D";
                }
            }


            // 240 Minutes 4 hour window
            Global.time_in_minutes_max = Global.time_in_minutes + 240;


            //insert values into ss
            myDataBase.execSQL("CREATE TEMPORARY TABLE sourcetimetable (_id INTEGER,trainkey TEXT,stkey TEXT,time TEXT,timemin INTEGER)");
            // The minute bounds are joined into the text as integers and only the station code is
            // bound; timemin is cast so comparisons and sorting are numeric.
            sqlitess = "INSERT INTO sourcetimetable SELECT _id, trainkey, stkey, time, timemin FROM " + DB_TABLE_TIMETABLE + " WHERE stkey = " +
                    "?" +  " AND CAST(timemin AS INTEGER) >= " + Global.time_in_minutes + " AND CAST(timemin AS INTEGER) < " + Global.time_in_minutes_max + " ORDER BY CAST(timemin AS INTEGER)";

            // For example time_in_minutes 600 gives a max of 840, keeping source departures from
            // 600 up to 839.
            myDataBase.execSQL(sqlitess, new Object[]{String.valueOf(Global.Sourcevalcode)});

            // Worked example of the wrap past midnight: time_in_minutes 1380 gives a max of 1620,
            // so the first insert keeps source rows from 1380 up to the end of the day; the max
            // then becomes 1620 - 1440 = 180 and this second insert adds rows below 180 from the
            // start of the day. These early rows are appended after the late ones, so the table
            // keeps the evening trains first.
            if (Global.time_in_minutes_max > 1439) {
                Global.time_in_minutes_max = Global.time_in_minutes_max - 1440;
                //insert values into ss
                sqlitess = "INSERT INTO sourcetimetable SELECT _id, trainkey, stkey, time, timemin FROM " + DB_TABLE_TIMETABLE + " WHERE stkey = " +
                        "?" + " AND CAST(timemin AS INTEGER) < " + Global.time_in_minutes_max + " ORDER BY CAST(timemin AS INTEGER)";

                myDataBase.execSQL(sqlitess, new Object[]{String.valueOf(Global.Sourcevalcode)});
            }

            Log.i(getClass().getSimpleName(), "Source selection executed");


            // The destination keeps every time at its station; filtering against the source time
            // happens later in getTimeTable.
            myDataBase.execSQL("CREATE TEMPORARY TABLE destinationtimetable (_id INTEGER,trainkey TEXT,stkey TEXT,time TEXT,timemin INTEGER)");
            sqliteds = "INSERT INTO destinationtimetable SELECT _id, trainkey, stkey, time, timemin FROM " + DB_TABLE_TIMETABLE + " WHERE stkey = " +
                    "?";
            // Both tables exist only on this connection and are dropped when myDataBase is closed.
            myDataBase.execSQL(sqliteds, new Object[]{String.valueOf(Global.Destinationvalcode)});
            Log.i(getClass().getSimpleName(), "DEstination selection executed");
        } catch (SQLiteException se) {
            // Any SQLite failure above is only logged; tables and Global values set before the
            // failure stay as they are.
            Log.e(getClass().getSimpleName(), "Failed in SQLite Queries");
        }
    }


    /**
     * Builds the timetable list: a title row, a label row, then one row per matching stop pair in
     * the order sourcetimetable returns rows.
     */
    public ArrayList<HashMap<String, String>> getTimeTable() {


        ArrayList<HashMap<String, String>> TimetableList = new ArrayList<HashMap<String, String>>();


        HashMap<String, String> map = new HashMap<String, String>();

        // Title row: the line in key "1", source in "2", destination in "3", the other keys blank.
        map.put("1", Global.trainLine);
        map.put("2", Global.Sourcevaltxt);
        map.put("3", Global.Destinationvaltxt);
        map.put("4", "");
        map.put("5", "");
        map.put("6", "");
        TimetableList.add(map);

        map = new HashMap<String, String>();

        // Column labels come from string resources so they follow the app's locale.
        map.put("1", myContext.getResources().getString(R.string.TLTrain));
        map.put("2", myContext.getResources().getString(R.string.TLDeparts));
        map.put("3", myContext.getResources().getString(R.string.TLArrives));
        map.put("4","");
        map.put("5", myContext.getResources().getString(R.string.TLCars));
        map.put("6", "");
        TimetableList.add(map);

        // No ORDER BY here; the rows come straight from sourcetimetable as it was filled.
        Cursor curs = myDataBase.rawQuery("SELECT * FROM sourcetimetable ", null);

                if (curs != null) {
            if (curs.moveToFirst()) {
                Log.i(getClass().getSimpleName(), "First Source record called");
                do {
                    // trainkey joins the source row to its train record and to the destination
                    // rows of the same train.
                    String trainkey = curs.getString(curs.getColumnIndex("trainkey"));
                    int srctimemin = curs.getInt(curs.getColumnIndex("timemin"));



                    // trainkey is compared as text so the stored value matches the bound string.
                    seltrain = "SELECT * FROM " + DB_TABLE_TRAINS + " WHERE CAST (trainkey AS TEXT) = ? LIMIT 1";
                    Cursor curstr = myDataBase.rawQuery(seltrain, new String[]{String.valueOf(trainkey)});
                    // If the train is not found, cars, speed, the day flags and startdest keep the
                    // previous train's values.
                    if (curstr.moveToFirst()) {
                        cars = curstr.getString(curstr.getColumnIndex("cars"));
                        speed = curstr.getString(curstr.getColumnIndex("speed"));
                        mon = curstr.getString(curstr.getColumnIndex("mon"));
                        tue = curstr.getString(curstr.getColumnIndex("tue"));
                        wed = curstr.getString(curstr.getColumnIndex("wed"));
                        thu = curstr.getString(curstr.getColumnIndex("thu"));
                        fri = curstr.getString(curstr.getColumnIndex("fri"));
                        sat = curstr.getString(curstr.getColumnIndex("sat"));
                        sun = curstr.getString(curstr.getColumnIndex("sun"));

                        // Combines the train's start and end stations, for example "X" and "Y"
                        // give "X-Y".
                        startdest = curstr.getString(curstr.getColumnIndex("startst"));
                        startdest = startdest + "-" + curstr.getString(curstr.getColumnIndex("destst"));


                    }
                    if (curstr != null) {
                        curstr.close();
                    }


                    // Only destination rows of the same train are read, so each kept row is one
                    // train that stops at both stations.
                    destinationtimetablequery = "SELECT * FROM destinationtimetable WHERE trainkey = ?";
                    Cursor curdest = myDataBase.rawQuery(destinationtimetablequery, new String[]{String.valueOf(trainkey)});
                    if (curdest != null) {
                        if (curdest.moveToFirst()) {
                            do {
                                // Worked numbers: source 1430 and destination 10 give (10 - 1430 +
                                // 1440) % 1440 = 20, kept; source 1430 and destination 1400 give
                                // 1410, dropped.
                                int dsttimemin = curdest.getInt(curdest.getColumnIndex("timemin"));
                                // Only destination stops at or after the source time are kept,
                                // which drops stops passed before the source. The difference is
                                // taken round the clock, so a stop reached after midnight counts
                                // as later than a source stop shortly before it.
                                if ((dsttimemin - srctimemin + 1440) % 1440 < 720) {
                                    //Load ttable item
                                    String srctime = curs.getString(curs.getColumnIndex("time"));
                                    String dsttime = curdest.getString(curdest.getColumnIndex("time"));

                                    // Any setting other than exactly "24" gives 12-hour times.
                                    if (!Global.timeformat.equals("24")) {
                                        srctime = time24to12(srctime);
                                        dsttime = time24to12(dsttime);
                                    }

                                    // Replaces each ASCII digit with its Devanagari digit one
                                    // character at a time; cars is changed in place, and later
                                    // passes for the same train leave it as is because no ASCII
                                    // digits remain.
                                    if (Global.language.equals("hi")) {
                                        srctime = srctime.replace('1', '१');
                                        srctime = srctime.replace('2', '२');
                                        srctime = srctime.replace('3', '३');
                                        srctime = srctime.replace('4', '४');
                                        srctime = srctime.replace('5', '५');
                                        srctime = srctime.replace('6', '६');
                                        srctime = srctime.replace('7', '७');
                                        srctime = srctime.replace('8', '८');
                                        srctime = srctime.replace('9', '९');
                                        srctime = srctime.replace('0', '०');

                                        dsttime = dsttime.replace('1', '१');
                                        dsttime = dsttime.replace('2', '२');
                                        dsttime = dsttime.replace('3', '३');
                                        dsttime = dsttime.replace('4', '४');
                                        dsttime = dsttime.replace('5', '५');
                                        dsttime = dsttime.replace('6', '६');
                                        dsttime = dsttime.replace('7', '७');
                                        dsttime = dsttime.replace('8', '८');
                                        dsttime = dsttime.replace('9', '९');
                                        dsttime = dsttime.replace('0', '०');

                                        cars = cars.replace('1', '१');
                                        cars = cars.replace('2', '२');
                                        cars = cars.replace('3', '३');
                                        cars = cars.replace('4', '४');
                                        cars = cars.replace('5', '५');
                                        cars = cars.replace('6', '६');
                                        cars = cars.replace('7', '७');
                                        cars = cars.replace('8', '८');
                                        cars = cars.replace('9', '९');
                                        cars = cars.replace('0', '०');

                                    }

                                    // Same digit mapping as for Hindi, with Telugu digits.
                                    if (Global.language.equals("te")) {
                                        srctime = srctime.replace('1', '౧');
                                        srctime = srctime.replace('2', '౨');
                                        srctime = srctime.replace('3', '౩');
                                        srctime = srctime.replace('4', '౪');
                                        srctime = srctime.replace('5', '౫');
                                        srctime = srctime.replace('6', '౬');
                                        srctime = srctime.replace('7', '౭');
                                        srctime = srctime.replace('8', '౮');
                                        srctime = srctime.replace('9', '౯');
                                        srctime = srctime.replace('0', '౦');

                                        dsttime = dsttime.replace('1', '౧');
                                        dsttime = dsttime.replace('2', '౨');
                                        dsttime = dsttime.replace('3', '౩');
                                        dsttime = dsttime.replace('4', '౪');
                                        dsttime = dsttime.replace('5', '౫');
                                        dsttime = dsttime.replace('6', '౬');
                                        dsttime = dsttime.replace('7', '౭');
                                        dsttime = dsttime.replace('8', '౮');
                                        dsttime = dsttime.replace('9', '౯');
                                        dsttime = dsttime.replace('0', '౦');

                                        cars = cars.replace('1', '౧');
                                        cars = cars.replace('2', '౨');
                                        cars = cars.replace('3', '౩');
                                        cars = cars.replace('4', '౪');
                                        cars = cars.replace('5', '౫');
                                        cars = cars.replace('6', '౬');
                                        cars = cars.replace('7', '౭');
                                        cars = cars.replace('8', '౮');
                                        cars = cars.replace('9', '౯');
                                        cars = cars.replace('0', '౦');

                                    }



                                    // Only the exact values "Slow" and "Fast" are translated; any
                                    // other speed text is shown as stored.
                                    if (Global.language.equals("hi")) {
                                        if (speed.equals("Slow")) {
                                            speed = "धीमी";
                                        }
                                        if (speed.equals("Fast")) {
                                            speed = "तेज़";
                                        }
                                    }

                                    if (Global.language.equals("te")) {
                                        if (speed.equals("Slow")) {
                                            speed = "నెమ్మదిగా";
                                        }
                                        if (speed.equals("Fast")) {
                                            speed = "ఫాస్ట్";
                                        }
                                    }
                                    // Row keys: "1" train, "2" departure, "3" arrival, "4" speed,
                                    // "5" cars, "6" start-end stations.
                                    HashMap<String, String> map1 = new HashMap<String, String>();

                                    map1.put("1", trainkey);
                                    map1.put("2", srctime);
                                    map1.put("3", dsttime);
                                    map1.put("4", speed);
                                    map1.put("5", cars);
                                    map1.put("6", startdest);

                                    // Global.dayofweek holds one day name, so at most one of these
                                    // seven checks can add the row; a train runs on a day when
                                    // that day's column is "X".
                                    if (Global.dayofweek.equals("Monday") && mon.equals("X")) {
                                        TimetableList.add(map1);
                                    }

                                    if (Global.dayofweek.equals("Tuesday") && tue.equals("X")) {
                                        TimetableList.add(map1);
                                    }

                                    if (Global.dayofweek.equals("Wednesday") && wed.equals("X")) {
                                        TimetableList.add(map1);
                                    }

                                    if (Global.dayofweek.equals("Thursday") && thu.equals("X")) {
                                        TimetableList.add(map1);
                                    }

                                    if (Global.dayofweek.equals("Friday") && fri.equals("X")) {
                                        TimetableList.add(map1);
                                    }

                                    if (Global.dayofweek.equals("Saturday") && sat.equals("X")) {
                                        TimetableList.add(map1);
                                    }

                                    if (Global.dayofweek.equals("Sunday") && sun.equals("X")) {
                                        TimetableList.add(map1);
                                    }
                                }

                            } while (curdest.moveToNext());
                        }
                        curdest.close();
                    }
                } while (curs.moveToNext());

            } else {
            Log.i(getClass().getSimpleName(), "No First Source record");
            }
                    curs.close();
        }

        // Always holds the two header rows, even when no source rows or no matches were found.
        return TimetableList;
    }


    /**
     * Lists every stop of train Global.trainkeydd with time, localized name and coordinates, and
     * sets Global.textctrip to the trip's start and end names.
     */
    public ArrayList<HashMap<String, String>> getTrainDetails() {


        ArrayList<HashMap<String, String>> TrainDetailsList = new ArrayList<HashMap<String, String>>();


        // Looks up by station code, unlike the name lookups in createTempTimetableTable.
        String stkey = "SELECT * FROM " + DB_TABLE_STATIONS + " WHERE CODE = ?";
        Cursor cursck = myDataBase.rawQuery(stkey, new String[]{String.valueOf(Global.startstat)});
        if (cursck != null) {
            if (cursck.moveToFirst()) {
                stname = cursck.getString(cursck.getColumnIndex("name"));


                if (Global.language.equals("hi")) {
                    stname = cursck.getString(cursck.getColumnIndex("namehi"));
                }

                if (Global.language.equals("te")) {
                    stname = cursck.getString(cursck.getColumnIndex("namete"));
                }


            }
            cursck.close();
        }


        // Reuses the same query text with the destination code.
        cursck = myDataBase.rawQuery(stkey, new String[]{String.valueOf(Global.deststat)});
        if (cursck != null) {
            if (cursck.moveToFirst()) {
                dename = cursck.getString(cursck.getColumnIndex("name"));


                if (Global.language.equals("hi")) {
                    dename = cursck.getString(cursck.getColumnIndex("namehi"));
                }

                if (Global.language.equals("te")) {
                    dename = cursck.getString(cursck.getColumnIndex("namete"));
                }


            }
            cursck.close();
        }


        // For example start "X", end "Y" and detmes "Z" give "X => Y Z".
        Global.textctrip = stname + " => " + dename + " " + Global.detmes;


        //create a join cursor of timetable and stations that has train sourcedest and dest reach time.
        String traindetailquery = "SELECT " + DB_TABLE_TIMETABLE + ".time, " + DB_TABLE_STATIONS + ".name, " + DB_TABLE_STATIONS + ".namehi, " + DB_TABLE_STATIONS + ".namete, " + DB_TABLE_STATIONS + ".latitude, " + DB_TABLE_STATIONS + ".longitude FROM  " + DB_TABLE_TIMETABLE + ", " + DB_TABLE_STATIONS + " WHERE " + DB_TABLE_TIMETABLE + ".trainkey = ? AND " + DB_TABLE_TIMETABLE + ".stkey = " + DB_TABLE_STATIONS + ".code";
        // Joins timetable rows of the train with their stations by code; the query has no ORDER
        // BY.
        Cursor cursor = myDataBase.rawQuery(traindetailquery, new String[]{String.valueOf(Global.trainkeydd)});

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {


                    String time = cursor.getString(cursor.getColumnIndex("time"));

                    String name = cursor.getString(cursor.getColumnIndex("name"));


                    if (Global.language.equals("hi")) {
                        name = cursor.getString(cursor.getColumnIndex("namehi"));
                    }

                    if (Global.language.equals("te")) {
                        name = cursor.getString(cursor.getColumnIndex("namete"));
                    }


                    String lat = cursor.getString(cursor.getColumnIndex("latitude"));
                    String lon = cursor.getString(cursor.getColumnIndex("longitude"));


                    // Converted to 12-hour first, so the am/pm letters are left alone by the digit
                    // replacement below.
                    if (!Global.timeformat.equals("24")) {
                        time = time24to12(time);
                    }

                    if (Global.language.equals("hi")) {
                        time = time.replace('1', '१');
                        time = time.replace('2', '२');
                        time = time.replace('3', '३');
                        time = time.replace('4', '४');
                        time = time.replace('5', '५');
                        time = time.replace('6', '६');
                        time = time.replace('7', '७');
                        time = time.replace('8', '८');
                        time = time.replace('9', '९');
                        time = time.replace('0', '०');

                    }

                    if (Global.language.equals("te")) {
                        time = time.replace('1', '౧');
                        time = time.replace('2', '౨');
                        time = time.replace('3', '౩');
                        time = time.replace('4', '౪');
                        time = time.replace('5', '౫');
                        time = time.replace('6', '౬');
                        time = time.replace('7', '౭');
                        time = time.replace('8', '౮');
                        time = time.replace('9', '౯');
                        time = time.replace('0', '౦');

                    }


                    // Row keys: "1" time, "2" name, "3" latitude, "4" longitude.
                    HashMap<String, String> map = new HashMap<String, String>();

                    map.put("1", time);
                    map.put("2", name);
                    map.put("3", lat);
                    map.put("4", lon);

                    TrainDetailsList.add(map);


                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return TrainDetailsList;
    }



    /**
     * Ranks stations on the current route by distance to the last known position and stores the
     * closest name in Global.nearbystation.
     */
    public void searchStationNearby() {

        // Columns have no declared type, so each keeps the type of the value bound into it.
        myDataBase.execSQL("CREATE TEMPORARY TABLE nearstation (name,diffsum)");

        // Unlike getAllStations, stations with live not 'Y' are included here.
        String selstnearby = "SELECT * FROM " + DB_TABLE_STATIONS + " WHERE " + Global.route + " <> ''" ;
        Cursor cursor = myDataBase.rawQuery(selstnearby, null);


        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {

                    double latstn = cursor.getDouble(cursor.getColumnIndex("latitude"));
                    double lonstn = cursor.getDouble(cursor.getColumnIndex("longitude"));
                    String nearstname = cursor.getString(cursor.getColumnIndex("name"));  //Stores the station name

                    if (Global.language.equals("hi")) {
                        nearstname = cursor.getString(cursor.getColumnIndex("namehi"));
                    }
                    if (Global.language.equals("te")) {
                        nearstname = cursor.getString(cursor.getColumnIndex("namete"));
                    }


                    // The distance is |dlat| + |dlon| in degrees; for example a station at (17.40,
                    // 78.50) and a position at (17.38, 78.47) give 0.02 + 0.03 = 0.05.
                    double difflat = latstn - Global.lastKnownLat;
                    difflat = Math.abs(difflat);

                    double difflon = lonstn - Global.lastKnownLon;
                    difflon = Math.abs(difflon);

                    double diffsum=difflat+difflon;

                    // diffsum is bound as a number so that ORDER BY sorts numerically
                    String setquery = "INSERT into nearstation(name,diffsum) VALUES(?,?)";


                    myDataBase.execSQL(setquery, new Object[]{String.valueOf(nearstname), diffsum});



                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // The smallest sum comes first; equal sums have no defined order between them.
        Cursor curstnby = myDataBase.rawQuery("SELECT * FROM nearstation ORDER by diffsum",null);

        // With no stations on the route, Global.nearbystation keeps its previous value.
        if (curstnby.moveToFirst()){

            Global.nearbystation = curstnby.getString(curstnby.getColumnIndex("name"));

        }

        if(curstnby != null)
            curstnby.close();



    }


    /**
     * Lists every station on the current route in route order, with localized name and
     * coordinates, after a title row.
     */
    public ArrayList<HashMap<String, String>> getRouteDetails() {

        ArrayList<HashMap<String, String>> RouteList = new ArrayList<>();

        HashMap<String, String> map = new HashMap<>();


        // The route column is cast to INTEGER so, for example, position "2" sorts before "10"
        // instead of after it as text would.
        String selstquery = "SELECT " + Global.route + ",name,namehi,namete,latitude,longitude from " + DB_TABLE_STATIONS + " WHERE " + Global.route + " <> '' ORDER BY CAST(" + Global.route + " AS INTEGER)";



        // Title row: line in "1", "Route: " plus the route name in "2", keys "3" and "4" blank.
        map.put("1", Global.trainLine);
        map.put("2", "Route: " + Global.routename);
        map.put("3", "");
        map.put("4", "");
        RouteList.add(map);

        Cursor curstation = myDataBase.rawQuery(selstquery, null);

        if (curstation != null) {
            if (curstation.moveToFirst()) {
                do {
                    // Key "1" carries the station's route position read from the Global.route
                    // column.
                    String routec = curstation.getString(curstation.getColumnIndex(Global.route));

                    String name = curstation.getString(curstation.getColumnIndex("name"));

                    if (Global.language.equals("hi")) {
                        name = curstation.getString(curstation.getColumnIndex("namehi"));

                    }
                    if (Global.language.equals("te")) {
                        name = curstation.getString(curstation.getColumnIndex("namete"));

                    }

                    String lat = curstation.getString(curstation.getColumnIndex("latitude"));
                    String lon = curstation.getString(curstation.getColumnIndex("longitude"));

                    HashMap<String, String> map1 = new HashMap<>();

                    map1.put("1", routec);
                    map1.put("2", name);
                    map1.put("3", lat);
                    map1.put("4", lon);
                    RouteList.add(map1);

                } while (curstation.moveToNext());
            }
            curstation.close();
        }

        return RouteList;
    }


    /**
     * Stores the chosen source and destination names in userparams under ids that depend on line
     * and language.
     */
    public void saveUserStations() {

        int sc = 0,dc = 0;

        // Id scheme: the tens digit is the line number, units 0/1 are the English
        // source/destination, 2/3 Hindi and 4/5 Telugu; for R2 in Telugu that gives 24 and 25.
        if (Global.trainLine.equals("R1")) {
            sc = 10;
            dc = 11;
            if (Global.language.equals("hi")) {
                sc = 12;
                dc = 13;
            }
            if (Global.language.equals("te")) {
                sc = 14;
                dc = 15;
            }
        }

        if (Global.trainLine.equals("R2")) {
            sc = 20;
            dc = 21;
            if (Global.language.equals("hi")) {
                sc = 22;
                dc = 23;
            }
            if (Global.language.equals("te")) {
                sc = 24;
                dc = 25;
            }
        }

        if (Global.trainLine.equals("R3")) {
            sc = 30;
            dc = 31;
            if (Global.language.equals("hi")) {
                sc = 32;
                dc = 33;
            }
            if (Global.language.equals("te")) {
                sc = 34;
                dc = 35;
            }
        }

        if (Global.trainLine.equals("R4")) {
            sc = 40;
            dc = 41;
            if (Global.language.equals("hi")) {
                sc = 42;
                dc = 43;
            }
            if (Global.language.equals("te")) {
                sc = 44;
                dc = 45;
            }

        }

        // The table is created here on first use, since the copied asset does not need to contain
        // it.
        myDataBase.execSQL("CREATE TABLE IF NOT EXISTS userparams (_id INTEGER PRIMARY KEY, value)");
        // With a trainLine other than R1 to R4 both ids stay 0, so the destination write replaces
        // the source value in the same row.
        String insertquerys = "INSERT OR REPLACE INTO userparams VALUES (" + sc + ",?)";
        myDataBase.execSQL(insertquerys, new Object[]{String.valueOf(Global.Sourcevaltxt)});
        String insertqueryd = "INSERT OR REPLACE INTO userparams VALUES (" + dc + ",?)";
        myDataBase.execSQL(insertqueryd, new Object[]{String.valueOf(Global.Destinationvaltxt)});
    }


    /**
     * Reads back the names stored by saveUserStations, using the same id scheme.
     */
    public void getUserStations() {

        int sc = 0,dc = 0;

        if (Global.trainLine.equals("R1")) {
            sc = 10;
            dc = 11;
            if (Global.language.equals("hi")) {
                sc = 12;
                dc = 13;
            }
            if (Global.language.equals("te")) {
                sc = 14;
                dc = 15;
            }
        }

        if (Global.trainLine.equals("R2")) {
            sc = 20;
            dc = 21;
            if (Global.language.equals("hi")) {
                sc = 22;
                dc = 23;
            }
            if (Global.language.equals("te")) {
                sc = 24;
                dc = 25;
            }
        }

        if (Global.trainLine.equals("R3")) {
            sc = 30;
            dc = 31;
            if (Global.language.equals("hi")) {
                sc = 32;
                dc = 33;
            }
            if (Global.language.equals("te")) {
                sc = 34;
                dc = 35;
            }
        }

        if (Global.trainLine.equals("R4")) {
            sc = 40;
            dc = 41;
            if (Global.language.equals("hi")) {
                sc = 42;
                dc = 43;
            }
            if (Global.language.equals("te")) {
                sc = 44;
                dc = 45;
            }
        }

        // Created if absent so the SELECTs below do not fail on a fresh copy.
        myDataBase.execSQL("CREATE TABLE IF NOT EXISTS userparams (_id INTEGER PRIMARY KEY, value)");
        String getquerys = "SELECT value FROM userparams WHERE _id = " +  sc;
        Cursor cursors = myDataBase.rawQuery(getquerys,null);
        if (cursors != null) {
            if (cursors.moveToFirst()) {
                // With no saved row, Global.Sourcevaltxt keeps its current value.
                Global.Sourcevaltxt = cursors.getString(cursors.getColumnIndex("value"));

            }
            cursors.close();
        }
        String getqueryd = "SELECT value FROM userparams WHERE _id = " +  dc;
        Cursor cursord = myDataBase.rawQuery(getqueryd,null);
        if (cursord != null) {
            if (cursord.moveToFirst()) {
                // With no saved row, Global.Destinationvaltxt keeps its current value.
                Global.Destinationvaltxt = cursord.getString(cursord.getColumnIndex("value"));

            }
            cursord.close();
        }

    }

/**
 * Writes the settings as text under ids 50 to 57, which do not overlap the station ids 10 to 45.
 */
public void saveUserSettings() {

    myDataBase.execSQL("CREATE TABLE IF NOT EXISTS userparams (_id INTEGER PRIMARY KEY, value)");

    // INSERT OR REPLACE on the primary key updates an existing id rather than adding a second row.
    String insertquery = "INSERT OR REPLACE INTO userparams VALUES (50,?)";
    myDataBase.execSQL(insertquery, new Object[]{String.valueOf(Global.toggleVibration)});
    insertquery = "INSERT OR REPLACE INTO userparams VALUES (51,?)";
    myDataBase.execSQL(insertquery, new Object[]{String.valueOf(Global.toggleToast)});
    insertquery = "INSERT OR REPLACE INTO userparams VALUES (52,?)";
    myDataBase.execSQL(insertquery, new Object[]{String.valueOf(Global.toggleSaveSel)});
    insertquery = "INSERT OR REPLACE INTO userparams VALUES (53,?)";
    myDataBase.execSQL(insertquery, new Object[]{String.valueOf(Global.tooltip)});
    insertquery = "INSERT OR REPLACE INTO userparams VALUES (54,?)";
    myDataBase.execSQL(insertquery, new Object[]{String.valueOf(Global.langset)});
    insertquery = "INSERT OR REPLACE INTO userparams VALUES (55,?)";
    myDataBase.execSQL(insertquery, new Object[]{String.valueOf(Global.stnsort)});
    insertquery = "INSERT OR REPLACE INTO userparams VALUES (56,?)";
    myDataBase.execSQL(insertquery, new Object[]{String.valueOf(Global.timeformatset)});
    insertquery = "INSERT OR REPLACE INTO userparams VALUES (57,?)";
    myDataBase.execSQL(insertquery, new Object[]{String.valueOf(Global.toggleSaveLine)});

}

    /**
     * Reads every userparams row and applies the eight setting ids; station rows and unknown ids
     * are skipped.
     */
    public void getUserSettings() {

        myDataBase.execSQL("CREATE TABLE IF NOT EXISTS userparams (_id INTEGER PRIMARY KEY, value)");
        String getquery = "SELECT * FROM userparams";
        Cursor cursord = myDataBase.rawQuery(getquery,null);
        if (cursord != null) {
            if (cursord.moveToFirst()) {
                do {
                    // Each setting id maps to one Global field; a missing id leaves its field
                    // unchanged.
                    if (cursord.getInt(cursord.getColumnIndex("_id")) == 50) {
                        Global.toggleVibration = cursord.getString(cursord.getColumnIndex("value"));

                    }
                    if (cursord.getInt(cursord.getColumnIndex("_id")) == 51) {
                        Global.toggleToast = cursord.getString(cursord.getColumnIndex("value"));
            }
                    if (cursord.getInt(cursord.getColumnIndex("_id")) == 52) {
                        Global.toggleSaveSel = cursord.getString(cursord.getColumnIndex("value"));
                    }
                    if (cursord.getInt(cursord.getColumnIndex("_id")) == 53) {
                        String tooltipText = cursord.getString(cursord.getColumnIndex("value"));
                        // Only id 53 is parsed to an int; a null or empty value leaves
                        // Global.tooltip unchanged, while other non-numeric text makes parseInt
                        // throw NumberFormatException.
                        if (!(tooltipText == null || tooltipText.equals(""))) {
                            Global.tooltip = Integer.parseInt(tooltipText);
                        }
                    }
                    if (cursord.getInt(cursord.getColumnIndex("_id")) == 54) {
                        Global.langset = cursord.getString(cursord.getColumnIndex("value"));
                    }
                    if (cursord.getInt(cursord.getColumnIndex("_id")) == 55) {
                        Global.stnsort = cursord.getString(cursord.getColumnIndex("value"));
                    }
                    if (cursord.getInt(cursord.getColumnIndex("_id")) == 56) {
                        Global.timeformatset = cursord.getString(cursord.getColumnIndex("value"));
                    }
                    if (cursord.getInt(cursord.getColumnIndex("_id")) == 57) {
                        Global.toggleSaveLine = cursord.getString(cursord.getColumnIndex("value"));
                    }
                } while (cursord.moveToNext());
            }
            cursord.close();
        }

    }

    /**
     * Closes only the query connection; the temporary tables go with it and the helper's
     * connection is left open.
     */
    public void deleteTempTimetableTableCloseDB() {

        if (myDataBase != null)
            myDataBase.close();


    }

    /**
     * Converts "HH:MM" to 12-hour text; strings shorter than 4 characters or without a colon are
     * returned unchanged.
     */
    private String time24to12(String time) {

        if (time.length() >= 4) {

            boolean hrcolon = time.contains(":");
            if (hrcolon) {
                // Only the first two parts are used, so a seconds part is dropped; "13:05:00"
                // becomes "01:05pm".
                String[] arrSplit = time.split(":");
                String hrs = arrSplit[0];
                String mins = arrSplit[1];
                int hr = Integer.parseInt(hrs);

                String post = "pm";

                // Hours below 12 keep their text and get "am", as in "09:40" to "09:40am"; hours
                // 12 and up are reduced by 12 and zero-padded.
                if (hr < 12) {
                    post = "am";
                } else {
                    hr = hr - 12;
                    if (hr < 10) {
                        hrs = "0" + hr;
                    } else {
                        hrs = Integer.toString(hr);
                    }
                }

                // Hour 0 comes from midnight or noon: "00:30" gives "12:30am" and "12:15" gives
                // "12:15pm".
                if (hr == 0) {
                    hrs = "12";
                }

                // No space is put before the suffix, for example "01:05pm".
                time = hrs + ":" + mins + post;
            }
        }

        return time;

    }
}
