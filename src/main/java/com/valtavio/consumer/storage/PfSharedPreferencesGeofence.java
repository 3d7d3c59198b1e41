package com.valtavio.consumer.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Geofence state lives in its own preferences file, separate from PfSharedPreferences, so clearing
 * one file leaves the other intact. Writes use commit and return whether they reached storage.
 */
public class PfSharedPreferencesGeofence {

  public SharedPreferences sharedPrefs;
  public SharedPreferences.Editor prefsEditor;

  public PfSharedPreferencesGeofence(Context context) {
    // Fails fast with IllegalArgumentException on a null context instead of a later
    // NullPointerException.
    if (context == null) {
      throw new IllegalArgumentException();
    }

    this.sharedPrefs = context.getSharedPreferences("ValtaVioGeofencePreferences", Context.MODE_PRIVATE);
    this.prefsEditor = sharedPrefs.edit();
  }

  /**
   * Save last known geohash to shared preferences
   * @return if saved return true otherwise false
   */
  public boolean saveLastKnownGeohash(String lastKnownGeohash) {
    prefsEditor.putString("last_known_geohash", lastKnownGeohash);
    return prefsEditor.commit();
  }

  /**
   * Delete last known geohash from shared preferences
   * @return if deleted returns true otherwise false
   */
  public boolean deleteLastKnownGeohash() {
    prefsEditor.remove("last_known_geohash");
    return prefsEditor.commit();
  }

  /**
   * Retrieve last known geohash from shared preferences
   * @return Retrieved geohash
   */
  public String getLastKnownGeohash() {
    // Returns null when no geohash has been saved.
    return sharedPrefs.getString("last_known_geohash", null);
  }

  /**
   * Save location id to shared preferences
   * @return if saved return true otherwise false
   */
  public boolean saveWorkCheckLocationId(String workCheckLocationId) {
    prefsEditor.putString("work_check_location_id", workCheckLocationId);
    return prefsEditor.commit();
  }

  /**
   * Delete location id from shared preferences
   * @return if deleted returns true otherwise false
   */
  public boolean deleteWorkCheckLocationId() {
    prefsEditor.remove("work_check_location_id");
    return prefsEditor.commit();
  }

  /**
   * Retrieve location id from shared preferences
   * @return Retrieved location id
   */
  public String getWorkCheckLocationId() {
    return sharedPrefs.getString("work_check_location_id", null);
  }
}
