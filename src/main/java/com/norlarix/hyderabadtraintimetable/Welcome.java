/*
 * Serves as the launch screen of a train timetable app. onCreate applies the stored theme, loads
 * user settings from Database and switches the app locale before inflating the layout. onStart
 * restores or clears the saved train line, may jump straight to Main, shows a first-run notice and
 * loads a banner ad only when a network is active. Button handlers write the chosen line, route
 * and other tags into shared Global fields before starting Main, Routedetails or Info. The options
 * menu builds share, store and contact intents from the installer name found in onStart, and
 * onPause writes settings back to Database.
 */
package com.norlarix.hyderabadtraintimetable;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NavUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Locale;

/**
 * cm, ni and installSource are only filled in onStart, so the menu and button handlers rely on
 * onStart having run before them.
 */
public class Welcome extends AppCompatActivity {
	SharedPreferences defaultSettings;
	/**
	 * The Database is built with this activity as its context when the field is initialized, and
	 * the one instance is reused by onCreate and onPause.
	 */
	Database database = new Database(this);

	private AdView adView;
	String manufacturer;
	int androidVers;

	String installSource;

	ConnectivityManager cm;
	/**
	 * Holds the last network snapshot, where null means no active network at that moment; only
	 * onStart and the terms handlers refresh it.
	 */
	NetworkInfo ni;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        defaultSettings = getSharedPreferences("localPreferences", MODE_PRIVATE);

		// Let's check what theme setting do we have.
		String theme = defaultSettings.getString("theme", "");
        if (theme != null) {
			if (theme.equals("") == false) {
				// How about light theme?
				switch (theme) {
					case "light":
						AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
						break;
					// Or is it dark theme?
					case "dark":
						AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
						break;
					default:
						// Anything else follows the system setting
						AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
						break;
				}
			}
		}

        //Create or connect to Database
		try {
			// Each failure here is only printed, so onCreate still goes on to getUserSettings even
			// if the file could not be created or opened.
			database.createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			database.openDataBase();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		//Get data from Database
		database.getUserSettings();
		//Close Database
		database.close();

        // Setting Language
        Locale locale = Locale.getDefault();

        // For example, a langset of "తెలుగు" gives locale "te", "Default" keeps the device locale,
        // and any unmatched value falls back to English.
        if (!Global.langset.equals("Default")) {
            if (Global.langset.equals("हिंदी")) {
                locale = new Locale("hi");
            } else if (Global.langset.equals("తెలుగు")) {
                locale = new Locale("te");
            } else {
                locale = new Locale("en");
            }
		}

        Locale.setDefault(locale);
        // A fresh Configuration carrying only the locale is pushed into the base resources before
        // setContentView, so layout text resolves in the chosen language; Global.language then
        // holds a code such as "hi".
        Configuration config = new Configuration();
        config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
		Global.language = Locale.getDefault().getLanguage();

		setContentView(R.layout.activity_welcome);

		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The line is reloaded from preferences on each start; coming back from Main clears both
		// the global and the stored value, so the next start does not reopen the old line.
		Global.trainLine = defaultSettings.getString("trainLine", "");
		if (Global.lastActivity.equals("Main")) {
			Global.trainLine = "";
			defaultSettings.edit().putString("trainLine", Global.trainLine).apply();
		}

		// Main opens automatically only when all three checks hold: a stored "R3", toggle "ON" and
		// an empty lastActivity give route "r3" and start Main, while any non-empty lastActivity
		// stops it.
		if (Global.toggleSaveLine.equals("ON") && (Global.trainLine.equals(""))==false && Global.lastActivity.equals("")) {
			// Main lists the stations of the column that Global.route names, as callMainR1..R4 set it.
			Global.route = Global.trainLine.toLowerCase(Locale.ROOT);
			Intent intent = new Intent(this, Main.class);
			startActivity(intent);
		}
        // isFirstRun defaults to true and only the OK button stores false, so leaving the dialog
        // any other way, Terms of Usage included, shows it again on the next start.
        if (defaultSettings.getBoolean("isFirstRun", true)) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(getResources().getString(R.string.app_name));
			alert.setMessage(R.string.appinfo);
			alert.setIcon(R.mipmap.ic_launcher);
			alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					defaultSettings.edit().putBoolean("isFirstRun", false).apply();
					dialog.cancel();
				}
			});
			alert.setPositiveButton("Terms of Usage",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The network is queried again at click time, and the button does
							// nothing while offline.
							ni = cm.getActiveNetworkInfo();
							if (ni != null) {
								Welcome.this.termsOfUsage();
							}
						}
					});
			alert.show();
		}

		//Ad Mob
		adView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.build();

		manufacturer = Build.MANUFACTURER;
		androidVers = Build.VERSION.SDK_INT;

		String applicationID = getApplicationInfo().packageName;
		// The installer name can be null; replacing it with "not found" keeps the contains checks
		// in the menu working, and they then fall through to their defaults.
		installSource = getPackageManager().getInstallerPackageName(applicationID);
		if (installSource == null) {
			installSource = "not found";
		}
		cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		// The ad is loaded only with an active network on API level Gingerbread or later and is
		// hidden otherwise; onAdLoaded below makes it visible once an ad arrives.
		ni = cm.getActiveNetworkInfo();
		if (ni != null) {
			if (androidVers < Build.VERSION_CODES.GINGERBREAD) {
				adView.setVisibility(View.GONE);
			} else {
				adView.loadAd(adRequest);
				adView.setVisibility(View.VISIBLE);
			}
		}
		if (ni == null) {
			adView.setVisibility(View.GONE);
		}
		adView.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
			}

			@Override
			public void onAdFailedToLoad(int i) {
			}

			@Override
			public void onAdLeftApplication() {
			}

			@Override
			public void onAdOpened() {
			}

			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
			}

		});

	}

	//Main Screen
	public void callMainR1(View v) {
		// trainLine keeps the upper-case label and route the lower-case key, matching the
		// toLowerCase mapping used in onStart.
		Global.trainLine = "R1";
		Global.route = "r1";
		Intent intent = new Intent(this, Main.class);
		startActivity(intent);
	}

	public void callMainR2(View v) {
		Global.trainLine = "R2";
		Global.route = "r2";
		Intent intent = new Intent(this, Main.class);
		startActivity(intent);
	}

	public void callMainR3(View v) {
		Global.trainLine = "R3";
		Global.route = "r3";
		Intent intent = new Intent(this, Main.class);
		startActivity(intent);
	}

	public void callMainR4(View v) {
		Global.trainLine = "R4";
		Global.route = "r4";
		Intent intent = new Intent(this, Main.class);
		startActivity(intent);
	}

	public void liveStatus(View v) {
		// Uses the cached ni from onStart or the last terms click rather than a fresh query, so a
		// connection change since then is not seen.
		if (ni !=null) {
			Global.info = "liveStatus";
			Intent intent = new Intent(this, Info.class);
			startActivity(intent);
		} else {
			Toast.makeText(getBaseContext(), "Internet is OFF, Status cannot be shown", Toast.LENGTH_SHORT).show();
		}
	}

	public void callMap(View v) {
		// Empties sx, sy, dx and dy before starting Info, so no earlier values remain in them.
		Global.info = "callMap";
		Global.sx = "";
		Global.sy = "";
		Global.dx = "";
		Global.dy = "";
		Intent intent = new Intent(this, Info.class);
		startActivity(intent);
	}
	public void r1route(View v) {
		Global.trainLine = "R1";
		Global.route = "r1";
		// The route name comes from a string resource, so it follows the locale set in onCreate.
		Global.routename = (getResources().getText(R.string.r1)).toString();
		Intent intent = new Intent(this, Routedetails.class);
		startActivity(intent);
	}

	public void r2route(View v) {
		Global.trainLine = "R2";
		Global.route = "r2";
		Global.routename = (getResources().getText(R.string.r2)).toString();
		Intent intent = new Intent(this, Routedetails.class);
		startActivity(intent);
	}

	public void r3route(View v) {
		Global.trainLine = "R3";
		Global.route = "r3";
		Global.routename = (getResources().getText(R.string.r3)).toString();
		Intent intent = new Intent(this, Routedetails.class);
		startActivity(intent);
	}
	public void r4route(View v) {
		Global.trainLine = "R4";
		Global.route = "r4";
		Global.routename = (getResources().getText(R.string.r4)).toString();
		Intent intent = new Intent(this, Routedetails.class);
		startActivity(intent);

	}

	// Menu starts here

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_welcome, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	// Each string starts from a default that the later installer checks may overwrite; when an
	// installer name matches more than one substring, the last matching check wins.
	String mail, link, message;

	switch (item.getItemId()) {

			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				return true;

			case R.id.aboutapp:
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(getResources().getString(R.string.aboutapp));
				alert.setMessage(R.string.appinfo);
				alert.setIcon(R.mipmap.ic_launcher);
				alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				alert.setPositiveButton("Terms of Usage",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								ni = cm.getActiveNetworkInfo();
								if (ni != null) {
									Welcome.this.termsOfUsage();
								}
							}
						});
				alert.show();
				return true;

			case R.id.settings:
				Global.info = "settings";
				Intent intent = new Intent(this, Info.class);
				startActivity(intent);
				return true;

			case R.id.shareapp:
				message = "<https://play.google.com/store/apps/details?id=com.norlarix.hyderabadtraintimetable>";
				if (installSource.contains("amazon")) {
					message = "<http://www.amazon.com/gp/mas/dl/android?p=com.norlarix.hyderabadtraintimetable>";
				}
				if (installSource.contains("nokia") || installSource.contains("opera")) {
					message = "<http://apps.opera.com/badge.php?a=c&v=dark_v2&did=129861&pid=610341>";
				}
				if (installSource.contains("samsung")) {
					message = "<http://apps.samsung.com/appquery/appDetail.as?appId=com.norlarix.hyderabadtraintimetable>";
				}
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				// The shared text is MainMessText followed directly by the link, with no separator
				// added.
				sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.MainMessText) + message);
				sendIntent.setType("text/plain");
				startActivity(sendIntent);
				return true;

			case R.id.otherApps:
				link = "market://search?q=pub:ExamplePublisher";
				if (installSource.contains("amazon")) {
					link = "http://www.amazon.com/gp/mas/dl/android?p=com.norlarix.hyderabadtraintimetable&showAll=1";
				}
				if (installSource.contains("nokia") || installSource.contains("opera")) {
					link = "http://apps.opera.com/en_gb/catalog.php?vendor_id=129861";
				}
				if (installSource.contains("samsung")) {
					link = "http://www.samsungapps.com/appquery/sellerProductList.as?SellerID=000000010455";
				}
				Intent gotoPublisherPage = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
				startActivity(gotoPublisherPage);
				break;

			case R.id.contactDev:
				mail = "Android - " + getResources().getString(R.string.MainMessName);
				if (installSource.contains("amazon")) {
					mail = "Android Amazon - " + getResources().getString(R.string.MainMessName);
				}
				if (installSource.contains("nokia") || installSource.contains("opera")) {
					mail = "Android Nokia - " + getResources().getString(R.string.MainMessName);
				}
				if (installSource.contains("samsung")) {
					mail = "Android Samsung - " + getResources().getString(R.string.MainMessName);
				}
				Intent email = new Intent(Intent.ACTION_SEND);
				email.setType("plain/text");
				email.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
				email.putExtra(Intent.EXTRA_SUBJECT, mail);
				startActivity(Intent.createChooser(email, "Send mail..."));
				return true;

			case R.id.terms:
				// ni is refreshed here; when offline the item is still reported as handled but
				// gives no feedback.
				ni = cm.getActiveNetworkInfo();
				if (ni != null) {
					termsOfUsage();
				}
				return true;
		}

		// Ids not handled above reach the superclass, and so does otherApps, which breaks out of
		// the switch instead of returning.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The dialog buttons and the terms menu item all start Info through this method, and each of
	 * them checks the network before calling it.
	 */
	protected void termsOfUsage(){
		Global.info = "terms";
		Intent intent = new Intent(this, Info.class);
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Here we store the values into the database.
        if (Global.tooltip <= (Global.maxtips+1)) {

				try {
					database.openDataBase();
				} catch (SQLException e) {
					e.printStackTrace();
				}

				database.saveUserSettings();
				database.close();
		}

		// adView is only looked up in onStart, so each of these ad calls checks it for null first.
		if (adView != null) {
			adView.pause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adView != null) {
			adView.destroy();
		}
	}
}
