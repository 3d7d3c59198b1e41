/*
 * Runs as a WorkManager task that reads the device location and turns it into a geohash. Only when
 * that geohash differs from the one stored in geofence preferences does it store the new value and
 * ask the server for geofence notifications. The static helper is shared with
 * GeofenceIntentService, which calls it without the comparison. The helper blocks on the
 * installation id and the network call, so it must run off the main thread, as both callers do.
 */
package com.valtavio.consumer.features.geofence;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.valtavio.consumer.features.geofence.networking.GeofenceRequest;
import com.valtavio.consumer.features.location.BackgroundLocationHelper;
import com.valtavio.consumer.features.notifications.models.NotificationList;
import com.valtavio.consumer.features.pushnotifications.NotificationManagerWrapper;
import com.valtavio.consumer.features.pushnotifications.PushNotificationRegistrationHelper;
import com.valtavio.consumer.networking.HttpHeadersPool;
import com.valtavio.consumer.networking.NetworkRequest;
import com.valtavio.consumer.storage.PfSharedPreferencesGeofence;
import com.valtavio.consumer.utilities.Environment;
import com.valtavio.consumer.utilities.Geohasher;

import timber.log.Timber;

public class CheckLocationWorker extends Worker {

    public CheckLocationWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Location location = BackgroundLocationHelper.getLocation(getApplicationContext());
        if (location != null) {
            String geohash = Geohasher.encode(location.getLatitude(), location.getLongitude(),
                    7);
            //check to see if the location changed.  If it did, make the geofence request
            PfSharedPreferencesGeofence preferences = new PfSharedPreferencesGeofence(getApplicationContext());
            String lastKnownGeohash = preferences.getLastKnownGeohash();
            // An empty stored value counts as a move, and a matching geohash sends nothing. The
            // new geohash is saved before the request, so a failed request is not retried until
            // the device reaches another cell.
            if (TextUtils.isEmpty(lastKnownGeohash)) {
                // first time, assume we moved
                preferences.saveLastKnownGeohash(geohash);
                makeGeofenceRequestAndPostNotifications(getApplicationContext(), location, geohash);
            } else if (lastKnownGeohash != null && !lastKnownGeohash.equals(geohash)) {
                // we moved, make the web call and post any notifications
                preferences.saveLastKnownGeohash(geohash);
                makeGeofenceRequestAndPostNotifications(getApplicationContext(), location, geohash);
            }
        } else {
            Timber.e("location is null");
        }
        // Success is returned on every path, including a null location or a failed request, so
        // WorkManager does not retry this run; the periodic schedule brings the next check.
        return new Result.Success();
    }

    public static void makeGeofenceRequestAndPostNotifications(Context context, Location location, String geohash) {
        Task<String> task = PushNotificationRegistrationHelper.getUniqueInstallationId();
        try {
            // Tasks.await blocks until the installation id is ready. It throws on the main thread
            // or when the task fails, and that exception is caught below.
            String installationId = Tasks.await(task);
            NotificationManagerWrapper manager = new NotificationManagerWrapper(context);
            NetworkRequest.Params requestParams = new NetworkRequest.Params(
                    Environment.getInstance().getApiGatewayUrl(),
                    HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(
                            GeofenceRequest.getHTTP_METHOD(), installationId));
            GeofenceRequest request = new GeofenceRequest(requestParams, location, geohash);
            NotificationList notificationList = request.loadDataFromNetwork();
            // Only the first notification in the list is posted, and an empty list posts nothing.
            if(notificationList.size() > 0) {
                manager.sendNotification(notificationList.get(0));
            }
        } catch (Exception exception) {
            Timber.e("Exception while making GeofenceRequest Exception: %s",
                    String.valueOf(exception));
        }
    }
}
