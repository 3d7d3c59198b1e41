package com.valtavio.consumer.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Typed getters and setters over one private preferences file. The typed save and delete methods
 * use commit, which writes synchronously and returns whether the write succeeded. The generic and
 * notification setters use apply, which returns at once and reports nothing.
 */
public class PfSharedPreferences {

  public static final String APP_SHARED_PREFS = "ValtaVioPreferences";

  public static final String KEY_LOCATION_MUST_SHOW = "location_permission_must_show";
  public static final String KEY_LOCATION_NEVER_SHOW = "location_permission_prompt_never";

  public static final String KEY_APP_OPENED_COUNT = "location_app_opened_count";
  public static final String KEY_LOCATION_LAST_SHOWN ="location_permission_last_shown";

  public SharedPreferences sharedPrefs;
  /**
   * All writes share this one editor. Every write method commits or applies right after its
   * change, so no edit is left pending between calls.
   */
  public SharedPreferences.Editor prefsEditor;

  public PfSharedPreferences(Context context) {
    // MODE_PRIVATE keeps the file readable only by this app. Android hands back the same
    // preferences object for the same file name, so all instances see each other's writes.
    this.sharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
    this.prefsEditor = sharedPrefs.edit();
  }

  /**
   * Save access token to shared preferences
   * @return if saved return true otherwise false
   */
  public boolean saveAccessToken(String accessToken) {
    // Under the Android editor contract, a null value removes the key, the same as
    // deleteAccessToken.
    prefsEditor.putString("access_token", accessToken);
    return prefsEditor.commit();
  }

  /**
   * Save anti forgery token to shared preferences
   * @return if saved return true otherwise false
   */
  public boolean saveAntiForgeryToken(String antiForgeryToken) {
    prefsEditor.putString("antiforgery_token", antiForgeryToken);
    return prefsEditor.commit();
  }

  /**
   * Save Iv
   * @return if saved return true otherwise false
   */
  public boolean saveIv(String iv) {
    prefsEditor.putString("iv", iv);
    return prefsEditor.commit();
  }

  /**
   * Save Lauth
   * @return if saved return true otherwise false
   */
  public boolean saveLauth(String lauth) {
    prefsEditor.putString("lauth", lauth);
    return prefsEditor.commit();
  }

  /**
   * Save push notification token to shared preferences
   * @return if saved return true otherwise false
   */
  public boolean savePushNotificationToken(String notificationToken) {
    prefsEditor.putString("gcm_token", notificationToken);
    return prefsEditor.commit();
  }

  /**
   * Retrieve access token from shared preferences
   */
  public String getAccessToken() {
    // Null means no token is stored.
    return sharedPrefs.getString("access_token", null);
  }

  /**
   * Retrieve anti forgery token from shared preferences
   */
  public String getAntiForgeryToken() {
    return sharedPrefs.getString("antiforgery_token", null);
  }

  /**
   * Retrieve iv from shared preferences
   * @return Iv
   */
  public String getIv() {
    return sharedPrefs.getString("iv", null);
  }

  /**
   * Retrieve Lauth from shared preferences
   * @return Lauth
   */
  public String getLauth() {
    return sharedPrefs.getString("lauth", null);
  }

  /**
   * Retrieve push notification token from shared preferences
   * @return GCM Token
   */
  public String getPushNotificationToken() {
    return sharedPrefs.getString("gcm_token", null);
  }

  /**
   * Delete the iv
   * @return if deleted return true otherwise false
   */
  public boolean deleteIv() {
    prefsEditor.remove("iv");
    return prefsEditor.commit();
  }

  /**
   * Delete the Lauth
   * @return if deleted return true otherwise false
   */
  public boolean deleteLauth() {
    prefsEditor.remove("lauth");
    return prefsEditor.commit();
  }

  /**
   * Delete the push notification token
   * @return if deleted return true otherwise false
   */
  public boolean deletePushNotificationToken() {
    prefsEditor.remove("gcm_token");
    return prefsEditor.commit();
  }

  /**
   * Delete access token from shared preferences
   * @return if deleted return true otherwise false
   */
  public boolean deleteAccessToken() {
    prefsEditor.remove("access_token");
    return prefsEditor.commit();
  }

  /**
   * Delete anti forgery token from shared preferences
   * @return if deleted return true otherwise false
   */
  public boolean deleteAntiForgeryToken() {
    prefsEditor.remove("antiforgery_token");
    return prefsEditor.commit();
  }

  /**
   * Save user email to shared preferences
   * @return if saved return true otherwise false
   */
  public boolean saveUserEmail(String userEmail) {
    prefsEditor.putString("user_email", userEmail);
    return prefsEditor.commit();
  }

  /**
   * Save user guid to shared preferences
   * @return if saved return true otherwise false
   */
  public boolean saveUserGuid(String userGuid) {
    prefsEditor.putString("user_guid", userGuid);
    return prefsEditor.commit();
  }

  /**
   * Save user card type to shared preferences
   * @return if saved return true otherwise false
   */
  public boolean saveUserCardType(int userCardType) {
    prefsEditor.putInt("card_type", userCardType);
    return prefsEditor.commit();
  }

  /**
   * Save user eligibility data hash to shared preferences
   * @return if saved return true otherwise false
   */
  public boolean saveUserEligibilityDataHash(String eligibilityHash) {
    prefsEditor.putString("user_eligibility_data_hash", eligibilityHash);
    return prefsEditor.commit();
  }

  /**
   * Save user eligibility guid to shared preferences
   * @return if saved return true otherwise false
   */
  public boolean saveUserEligibilityGuid(String eligibilityGuid) {
    prefsEditor.putString("user_eligibility_guid", eligibilityGuid);
    return prefsEditor.commit();
  }

  /**
   * Retrieve user guid from shared preferences
   * @return Retrieved user guid
   */
  public String getUserGuid() {
    return sharedPrefs.getString("user_guid", null);
  }

  /**
   * Retrieve user email from shared preferences
   * @return Retrieved user email
   */
  public String getUserEmail() {
    return sharedPrefs.getString("user_email", null);
  }

  /**
   * Retrieve user card type from shared preferences
   * @return Retrieved card type, or -1 if none is stored
   */
  public int getUserCardType() {
    return sharedPrefs.getInt("card_type", -1);
  }

  /**
   * Retrieve user eligibility data hash
   * @return Retrieved eligibility data hash
   */
  public String getUserEligibilityDataHash() {
    return sharedPrefs.getString("user_eligibility_data_hash", null);
  }

  /**
   * Retrieve user eligibility guid
   * @return Retrieved eligibility guid
   */
  public String getUserEligibilityGuid() {
    return sharedPrefs.getString("user_eligibility_guid", null);
  }

  /**
   * Delete the user email from shared preferences
   * @return if deleted returns true otherwise false
   */
  public boolean deleteUserEmail() {
    prefsEditor.remove("user_email");
    return prefsEditor.commit();
  }

  /**
   * Delete the user guid from shared preferences
   * @return if deleted return true otherwise false
   */
  public boolean deleteUserGuid() {
    prefsEditor.remove("user_guid");
    return prefsEditor.commit();
  }

  /**
   * Delete the user card type
   * @return if deleted return true otherwise false
   */
  public boolean deleteUserCardType() {
    prefsEditor.remove("card_type");
    return prefsEditor.commit();
  }

  /**
   * Save user roles to shared preferences
   * @return if saved return true otherwise false
   */
  public boolean saveUserRoles(Set<String> userRoles) {
    prefsEditor.putStringSet("roles", userRoles);
    return prefsEditor.commit();
  }

  /**
   * Retrieve user roles from shared preferences
   * @return Retrieved user roles
   */
  public Set<String> getUserRoles() {
    // Android forbids changing a set returned by getStringSet, so copy it before editing. When no
    // roles are stored, a new empty set is returned.
    return sharedPrefs.getStringSet("roles", new HashSet<String>());
  }

  /**
   * Delete the user roles from shared preferences
   * @return if deleted return true otherwise false
   */
  public boolean deleteUserRoles() {
    prefsEditor.remove("roles");
    return prefsEditor.commit();
  }

  /**
   * The storage key depends on geofenceId. The value 50001 selects "push_notifications_geofence",
   * and every other id shares "push_notifications". The same test is repeated in get and delete,
   * so all three must change together.
   */
  public boolean savePushNotifications(int geofenceId, Set<String> notifications) {
    prefsEditor.putStringSet((geofenceId == 50001)? "push_notifications_geofence": "push_notifications", notifications);
    return prefsEditor.commit();
  }

  /**
   * Retrieve push notifications from shared preferences
   * @return Retrieved push notifications
   */
  public Set<String> getPushNotifications(int geofenceId) {
    // Same key rule as savePushNotifications. The returned set must not be modified.
    return sharedPrefs.getStringSet(
      (geofenceId == 50001)? "push_notifications_geofence": "push_notifications",
      new HashSet<String>());
  }

  /**
   * Delete the push notifications from shared preferences
   * @return if deleted return true otherwise false
   */
  public boolean deletePushNotifications(int geofenceId) {
    prefsEditor.remove((geofenceId == 50001)? "push_notifications_geofence": "push_notifications");
    return prefsEditor.commit();
  }

  /**
   * Save a user zip code to shared preferences
   * @return if saved return true otherwise false
   */
  public boolean saveUserZipCode(String zipCode) {
    prefsEditor.putString("zip_code", zipCode);
    return prefsEditor.commit();
  }

  /**
   * Retrieve user zip code from shared preferences
   * @return Retrieved user zip code
   */
  public String getUserZipCode() {
    return sharedPrefs.getString("zip_code", null);
  }

  public boolean deleteUserZipCode() {
    prefsEditor.remove("zip_code");
    return prefsEditor.commit();
  }

  /**
   * Uses apply, so there is no success value. Reads on the same preferences see the new value at
   * once, even before it reaches disk.
   */
  public void saveStringPreference(String key, String value) {
    prefsEditor.putString(key, value);
    prefsEditor.apply();
  }

  /**
   * A null Boolean throws NullPointerException when it is unboxed.
   */
  public void saveBooleanPreference(String key, Boolean value) {
    prefsEditor.putBoolean(key, value);
    prefsEditor.apply();
  }

  public void saveIntegerPreference(String key, int value) {
    prefsEditor.putInt(key, value);
    prefsEditor.apply();
  }

  public String getStringPreference(String key, String defaultValue) {
    return sharedPrefs.getString(key, defaultValue);
  }

  /**
   * A null defaultValue throws NullPointerException when it is unboxed.
   */
  public boolean getBooleanPreference(String key, Boolean defaultValue) {
    return sharedPrefs.getBoolean(key, defaultValue);
  }

  public int getIntegerPreference(String key, int defaultValue) {
    return sharedPrefs.getInt(key, defaultValue);
  }

  public void saveAppNotificationPreference(boolean enabled) {
    prefsEditor.putBoolean(
      "settings_app_notifications_enabled_key",
      enabled);
    prefsEditor.apply();
  }

  /**
   * Defaults to true, so app notifications count as enabled until false is saved.
   */
  public boolean getAppNotificationPreference(){
    return sharedPrefs.getBoolean(
      "settings_app_notifications_enabled_key",
      true);
  }

  public void saveEmailNotificationPreference(boolean enabled) {
    prefsEditor.putBoolean(
      "settings_email_enabled_key",
      enabled);
    prefsEditor.apply();
  }

  /**
   * Same default of true as the app notification setting.
   */
  public boolean getEmailNotificationPreference(){
    return sharedPrefs.getBoolean(
      "settings_email_enabled_key",
      true);
  }

  public void saveGeofenceNotificationPreference(boolean enabled) {
    prefsEditor.putBoolean(
      "settings_geofence_enabled_key",
      enabled);
    prefsEditor.apply();
  }

  /**
   * Same default of true as the app notification setting.
   */
  public boolean getGeofenceNotificationPreference(){
    return sharedPrefs.getBoolean(
      "settings_geofence_enabled_key",
      true);
  }
}
