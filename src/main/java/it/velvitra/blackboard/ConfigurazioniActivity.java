/*
 * Builds a single-list settings screen from the pref_general resource and keeps each entry's
 * summary showing its current value. It also mirrors a set of app settings between the Preferences
 * store and the default SharedPreferences. onPostCreate does the setup in order: it captures the
 * static instance and editor, creates the BlackboardUtility helper, loads the preferences, copies
 * stored settings into SharedPreferences, then attaches a listener that writes edits back and
 * refreshes the user-level and rating summaries. Click handlers request storage permission, and
 * onRequestPermissionsResult finishes the debug and export flows once the user answers.
 */
package it.velvitra.blackboard;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;

import java.util.List;

@SuppressWarnings("deprecation")
public class ConfigurazioniActivity extends PreferenceActivity {
	/**
	 * Static, so the static summary listener can read it too; it starts at 9 until onPostCreate or
	 * onResume replaces it with the result of Logger.checkLogClass.
	 */
	private static short logLevel = 9;   //Livello di log richiesto
	private BlackboardUtility licenseManager;
	/**
	 * Summary updater attached by initSummary: it renders the value according to the preference
	 * type and always returns true, so the new value is kept. It logs through getInstance(), which
	 * reads the static field set in onPostCreate.
	 */
	private static Preference.OnPreferenceChangeListener preferenceChangeListener =
			new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object value) {
					String stringValue = value.toString();
					Logger.logDebug(getInstance(), Logger.formatLogEntry("ConfigurazioniActivity",
							"OnPreferenceChangeListener", "Nuovo Valore:" + stringValue), logLevel);

					if (preference instanceof ListPreference) {
						// For list preferences, look up the correct display value in
						// the preference's 'entries' list.
						ListPreference listPreference = (ListPreference) preference;
						// findIndexOfValue returns -1 when the value is not among the entry
						// values, and that clears the summary below; e.g. value "2" at position 1
						// shows entries[1].
						int index = listPreference.findIndexOfValue(stringValue);
						String oldValue = listPreference.getValue().toString();
						Logger.logDebug(getInstance(),
								Logger.formatLogEntry("ConfigurazioniActivity", "OnPreferenceChangeListener",
										"Vecchio Valore:" + oldValue), logLevel);
						// Set the summary to reflect the new value.
						preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
					} else if (preference instanceof RingtonePreference) {
						// For ringtone preferences, look up the correct display value
						// using RingtoneManager.
						if (TextUtils.isEmpty(stringValue)) {
							// Empty values correspond to 'silent' (no ringtone).
						} else {
							// Reached only for a non-empty value, since an empty string leaves the
							// summary untouched; the string is parsed as a URI, and a null
							// ringtone (lookup failed) clears the summary.
							Ringtone ringtone = RingtoneManager.getRingtone(preference.getContext(), Uri.parse(stringValue));

							if (ringtone == null) {
								// Clear the summary if there was a lookup error.
								preference.setSummary(null);
							} else {
								// Set the summary to reflect the new ringtone display
								// name.
								String name = ringtone.getTitle(preference.getContext());
								preference.setSummary(name);
							}
						}
					} else {
						// For all other preferences, set the summary to the value's
						// simple string representation.
						preference.setSummary(stringValue);
					}
					return true;
				}
			};
	/**
	 * Set in onPostCreate and read by getInstance(), by the static listener, and by the permission
	 * requests in the click handlers.
	 */
	private static ConfigurazioniActivity instance;
	private static SharedPreferences prefs;
	/**
	 * Editor shared by the settings copy in onPostCreate and by onRequestPermissionsResult; each
	 * write calls apply() itself.
	 */
	private static SharedPreferences.Editor prefsEditor;
	public static int codeValue = 5469;
	private static String pendingText = "";
	private boolean initialized = false;

	/**
	 * Ottiene l' istanza pubblica di questa classe
	 *
	 * @return Istanza pubblica di questa classe
	 */
	public static ConfigurazioniActivity getInstance() {
		return instance;
	}


	/**
	 * Masks the size bucket out of screenLayout, and only XLARGE passes; e.g. a LARGE screen (3)
	 * is below XLARGE (4).
	 */
	private static boolean isLargeScreen(Context context) {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	/**
	 * Always true, so addGeneralPreferences always loads pref_general, onBuildHeaders never loads
	 * headers, and onIsMultiPane returns false.
	 */
	private static boolean isLegacyMode(Context context) {
		return true;
	}

	/**
	 * Attaches the shared summary listener, then calls it once with the stored string ("" when the
	 * key is absent), so the summary is filled before any edit happens.
	 */
	private static void initSummary(Preference p) {
		p.setOnPreferenceChangeListener(preferenceChangeListener);
		String defaultPreference = PreferenceManager.getDefaultSharedPreferences(
				p.getContext())
				.getString(p.getKey(), "");
		preferenceChangeListener.onPreferenceChange(p, defaultPreference);
	}

	/**
	 * Loads the preference XML straight into the activity (non-fragment mode) and primes four
	 * summaries. It must run before onPostCreate calls findPreference on these keys.
	 */
	private void addGeneralPreferences() {
		if (!isLegacyMode(this))
			return;

		addPreferencesFromResource(R.xml.pref_general);
		initSummary(findPreference("memory_log"));
		initSummary(findPreference("level_log"));
		initSummary(findPreference("days_trial"));
		initSummary(findPreference("force_level_user"));
	}

	@Override
	public void onBackPressed() {
		// Delegates back handling to the helper instead of calling super, so the activity does not
		// finish here by itself.
		licenseManager.handleBackButton(null, null);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onBuildHeaders(List<Header> target) {
		if (!isLegacyMode(this))
			loadHeadersFromResource(R.xml.pref_headers, target);
	}

	@Override
	public void onDestroy() {
		// Lifecycle entries are logged at no more than level 2 through Math.min; e.g. logLevel 9
		// gives 2.
		Logger.logDebug(this,
				Logger.formatLogEntry("ConfigurazioniActivity",
						"onDestroy", ""), (short) Math.min(logLevel, 2));
		super.onDestroy();
	}

	@Override
	public boolean onIsMultiPane() {
		return isLargeScreen(this) && !isLegacyMode(this);
	}

	@Override
	public void onPause() {
		Logger.logDebug(this,
				Logger.formatLogEntry("ConfigurazioniActivity", "onPause",
						""), (short) Math.min(logLevel, 2));
		super.onPause();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Any exception below is only logged, so every step after the failing one (listeners,
		// summaries, click handlers) stays unset.
		try {
			instance = this;
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			prefsEditor = prefs.edit();
			logLevel = Logger.checkLogClass(this, "ConfigurazioniActivity");
			Logger.logDebug(this,
					Logger.formatLogEntry("ConfigurazioniActivity",
							"onPostCreate", ""), (short) Math.min(logLevel, 2));

			licenseManager = new BlackboardUtility(this);
			// Runs before the copy below, so the summaries filled by initSummary come from what
			// SharedPreferences held before this sync.
			addGeneralPreferences();
			licenseManager.checkBackgroundState(true);
			// Copies each setting from the Preferences store into SharedPreferences so the widgets
			// show current values. Integers are stored as strings, which matches the getString
			// reads in initSummary.
			prefsEditor.putBoolean("cache_icon", (Boolean) Preferences.getSetting("cache_icon")).apply();
			prefsEditor.putString("draw_cache", String.valueOf((int) Preferences.getSetting("draw_cache"))).apply();
			prefsEditor.putBoolean("check_market", (Boolean) Preferences.getSetting("check_market")).apply();
			prefsEditor.putString("days_trial", String.valueOf((int) Preferences.getSetting("days_trial"))).apply();
			prefsEditor.putString("force_level_user", String.valueOf((int) Preferences.getSetting("force_level_user"))).apply();
			prefsEditor.putString("click_count_rating", String.valueOf((int) Preferences.getSetting("click_count_rating"))).apply();
			prefsEditor.putString("launch_count_rating", String.valueOf((int) Preferences.getSetting("launch_count_rating"))).apply();
			prefsEditor.putString("days_before_rating", String.valueOf((int) Preferences.getSetting("days_before_rating"))).apply();

			// Writes each accepted edit back to the Preferences store and refreshes the dependent
			// summaries. Returning false, as for "" or "abc" in a numeric field, makes the
			// framework discard the edit.
			Preference.OnPreferenceChangeListener customPreferenceChangeListener =
					new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference, Object newValue) {
							String key = preference.getKey();
							try {
								// A key with no case here is accepted unchanged.
								switch (key) {
									case "cache_icon":
										Preferences.setSetting("cache_icon", (Boolean) newValue);
										break;
									case "draw_cache":
										Preferences.setSetting("draw_cache", Integer.parseInt(newValue.toString()));
										preference.setSummary(newValue.toString());
										break;
									case "check_market":
										Preferences.setSetting("check_market", (Boolean) newValue);
										// Levels 4 and above are not recomputed when check_market
										// or days_trial change; force_level_user reapplies the
										// level at any value.
										if (licenseManager.getUserLevel() < 4) {
											licenseManager.applyUserLevel();
											findPreference("levelUser").setSummary(licenseManager.getUserDescription());
										}
										break;
									case "days_trial":
										Preferences.setSetting("days_trial", Integer.parseInt(newValue.toString()));
										preference.setSummary(newValue.toString());
										if (licenseManager.getUserLevel() < 4) {
											licenseManager.applyUserLevel();
											findPreference("levelUser").setSummary(licenseManager.getUserDescription());
										}
										break;
									case "force_level_user":
										Preferences.setSetting("force_level_user", Integer.parseInt(newValue.toString()));
										// Same lookup as in the static listener: an unknown value
										// (index -1) clears the summary.
										ListPreference listPreference = (ListPreference) preference;
										int index = listPreference.findIndexOfValue(newValue.toString());
										// Set the summary to reflect the new value.
										preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
										licenseManager.applyUserLevel();
										findPreference("levelUser").setSummary(licenseManager.getUserDescription());
										break;
									case "click_count_rating":
										Preferences.setSetting("click_count_rating", Integer.parseInt(newValue.toString()));
										findPreference("ratingSituation").setSummary(licenseManager.getRatingDescription());
										break;
									case "launch_count_rating":
										Preferences.setSetting("launch_count_rating", Integer.parseInt(newValue.toString()));
										findPreference("ratingSituation").setSummary(licenseManager.getRatingDescription());
										break;
									case "days_before_rating":
										Preferences.setSetting("days_before_rating", Integer.parseInt(newValue.toString()));
										findPreference("ratingSituation").setSummary(licenseManager.getRatingDescription());
										break;
								}
							} catch (NumberFormatException e) {
								// valore vuoto o non numerico: la modifica è rifiutata
								Logger.logDebug(ConfigurazioniActivity.this,
										Logger.formatLogEntry("ConfigurazioniActivity", "onPreferenceChange",
												"Errore: " + e.getMessage()), (short) 0);
								return false;
							}
							return true;
						}
					};

			// Imposto i listener  alle varie chiavi
			findPreference("cache_icon").setOnPreferenceChangeListener(customPreferenceChangeListener);
			// These calls replace the static listener that initSummary put on days_trial and
			// force_level_user, so later edits to them go through this listener only.
			findPreference("draw_cache").setOnPreferenceChangeListener(customPreferenceChangeListener);
			findPreference("check_market").setOnPreferenceChangeListener(customPreferenceChangeListener);
			findPreference("days_trial").setOnPreferenceChangeListener(customPreferenceChangeListener);
			findPreference("force_level_user").setOnPreferenceChangeListener(customPreferenceChangeListener);
			findPreference("click_count_rating").setOnPreferenceChangeListener(customPreferenceChangeListener);
			findPreference("launch_count_rating").setOnPreferenceChangeListener(customPreferenceChangeListener);
			findPreference("days_before_rating").setOnPreferenceChangeListener(customPreferenceChangeListener);

			// Imposto il Summary di Livello Utente
			findPreference("levelUser").setSummary(licenseManager.getUserDescription());

			findPreference("ratingSituation").setSummary(licenseManager.getRatingDescription());

			findPreference("reset_db").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// The dialog text comes from the MainActivity instance, so this handler needs
					// MainActivity.getInstance() to be non-null.
					MainActivity callerActivity = MainActivity.getInstance();
					licenseManager.showDialog(callerActivity.getString(R.string.reset_default), "reset");
					return true;
				}
			});
			findPreference("chk_Debug").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// Requests storage permission under code 10 when it is missing; if the user
					// refuses, onRequestPermissionsResult unticks chk_Debug.
					if (ActivityCompat.checkSelfPermission(instance,
							Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						String[] permissions = new String[1];
						permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
						ActivityCompat.requestPermissions(instance, permissions, 10);
					}
					return true;
				}
			});
			findPreference("exportDB").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// Exports at once when storage permission is held; otherwise it asks under
					// code 20, and onRequestPermissionsResult exports once the permission is
					// granted.
					if (ActivityCompat.checkSelfPermission(instance,
							Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						String[] permissions = new String[1];
						permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
						ActivityCompat.requestPermissions(instance, permissions, 20);
					} else {
						licenseManager.exportDb();
					}
					return true;
				}
			});
			findPreference("resetRating").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					licenseManager.resetRating();
					// The summary is refreshed after resetRating so it reflects the state that
					// resetRating leaves.
					findPreference("ratingSituation").setSummary(licenseManager.getRatingDescription());
					return true;
				}
			});
			findPreference("resetUpdate").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					licenseManager.resetUpdate();
					return true;
				}
			});
		} catch (Exception e) {
			Logger.logDebug(this,
					Logger.formatLogEntry("ConfigurazioniActivity", "onPostCreate",
							"Errore: " + e.getMessage()), (short) 0);
		}
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// Gives a nested PreferenceScreen's dialog a new copy of the activity's window background,
		// built from its ConstantState, so the two windows do not share one Drawable instance.
		// Always returns false.
		super.onPreferenceTreeClick(preferenceScreen, preference);
		if (preference != null) {
			if (preference instanceof PreferenceScreen) {
				if (((PreferenceScreen) preference).getDialog() != null) {
					View v = ((PreferenceScreen) preference).getDialog().getWindow().getDecorView();
					Drawable d = this.getWindow().getDecorView().getBackground();
					Drawable.ConstantState cs = d.getConstantState();
					v.setBackgroundDrawable(cs.newDrawable());
				}
			}
		}
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
	                                       int[] grantResults) {
		// Shared by both request codes. It is set when storage is refused, or when grantResults is
		// empty, which happens if the request is interrupted.
		boolean fallback = false;
		Logger.logDebug(this,
				Logger.formatLogEntry("ConfigurazioniActivity", "onRequestPermissionsResult", ""),
				(short) Math.min(logLevel, 2));
		switch (requestCode) {
			case 10: {
				if (grantResults.length > 0) {
					for (int i = 0; i < grantResults.length; i++) {
						String permission = permissions[i];
						Logger.logDebug(this,
								Logger.formatLogEntry("ConfigurazioniActivity",
										"onRequestPermissionsResult", "permission: " + permission), logLevel);
						if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
							if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
								// Unticks chk_Debug in SharedPreferences; with fallback set,
								// licenseManager.startActivity is then called for this activity
								// class.
								prefsEditor.putBoolean("chk_Debug", false).apply();
								fallback = true;
							}
						}
					}
				} else {
					fallback = true;
				}
				if (fallback) {
					licenseManager.startActivity(true, ConfigurazioniActivity.class);
				}
				break;
			}
			case 20: {
				if (grantResults.length > 0) {
					for (int i = 0; i < grantResults.length; i++) {
						String permission = permissions[i];
						Logger.logDebug(this,
								Logger.formatLogEntry("ConfigurazioniActivity",
										"onRequestPermissionsResult", "permission: " + permission), logLevel);
						if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
							if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
								fallback = true;
							}
						}
					}
				} else {
					fallback = true;
				}
				// Exports only when no storage result was refused; e.g. grantResults
				// {PERMISSION_DENIED} sets fallback and skips the export.
				if (!fallback) {
					licenseManager.exportDb();
				}
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Rebuilds the helper and the log level when onPostCreate did not assign them, because
			// checkBackgroundState and registerHomeWatcher below need the helper.
			if (licenseManager == null) {
				licenseManager = new BlackboardUtility(this);
				logLevel = Logger.checkLogClass(this, "ConfigurazioniActivity");
			}
			Logger.logDebug(this,
					Logger.formatLogEntry("ConfigurazioniActivity", "onResume", ""),
					(short) Math.min(logLevel, 2));
			licenseManager.checkBackgroundState(true);
			// Paired with unregisterHomeWatcher in onStop.
			licenseManager.registerHomeWatcher();
		} catch (Exception e) {
			Logger.logDebug(this,
					Logger.formatLogEntry("ConfigurazioniActivity", "onResume",
							"Errore: " + e.getMessage()), (short) 0);
		}
	}

	@Override
	public void onStop() {
		Logger.logDebug(this,
				Logger.formatLogEntry("ConfigurazioniActivity", "onStop", ""),
				(short) Math.min(logLevel, 2));
		super.onStop();
		// Runs after super.onStop and undoes the registration made in onResume.
		licenseManager.unregisterHomeWatcher();
	}

	/**
	 * Fragment form of addGeneralPreferences: it loads the same XML and primes the same four
	 * summaries, but attaches no listener that syncs edits to the Preferences store.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class GeneralPreferenceFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_general);
			initSummary(findPreference("memory_log"));
			initSummary(findPreference("level_log"));
			initSummary(findPreference("days_trial"));
			initSummary(findPreference("force_level_user"));
		}
	}
}
