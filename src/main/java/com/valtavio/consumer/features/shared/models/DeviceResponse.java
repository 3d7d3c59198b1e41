/*
 * Jackson fills the public fields of this object from a device response, matching each field to
 * its ALIAS_ constant as the JSON key. Unknown keys are ignored. When a key is absent, its boolean
 * field stays false and newAppVersion stays null. The getters only read these fields. toString
 * renders all five of them.
 */
package com.valtavio.consumer.features.shared.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Response object for device requests.
 * <p/>
 * Aliases:
 * Enabled
 * NewVersion
 * NewVersionRequired
 * NewAppVersion
 * MaintenanceMode
 */
@JsonIgnoreProperties(ignoreUnknown = true) public class DeviceResponse {
  /**
   * These strings are the exact JSON keys. Changing one changes which response key fills the
   * matching field below.
   */
  public static final String ALIAS_ENABLED = "Enabled";
  public static final String ALIAS_NEW_VERSION = "NewVersion";
  public static final String ALIAS_NEW_VERSION_REQUIRED = "NewVersionRequired";
  public static final String ALIAS_NEW_APP_VERSION = "NewAppVersion";
  public static final String ALIAS_MAINTENANCE_MODE = "MaintenanceMode";

  @JsonProperty(ALIAS_ENABLED) public boolean enabled;
  @JsonProperty(ALIAS_NEW_VERSION) public boolean newVersion;
  @JsonProperty(ALIAS_NEW_VERSION_REQUIRED) public boolean newVersionRequired;
  /**
   * This is the only field that can be null. It stays null when the response omits NewAppVersion.
   */
  @JsonProperty(ALIAS_NEW_APP_VERSION) public String newAppVersion;
  @JsonProperty(ALIAS_MAINTENANCE_MODE) public boolean maintenanceMode;

  /* Constructor */
  public DeviceResponse() {
  }

  public String getNewAppVersion() {
    return newAppVersion;
  }

  public boolean isEnabled() {
    return enabled;
  }

  /**
   * Returns the maintenanceMode field even though the getter has a different name.
   */
  public boolean isInMaintenanceMode() {
    return maintenanceMode;
  }

  public boolean isNewVersion() {
    return newVersion;
  }

  public boolean isNewVersionRequired() {
    return newVersionRequired;
  }

  /**
   * Returns a string representation of the object.
   *
   * @return a string representation of the object
   */
  @Override
  public String toString() {
    // A null newAppVersion prints as the text null.
    return "{ "
      + "enabled: " + enabled
      + ", "
      + "newVersion: " + newVersion
      + ", "
      + "newVersionRequired: " + newVersionRequired
      + ", "
      + "newAppVersion: " + newAppVersion
      + ", "
      + "maintenanceMode: " + maintenanceMode
      + " }";
  }
}
