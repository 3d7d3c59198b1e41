/*
 * Registers the current device with the API by POSTing its type, OS and app version, installation
 * and push token IDs, time zone offset and abbreviation, and root status to apiUrl + "/Device",
 * then returns the parsed DeviceResponse. Every value is gathered inside loadDataFromNetwork, so
 * the time zone and the root check describe the moment of the call, not the moment of
 * construction.
 */
package com.valtavio.consumer.features.shared.spicerequests;

import android.os.Build;

import com.valtavio.consumer.features.root.RootChecker;
import com.valtavio.consumer.features.shared.models.DeviceResponse;
import com.valtavio.consumer.networking.NetworkRequest;
import com.valtavio.consumer.utilities.DateTimeUtils;

import java.util.GregorianCalendar;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class DeviceRequest extends NetworkRequest<DeviceResponse> {
    public static final HttpMethod HTTP_METHOD = HttpMethod.POST;

    public String appVersion;
    public String installationId;
    public String pushNotificationToken;

    public DeviceRequest(Params params, String appVersion, String installationId, String pushNotificationToken) {
        super(params);

        this.appVersion = appVersion;
        this.installationId = installationId;
        this.pushNotificationToken = pushNotificationToken;
    }

    @Override
    public DeviceResponse loadDataFromNetwork() throws Exception {
        // One calendar feeds both the offset and the abbreviation, so both describe the same zone
        // and instant.
        GregorianCalendar calendar = new GregorianCalendar();
        String finalApiUrl = apiUrl + "/Device";
        HttpHeaders httpHeaders = this.httpHeaders;

        int deviceType =  3; // Android
        String osVersion = "Android " + Build.VERSION.RELEASE;
        long gmtOffset = DateTimeUtils.getGmtOffset(calendar);
        String gmtAbbreviation = DateTimeUtils.getGmtAbbreviation(calendar);

        // A linked map keeps the fields in the order they are added, and each key is added once.
        MultiValueMap<String, String> body = new LinkedMultiValueMap<>();
        body.add("DeviceType", Integer.toString(deviceType));
        body.add("OSVersion", osVersion);
        body.add("AppVersion", appVersion);
        body.add("DeviceGUID", installationId);
        body.add("DeviceToken", pushNotificationToken);
        body.add("GMTAbbreviation", gmtAbbreviation);
        body.add("GMTOffset", Long.toString(gmtOffset));
        // Runs the root check on every request and sends "true" or "false".
        body.add("Rooted", Boolean.toString(RootChecker.isDeviceRooted()));

        // toSingleValueMap keeps the first value for each key, which loses nothing here because
        // each key has one value.
        HttpEntity<?> request = new HttpEntity<Object>(body.toSingleValueMap(), httpHeaders);

        ResponseEntity<DeviceResponse> response = createRestTemplate().exchange(finalApiUrl, HTTP_METHOD, request, DeviceResponse.class);

        return response.getBody();
    }
}
