/*
 * Shows an info window sized to the screen, with a build label and a license line chosen from the
 * user level. Its buttons open the privacy page, start the ratings screen when a network is
 * available, or run a permission-gated super-user check. onCreate sets fullscreen mode, the window
 * layout, the labels and the BlackboardUtility helper, which the button handlers rely on. The
 * permission flow loops: btnBackDoor asks for any missing permissions, and a full grant calls
 * btnBackDoor again, which then reaches the check.
 */
package it.velvitra.blackboard;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Info extends android.support.v7.app.AppCompatActivity {
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null outside that span.
	 */
	private static Info instance;
	private short logLevel = 9;   //Livello di log richiesto
	private TextView buildLabel;
	private TextView versionLabel;
	private Button privacyButton;
	private Button valutazioniButton;
	private BlackboardUtility licenseManager;
	private int pendingFlag = 0;
	/**
	 * Immersive-sticky fullscreen with hidden navigation and stable layout; applyFullscreen
	 * reapplies these flags whenever the system bars come back.
	 */
	final int uiFlags =  View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View
			.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View
			.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View
			.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View
			.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View
			.SYSTEM_UI_FLAG_LOW_PROFILE;

	/**
	 * Ottiene l' istanza pubblica di questa Attivita'
	 *
	 * @return Istanza pubblica di questa Attivita'
	 */
	public static Info getInstance() {
		return instance;
	}

	/**
	 * On KitKat and later, sets uiFlags and reapplies them whenever a visibility change clears the
	 * FULLSCREEN bit; older versions use the window's FLAG_FULLSCREEN instead.
	 */
	private void applyFullscreen() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			final View decorView = getWindow().getDecorView();
			decorView.setSystemUiVisibility(uiFlags);
			decorView.setOnSystemUiVisibilityChangeListener
					(new View.OnSystemUiVisibilityChangeListener() {
						@Override
						public void onSystemUiVisibilityChange(int visibility) {
							if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
								decorView.setSystemUiVisibility(uiFlags);
							}
						}
					});
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * Gestisce il click sul pulsante: richiede i permessi mancanti o verifica l'utente.
	 * @param v  vista selezionata
	 */
	public void btnBackDoor(View v) {
		Logger.logDebug(this,Logger.formatLogEntry("Info", "btnBackDoor",""), logLevel);
		try {
			// Collects only the permissions not yet held; the request uses code 10, which
			// onRequestPermissionsResult handles.
			List<String> permissionsNeeded = new ArrayList<>();

			if (ActivityCompat.checkSelfPermission(this,
					Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
				permissionsNeeded.add(Manifest.permission.GET_ACCOUNTS);
			}
			if (ActivityCompat.checkSelfPermission(this,
					Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
				permissionsNeeded.add(Manifest.permission.READ_CONTACTS);
			}

			if (!permissionsNeeded.isEmpty()) {
				ActivityCompat.requestPermissions(this,permissionsNeeded.toArray(
						new String[permissionsNeeded.size()]), 10);
			} else {
				// Reached only when both permissions are already held; the toast appears only for
				// a super user, and otherwise nothing happens.
				if (licenseManager.isSuperUser()) {
					Logger.showCustomToast(this, getString(R.string.backdoor),
							Logger.ToastType.INFO);
				}
			}
		} catch (Exception e) {
			Logger.logDebug(this,
					Logger.formatLogEntry("Info", "btnBuy",
							"Errore: " + e.getMessage()), (short) 0);
		}
	}

	public void btnPrivacy(View v) {
		Logger.logDebug(this,Logger.formatLogEntry("Info", "btnPrivacyClick", ""), logLevel);
		// Opens the policy page in an external viewer only when the helper reports a network;
		// otherwise it shows a warning toast.
		if (licenseManager.isNetworkAvailable()) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse
					("https://software.example/html/privacypolicy.html")));
		} else {
			Logger.showCustomToast(this, getString(R.string.conn_KO), Logger.ToastType.WARNING);
		}
	}

	public void btnValutazioni(View v) {
		Logger.logDebug(this,Logger.formatLogEntry("Info", "btnValutazioni", ""), logLevel);
		if (licenseManager.isNetworkAvailable()) {
			licenseManager.startActivity(true, ValutazioniActivity.class);
		} else {
			Logger.showCustomToast(this, getString(R.string.conn_KO), Logger.ToastType.WARNING);
		}
	}

	@Override
	public void onBackPressed() {
		Logger.logDebug(getInstance(),
				Logger.formatLogEntry("Info", "onBackPressed", ""), (short) Math.min(logLevel, 2));
		// Finishes directly without calling super.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DisplayMetrics dm;

		try {
			// The window feature is requested before super.onCreate and setContentView, because
			// features cannot be requested once content is set.
			supportRequestWindowFeature(1);
			super.onCreate(savedInstanceState);
			applyFullscreen();
			setContentView(R.layout.activity_info);
			instance = this;
			logLevel = Logger.checkLogClass(this, "Info");
			licenseManager = new BlackboardUtility(this);
			Logger.logDebug(this,
					Logger.formatLogEntry("Info", "onCreate", ""), (short) Math.min(logLevel, 2));
			// Preleva le caratteristiche del dispositivo
			dm = getResources().getDisplayMetrics();
			// Applica un' altezza ed una larghezza alla finestra relative allo schermo
			int windowWidth, windowHeight;
			// Height always wraps the content. Width wraps on large devices, fills the screen in
			// portrait, and otherwise takes 60% of the pixel width; e.g. 1920 px gives 1152.
			windowHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
			if (licenseManager.isLargeDevice()) {
				windowWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
			} else if (licenseManager.getScreenOrientation()[0] == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				windowWidth = ViewGroup.LayoutParams.MATCH_PARENT;
			} else {
				windowWidth = (int) (0.6d * dm.widthPixels);
			}
			getWindow().setLayout(windowWidth, windowHeight);
			getWindow().setBackgroundDrawableResource(R.drawable.sfondo_smussato);

			// Estraggo dal file di risorsa i riferimenti agli oggetti che userò nel programma
			buildLabel = (TextView) findViewById(R.id.lbl_Build);
			versionLabel = (TextView) findViewById(R.id.lbl_Versione);
			privacyButton = (Button) findViewById(R.id.btnPrivacy);
			valutazioniButton = (Button) findViewById(R.id.btnValutazioni);

			// A null transformation keeps the button text exactly as written, with no theme
			// all-caps applied.
			privacyButton.setTransformationMethod(null);
			valutazioniButton.setTransformationMethod(null);

			// Aggiunge la versione del software all'etichetta
			String myTag = buildLabel.getText() + " 1.0.24";
			buildLabel.setText(myTag);

			// Levels 4 and up show the full license, levels below 2 show the expired trial, and
			// levels 2 or 3 show the trial text; e.g. level 3 shows the trial.
			int userLevel = licenseManager.getUserLevel();
			if (userLevel >= 4) {
				myTag = getString(R.string.licenza_FULL);
			} else if (userLevel < 2) {
				myTag = getString(R.string.licenza_TRIAL_Expired);
			} else {
				myTag = getString(R.string.licenza_TRIAL);
			}
			versionLabel.setText(myTag);
		} catch (Exception e) {
			Logger.logDebug(this,
					Logger.formatLogEntry("Info", "onCreate",
							"Errore: " + e.getMessage()), (short) 0);
		}
	}

	@Override
	public void onDestroy() {
		Logger.logDebug(getInstance(),
				Logger.formatLogEntry("Info", "onDestroy", ""), (short) Math.min(logLevel, 2));
		super.onDestroy();
		// Cleared after super.onDestroy, so the log call above still receives this instance.
		instance = null;
	}


	@Override
	public void onPause() {
		Logger.logDebug(getInstance(),
				Logger.formatLogEntry("Info", "onPause",
						""), (short) Math.min(logLevel, 2));
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		Logger.logDebug(this,
				Logger.formatLogEntry("Info", "onRequestPermissionsResult", ""),
				(short) Math.min(logLevel, 2));
		switch (requestCode) {
			case 10: {
				boolean fallback = false;
				// Empty results, or any refusal of GET_ACCOUNTS or READ_CONTACTS, end the flow.
				// Only a full grant runs btnBackDoor again with a null view, which then reaches
				// the super-user check.
				if (grantResults.length > 0) {
					for (int i = 0; i < grantResults.length; i++) {
						String permission = permissions[i];
						Logger.logDebug(this,Logger.formatLogEntry("Info",
								"onRequestPermissionsResult", "permission: " + permission), logLevel);
						if (Manifest.permission.GET_ACCOUNTS.equals(permission)) {
							if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
								fallback = true;
							}
						}
						if (Manifest.permission.READ_CONTACTS.equals(permission)) {
							if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
								fallback = true;
							}
						}
					}
				} else {
					fallback = true;
				}
				if (!fallback) {
					btnBackDoor(null);
				}
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		Logger.logDebug(getInstance(),
				Logger.formatLogEntry("Info", "onStart", ""), (short) Math.min(logLevel, 2));
		super.onStart();
		try {
			Logger.logDebug(this,
					Logger.formatLogEntry("Info", "onResume", ""),
					(short) Math.min(logLevel, 2));
			// This screen passes false to checkBackgroundState on every start, while
			// ConfigurazioniActivity passes true.
			licenseManager.checkBackgroundState(false);
		} catch (Exception e) {
			Logger.logDebug(this,
					Logger.formatLogEntry("Info", "onResume",
							"Errore: " + e.getMessage()), (short) 0);
		}
	}

	@Override
	public void onStop() {
		Logger.logDebug(this,
				Logger.formatLogEntry("Info", "onStop", ""),
				(short) Math.min(logLevel, 2));
		super.onStop();
	}
}
