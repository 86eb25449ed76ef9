/*
 * Holds app-wide mutable state as static fields that activities and adapters read and write
 * directly, with no synchronization or persistence of its own. Most flags are strings: toggles
 * hold "ON" or "OFF", Info picks its mode from info, and the adapters color rows from trainLine
 * and the source and destination names.
 */
package com.norlarix.hyderabadtraintimetable;

import android.location.Location;

import java.util.ArrayList;
import java.util.HashMap;

public class Global {

    public static String Sourcevalcode = "temp";
    public static String Sourcevaltxt = "temp";
    public static String Destinationvalcode = "temp";
    /**
     * TdAdapter colors a row red when its station text equals this value exactly.
     */
    public static String Destinationvaltxt = "temp";
    public static String Fast_Trains_checkbox = "temp";
    public static String dayofweek = "Monday";

    public static double lastKnownLat;
    public static double lastKnownLon;
    public static Location lastKnownLocation;
    public static String nearbystation = "temp";

    public static String textctrip = "temp";
    public static String updown = "blank";
    /**
     * Values R1 to R4 select background and row colors in Routedetails and SpAdapter; any other
     * value leaves the layout's own colors.
     */
    public static String trainLine = "R1";
    public static String route = "1";
    public static String routename = "1";
    /**
     * Info.onStart matches "callMap", "liveStatus", "settings" or "terms"; the starting "appinfo"
     * matches none of them.
     */
    public static String info = "appinfo";
    static String lastActivity = "";
    public static String trainkeydd = "temp";

    public static String deststat = "temp";
    public static String startstat = "temp";
    public static ArrayList<HashMap<String, String>> stnlist = new ArrayList<>();
    public static int time_in_minutes;
    public static int time_in_minutes_max;
    public static String detmes = "temp";

    public static int maxtips = 15;
    public static int tooltip = 1;
    static String language = "en";
    /**
     * Info compares this with the spinner entries "Default", "English" and two localized names,
     * and writes the selected entry's text back here.
     */
    static String langset = "Default";

    /**
     * Read by Info and Routedetails; any value other than "ON" is treated as off.
     */
    public static String toggleVibration = "OFF";
    public static String toggleSaveLine = "ON";
    public static String toggleSaveSel = "ON";
    public static String toggleToast = "OFF";

    public static String latitudesou = "temp";
    public static String longitudesou = "temp";
    static String slat = "";
    static String slon = "";
    static String dlat = "";
    static String dlon = "";
    static String sx = "";
    static String sy = "";
    static String dx = "";
    static String dy = "";

    static String stnsort = "Sequential";
    static String timeformat = "24";
    /**
     * "", "24" and "12" correspond to time-format spinner positions 0, 1 and 2 in Info.
     */
    static String timeformatset = "";
}
