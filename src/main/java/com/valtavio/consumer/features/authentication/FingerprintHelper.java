/*
 * Wraps the Android fingerprint API, which needs API 23 or later as the TargetApi marks. The
 * static check reports whether hardware is present and a fingerprint is enrolled. An instance
 * receives the framework's authentication callbacks and sends them to a caller-supplied Callback
 * with two methods. A caller may call setCryptoObject first and then calls
 * startListeningForFingerprint. From then on, a success reaches onAuthenticated and every other
 * framework event reaches onError.
 */
package com.valtavio.consumer.features.authentication;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import timber.log.Timber;

/**
 * A helper for fingerprint authentication.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHelper extends FingerprintManager.AuthenticationCallback {

    /**
     * Receives the result of a listening session: one success method and one catch-all error
     * method.
     */
    public interface Callback {

        void onAuthenticated(FingerprintManager.AuthenticationResult result);

        void onError();
    }

    public Callback callback;
    public FingerprintManager.CryptoObject cryptoObject;
    public FingerprintManager fingerprintManager;

    /**
     * Lets callers check availability before building a helper. A null context is rejected with an
     * exception rather than treated as unavailable.
     */
    public static boolean isFingerprintAuthAvailable(Context context) {
        if (context == null) {
            throw new IllegalArgumentException();
        }
        FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        // getSystemService returns null on devices without the fingerprint service, so the check
        // reports false instead of throwing.
        if (fingerprintManager == null) {
            return false;
        }
        return (fingerprintManager.isHardwareDetected() &&
                fingerprintManager.hasEnrolledFingerprints());
    }

    public FingerprintHelper(Context context, Callback callback) {
        if (context == null || callback == null) {
            throw new IllegalArgumentException();
        }

        // The manager is looked up once and kept for startListeningForFingerprint and the instance
        // availability check.
        fingerprintManager =
                (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        this.callback = callback;
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        super.onAuthenticationError(errorCode, errString);
        Timber.e("errString: %s", String.valueOf(errString));
        // Framework errors, failed matches and help prompts all end in callback.onError(), so the
        // Callback cannot tell a lockout from a bad read or a hint.
        callback.onError();
    }

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        Timber.e("onAuthenticationFailed");
        callback.onError();
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        super.onAuthenticationHelp(helpMsgId, helpString);
        Timber.d("helpString: %s", String.valueOf(helpString));
        callback.onError();
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        // Only this path passes a result on, including any CryptoObject it carries.
        callback.onAuthenticated(result);
    }

    /**
     * Sets {@code CryptoObject} to be used for authentication.
     *
     * @param cryptoObject the {@code CryptoObject} to be used for authentication
     */
    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        // Stays null unless set, in which case the framework authenticates without a crypto
        // operation.
        this.cryptoObject = cryptoObject;
    }

    /**
     * Tells the {@code FingerprintManager} to begin listening for fingerprint input. This will
     * quickly return and will notify the given {@code Callback} when a listening state change has
     * occurred.
     */
    public void startListeningForFingerprint() {
        // Registers this helper as the framework callback, so the overridden methods above receive
        // the events. The CancellationSignal is created inline and not kept.
        fingerprintManager.authenticate(cryptoObject, new CancellationSignal(), 0 /* flags */, this,
                null);
    }

    /**
     * Same test as the static method, but it uses the manager found at construction.
     */
    public boolean isFingerprintAuthAvailable() {
        return (fingerprintManager.isHardwareDetected() &&
                fingerprintManager.hasEnrolledFingerprints());
    }
}
