/*
 * Sends debug, error and info messages to android.util.Log under a tag that getTag builds from the
 * fixed text "TransportRuntime." and the caller's tag. It also runs a zzhd callable, and runs it
 * again with the binder calling identity cleared if the first call throws SecurityException.
 */
package androidx.cardview;

import android.os.Binder;
import android.util.Log;

import androidx.appcompat.view.SupportMenuInflater$$ExternalSyntheticOutline0;

import com.google.android.gms.internal.measurement.zzhd;

public final class R$dimen {
    public static void d(String str, String str2, Object obj) {
        Log.d(getTag(str), String.format(str2, obj));
    }

    public static void e(String str, String str2, Throwable th) {
        Log.e(getTag(str), str2, th);
    }

    public static String getTag(String str) {
        return SupportMenuInflater$$ExternalSyntheticOutline0.m("TransportRuntime.", str);
    }

    public static void i(String str, String str2) {
        Log.i(getTag(str), str2);
    }

    // Retries the call with the caller's binder identity cleared when it is denied.
    public static Object zza(zzhd callable) {
        try {
            return callable.zza();
        } catch (SecurityException unused) {
            long clearCallingIdentity = Binder.clearCallingIdentity();
            try {
                return callable.zza();
            } finally {
                // This is in finally, so the identity is restored even when the retry throws; a
                // second SecurityException reaches the caller.
                Binder.restoreCallingIdentity(clearCallingIdentity);
            }
        }
    }

    public static void d(String str, String str2, Object... objArr) {
        Log.d(getTag(str), String.format(str2, objArr));
    }
}
