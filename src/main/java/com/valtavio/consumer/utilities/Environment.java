/*
 * Process-wide holder for the backend base URLs and the environment name, created lazily by
 * getInstance and read through getters. The constructor sets the values in a fixed order:
 * production values first, then the api host built from the environment name, then an optional
 * system-property override that replaces every URL.
 */
package com.valtavio.consumer.utilities;

import roboguice.util.temp.Ln;

public class Environment {
  public static Environment ourInstance;
  public boolean production = false;
  public String apiUrl, environment = "dev", apiGatewayUrl = "https://devservice.appvendor.example", apiGatewayUrlOld = "https://devagapi.appvendor.example", imagePath;

  public static synchronized Environment getInstance() {
    if (ourInstance == null) {
      ourInstance = new Environment();
    }

    return ourInstance;
  }

  public Environment() {
    // Set the environment
    production = true;

    if (production) {
      environment = "private";
      apiGatewayUrl = "https://service.appvendor.example";
      apiGatewayUrlOld = "https://agapi.appvendor.example";
    }

    // The environment name becomes a prefix of the api host name, so this line must run after
    // environment is set.
    apiUrl = "https://" + environment + "api.appvendor.example";
    imagePath = "images.appvendor.example/Image";

    // A base URL in the system property valtavio.backend points every endpoint at that one
    // backend, such as the stub backend of stubs/ on this machine.
    String backend = System.getProperty("valtavio.backend");
    if (backend != null) {
      apiUrl = apiGatewayUrl = apiGatewayUrlOld = backend;
      imagePath = backend.replaceFirst("^[a-z]+://", "") + "/Image";
    }

    if (production) {
      Ln.getConfig().setLoggingLevel(6);
    }
    Ln.getConfig().setLoggingLevel(6);
  }

  public String getEnvironment() {
    return environment;
  }

  public boolean isProduction() {
    return production;
  }

  public String getApiUrl() {
    return apiUrl;
  }

  public String getApiGatewayUrl() {
    return apiGatewayUrl;
  }

  public String getApiGatewayUrlOld() {
    return apiGatewayUrlOld;
  }

  public String getImagePath() {
    return imagePath;
  }
}
