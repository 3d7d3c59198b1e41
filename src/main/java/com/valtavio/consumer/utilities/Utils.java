/*
 * Stateless static helpers used across the app: they launch system screens and in-app web views,
 * build clickable link spans, check camera and manifest features, geocode addresses, turn streams
 * and arrays into strings, convert units, hash text to hex and log request headers and bodies. No
 * method here calls another or keeps state, so any of them can be called alone and in any order.
 * Several come in near-identical groups: three array formatters, two hex-digest hashers, and three
 * web-link span builders. A change to one of these usually belongs in its siblings too.
 */
package com.valtavio.consumer.utilities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.valtavio.consumer.R;
import com.valtavio.consumer.features.linkedcards.views.LinkCardActivity;
import com.valtavio.consumer.features.shared.WebViewActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpHeaders;

public final class Utils {

    /**
     * Reads this activity's own manifest entry and returns true when it declares a
     * parentActivityName. A NameNotFoundException for the activity's component is rethrown
     * unchecked rather than returned as false.
     */
    public static boolean activityHasParent(Activity act) {
        PackageManager pm = act.getPackageManager();
        ActivityInfo info = null;
        try {
            info = pm.getActivityInfo(act.getComponentName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        return info.parentActivityName  != null;
    }

    /**
     * True only when the device declares the camera autofocus feature. It says nothing about which
     * camera has it or whether a camera is free right now.
     */
    public static boolean cameraHasAutoFocus(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
            return true;
        }
        return false;
    }

    /**
     * Rounds up to whole miles, so any positive distance gives at least 1. For example, 2000 m is
     * 2000 / 1609.34 ≈ 1.24, which becomes 2, while 0 m stays 0.
     */
    public static final int convertMetersToClosestHighestMiles(float meters) {
        final float METERS_PER_MILE = 1609.34f;
        return (int) Math.ceil(meters / METERS_PER_MILE);
    }

    /**
     * Joins the elements' toString values with commas and no spaces inside brackets, and null
     * elements print as null. {a, b} gives [a,b], and a null or empty array gives [].
     */
    public static String convertToStringRepresentation(final Object[] array){
        final StringBuilder builder = new StringBuilder("[");
        if(array!= null){
            for (int i = 0; i < array.length; i++) {
                builder.append(array[i]);
                if(i != array.length - 1){
                    builder.append(",");
                }
            }
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * Replaces whatever is on the clipboard with plain text. The label is the clip's description,
     * not its content.
     */
    public static void copyToClipboard(Context context, String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(label, text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Scales the image through UiUtils.getScaledBitmap with 1000 by 1000 as the bounds, re-encodes
     * it as PNG and wraps the bytes. It returns null when no bitmap comes back.
     */
    public static ByteArrayResource createByteArrayResource(final String imagePath) {
        Bitmap bitmap = UiUtils.getScaledBitmap(imagePath, 1000, 1000);
        ByteArrayResource byteArrayResource = null;

        if(bitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();

            // The anonymous subclass reports the image path as its filename, which a plain
            // ByteArrayResource does not. Code that needs a filename for the bytes, such as a
            // multipart file part, therefore gets one.
            byteArrayResource = new ByteArrayResource(byteArray) {
                @Override
                public String getFilename() {
                    return imagePath;
                }
            };
        }
        return byteArrayResource;
    }

    /**
     * Builds a span whose click opens WebViewActivity, passing the int link through to
     * WebViewActivity.newIntent unchanged. It uses the accent colours with the solid background
     * colour; the String overload further down differs only in the link type.
     */
    public static ClickableSpan createClickableWebLinkSpan(final Context context, final int link) {
        return new TouchableSpan(
                ContextCompat.getColor(context, R.color.color_accent),
                ContextCompat.getColor(context, R.color.color_accent_alpha26),
                ContextCompat.getColor(context, R.color.background),
                ContextCompat.getColor(context, R.color.background)) {

            @Override
            public void onClick(View v) {
                context.startActivity(WebViewActivity.newIntent(context, link));
            }
        };
    }

    /**
     * Returns a path only; no file is written here. The name is IMG_ plus a yyyyMMdd_HHmmss
     * timestamp and .jpg, so two calls within the same second produce the same File.
     */
    public static File createImageFile() throws IOException {
        File photoFile = null;
        @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timeStamp + ".jpg";
            File externalSDCardDirectory = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), "AppPhotos");
            // When the AppPhotos folder is missing it is created; a failed mkdir is only logged,
            // and the File is still returned.
            if (!externalSDCardDirectory.isDirectory()) {
                if (!externalSDCardDirectory.mkdir()) {
                    Log.e("Utils.createImageFile", "photo directory not created");
                }
            }
            photoFile = new File(externalSDCardDirectory, imageFileName);
        return photoFile;
    }

    /**
     * Works like createClickableWebLinkSpan with a String link, but uses the transparent
     * background colour in place of the solid one.
     */
    public static ClickableSpan createLightClickableWebLinkSpan(final Context context, final String link) {
        return new TouchableSpan(
                ContextCompat.getColor(context, R.color.color_accent),
                ContextCompat.getColor(context, R.color.color_accent_alpha26),
                ContextCompat.getColor(context, R.color.background_transparent),
                ContextCompat.getColor(context, R.color.background_transparent)) {

            @Override
            public void onClick(View v) {
                context.startActivity(WebViewActivity.newIntent(context, link));
            }
        };
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in. The user still places the call.
     */
    public static void dialPhoneNumber(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        context.startActivity(intent);
    }

    /**
     * UUID.toString is 36 characters with dashes at indexes 8, 13, 18 and 23. The five substrings
     * skip exactly those, leaving 32 lowercase hex digits.
     */
    public static String generateUUID(){
        //Generate a random UUID
        String uuid = UUID.randomUUID().toString();

        //Remove the dashes
        uuid = uuid.substring(0,8) + uuid.substring(9,13) + uuid.substring(14,18) +
                uuid.substring(19, 23) + uuid.substring(24,uuid.length());
        return uuid;
    }

    /**
     * Returns the first geocoder match, or null. Null also covers a device with no geocoder
     * backend, no match, an I/O failure and an argument the geocoder rejects.
     */
    public static Address geocodeAddress(Context context, String addressString) {
        Geocoder geocoder = new Geocoder(context);
        boolean isPresent = Geocoder.isPresent();
        Address address = null;
        if (isPresent) {
            try {
                List<Address> addresses = geocoder.getFromLocationName(addressString, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    address = addresses.get(0);
                }
            } catch (IllegalArgumentException | IOException e) {
                // lookup failed, no address is returned
            }
        }
        return address;
    }

    /**
     * Counts the camera ids reported by CameraManager. When camera access fails, the stack trace
     * is printed and 0 is returned, the same as for a device with no cameras.
     */
    @TargetApi(21)
    public static int getNumberOfCameras(Context context){
        int numberOfCameras = 0;
        CameraManager mgr = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            numberOfCameras=mgr.getCameraIdList().length;
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return numberOfCameras;
    }

    public static Uri getResourceUri(Context context, int resourceId) {
        StringBuilder imageUri = new StringBuilder();
        imageUri.append(ContentResolver.SCHEME_ANDROID_RESOURCE);
        imageUri.append("://");
        imageUri.append(context.getResources().getResourcePackageName(resourceId));
        imageUri.append('/');
        imageUri.append(context.getResources().getResourceTypeName(resourceId));
        imageUri.append('/');
        imageUri.append(context.getResources().getResourceEntryName(resourceId));

        return Uri.parse(imageUri.toString());
    }

    /**
     * Decodes the stream as UTF-8 in 1024-char chunks until read returns -1. Any failure returns
     * null instead of partial text, and the stream is not closed here, so closing it stays with
     * the caller.
     */
    public static String inputStreamToString(InputStream inputStream) {
        char[] buffer = new char[1024];
        StringBuilder out = new StringBuilder();
        Reader in;
        try {
            in = new InputStreamReader(inputStream, "UTF-8");

            for (; ; ) {
                int rsz = in.read(buffer);
                if (rsz < 0) {
                    break;
                }
                // Only the rsz characters just read are appended, because the rest of the buffer
                // can still hold the previous chunk.
                out.append(buffer, 0, rsz);
            }
        } catch (Exception e) {
            return null;
        }

        return out.toString();
    }

    /**
     * @return the hex MD5 digest of the UTF-8 bytes, or an error message if hashing fails
     */
    public static String hashMD5(String uncoded) {
        // A null input throws NullPointerException from getBytes, which neither catch block
        // handles.
        String output;

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(uncoded.getBytes("UTF-8"));
            byte[] digest = md.digest();

            // turn byte into hex
            StringBuffer hexString = new StringBuffer();
            for (int i=0;i<digest.length;i++) {
                // Adding 0x100 forces three hex digits, so substring(1) keeps exactly two,
                // including any leading zero. Byte 0x0a gives 10 + 256 = 266, "10a", then "0a";
                // byte -1 masks to 255, then 511, "1ff", then "ff".
                String str = Integer.toString( ( digest[i] & 0xff ) + 0x100, 16).substring( 1 );
                hexString.append(str);
            }

            output = hexString.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            output = "error converting String to bytes";
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            output = "MD5 error";
        }

        return output;
    }

    /**
     * Uses the same hex encoding as hashMD5 but with SHA-256, giving 64 hex characters. On failure
     * it returns one of the messages below in place of a digest.
     */
    public static String hashSha256(String uncoded) {
        String output;

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(uncoded.getBytes("UTF-8"));
            byte[] digest = md.digest();

            // turn byte into hex
            StringBuffer hexString = new StringBuffer();
            for (int i=0;i<digest.length;i++) {
                String str = Integer.toString( ( digest[i] & 0xff ) + 0x100, 16).substring( 1 );
                hexString.append(str);
            }

            output = hexString.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            output = "error converting String to bytes";
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            output = "SHA-256 error";
        }

        return output;
    }

    /**
     * Logs each header name with only its first value, at debug level.
     */
    public static void printHttpHeaders(HttpHeaders headers) {
        Object[] keysAsObjects = headers.keySet().toArray();
        String[] keys = new String[keysAsObjects.length];

        for (int i = 0; i < keys.length; i++) {
            keys[i] = keysAsObjects[i].toString();
        }

        for (int i = 0; i < keys.length; i++) {
            Log.d("Utils.printHttpHeaders", keys[i] + ": " + headers.get(keys[i]).get(0));
        }
    }

    /**
     * Logs each entry as key: value using the value's toString, so a null value prints as null.
     */
    public static void printPostBody(Map<String, ? extends Object> postBody) {
        Object[] keysAsObjects = postBody.keySet().toArray();
        String[] keys = new String[keysAsObjects.length];

        for (int i = 0; i < keys.length; i++) {
            keys[i] = keysAsObjects[i].toString();
        }

        for (int i = 0; i < keys.length; i++) {
            Log.d("Utilities.printPostBody", keys[i] + ": " + postBody.get(keys[i]));
        }
    }

    /**
     * Hands the web view's own print adapter to the system print service with default attributes.
     * jobName names both the adapter's document and the job, and the returned PrintJob can be used
     * to follow its state.
     */
    public static PrintJob printWebview(Activity activity, WebView webView, String jobName) {
        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);

        // Get a print adapter instance
        PrintDocumentAdapter printAdapter = null;
        printAdapter = webView.createPrintDocumentAdapter(jobName);

        // Create a print job with name and adapter instance
        return printManager.print(jobName,
                printAdapter,
                new PrintAttributes.Builder().build());
    }

    /**
     * Opens the screen that links a new card, the way to add a payment method.
     */
    public static void startAddPaymentMethodActivity(Context context) {
        context.startActivity(LinkCardActivity.newIntent(context, null));
    }

    /**
     * The recipients go in EXTRA_EMAIL while the data is a bare mailto:, so only mailto handlers
     * are offered. Subject and body are added only when they are non-empty.
     */
    public static void startEmail(Context context, String[] emailAddresses, String subject, String text) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:")); // only email apps should handle this

        emailIntent.putExtra(Intent.EXTRA_EMAIL, emailAddresses);
        if (subject != null && !subject.isEmpty())
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (text != null && !text.isEmpty())
            emailIntent.putExtra(Intent.EXTRA_TEXT, text);

        // Checking resolveActivity first shows a generic error toast instead of letting
        // startActivity throw when no app can handle the intent.
        if (emailIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(emailIntent);
        } else {
            UiUtils.showToast(context, context.getString(R.string.shared_error_generic_full));
        }
    }

    /**
     * String-link version of the int overload above, with the same solid background colours.
     */
    public static ClickableSpan createClickableWebLinkSpan(final Context context, final String url) {
        return new TouchableSpan(
                ContextCompat.getColor(context, R.color.color_accent),
                ContextCompat.getColor(context, R.color.color_accent_alpha26),
                ContextCompat.getColor(context, R.color.background),
                ContextCompat.getColor(context, R.color.background)) {

            @Override
            public void onClick(View v) {
                context.startActivity(WebViewActivity.newIntent(context, url));
            }
        };
    }

    /**
     * Uses the same bracketed, comma-joined format as the Object[] overload, with each double in
     * Java's default form: {1.5, 2.0} gives [1.5,2.0].
     */
    public static String convertToStringRepresentation(final double[] coords){
        final StringBuilder builder = new StringBuilder("[");
        if(coords!= null){
            for (int i = 0; i < coords.length; i++) {
                builder.append(coords[i]);
                if(i != coords.length - 1){
                    builder.append(",");
                }
            }
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * int version of the same format: {1, 2, 3} gives [1,2,3], and null gives [].
     */
    public static String convertToStringRepresentation(final int[] array){
        final StringBuilder builder = new StringBuilder("[");
        if(array!= null){
            for (int i = 0; i < array.length; i++) {
                builder.append(array[i]);
                if(i != array.length - 1){
                    builder.append(",");
                }
            }
        }
        builder.append("]");
        return builder.toString();
    }
}
