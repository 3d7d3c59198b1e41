/*
 * Drives the login screen: password and biometric logins go to the shared session manager, and the
 * session's user stream is turned into a login status for the UI. The status, the re-auth email
 * and the biometric flags are LiveData created lazily, so the first read of loginStatus is what
 * subscribes to the user stream, and onCleared disposes that subscription. A successful login on a
 * device with fingerprint support but no stored credentials also raises the ask-to-save flag.
 * saveBiometricLogin then stores the encrypted credentials that shouldTryBiometricLogin checks for
 * and login(cipher) decrypts.
 */
package com.valtavio.consumer.features.authentication.viewmodels

import android.annotation.SuppressLint
import android.app.Application
import android.text.TextUtils

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.valtavio.consumer.features.authentication.FingerprintHelper
import com.valtavio.consumer.features.authentication.KeyStoreHelper
import com.valtavio.consumer.features.authentication.SessionManager
import com.valtavio.consumer.features.authentication.networking.LoginRequest
import com.valtavio.consumer.features.users.models.User
import com.valtavio.consumer.networking.NetworkResource
import com.valtavio.consumer.networking.NetworkStatus
import com.valtavio.consumer.networking.NetworkingExceptionUtils
import com.valtavio.consumer.storage.PfSharedPreferences
import com.valtavio.consumer.utilities.DeviceUtils

import io.reactivex.observers.DisposableObserver

import javax.crypto.Cipher

import timber.log.Timber

class LoginViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Obtained through getInstance rather than constructed, so login and logout here act on that
     * shared session object.
     */
    private val sessionManager = SessionManager.getInstance()

    private var loginStatusLiveData: MutableLiveData<NetworkResource<Unit?>>? = null
    /**
     * Kept so onCleared can dispose it; it stays null until loginStatus is first read.
     */
    private var loggedInUserObserver: DisposableObserver<NetworkResource<User>>? = null

    private var reauthEmailLiveData: MutableLiveData<String?>? = null

    /**
     * Returns nothing; loginStatus, which mirrors sessionManager.getUser(), is this view model's
     * only way to report the outcome.
     */
    fun login(email: String, password: String) {
        sessionManager.login(SessionManager.LoginCredentials(email, password))
    }

    fun logout() {
        sessionManager.logout()
    }

    override fun onCleared() {
        loggedInUserObserver?.dispose()
    }

    /**
     * The status carries no payload, only the status of each user emission: a LOADING user becomes
     * loading(Unit), and any status other than SUCCESS or LOADING becomes an error with that same
     * status.
     */
    val loginStatus: LiveData<NetworkResource<Unit?>> get() {
        if (loginStatusLiveData == null) {
            loginStatusLiveData = MutableLiveData()
            loggedInUserObserver = object : DisposableObserver<NetworkResource<User>>() {
                override fun onNext(loggedInUser: NetworkResource<User>) {
                    when (loggedInUser.status) {
                        NetworkStatus.SUCCESS -> {
                            val prefs = PfSharedPreferences(getApplication())
                            // Offer to save biometric login only when the hardware supports it and
                            // no encrypted credentials are stored yet. The flag is created here if
                            // askToSaveBiometricLogin has not been called yet, and is posted
                            // before the success status.
                            if (FingerprintHelper.isFingerprintAuthAvailable(getApplication()) && TextUtils.isEmpty(prefs.lauth)) {
                                if (askToSaveBiometricLoginLiveData == null) {
                                    askToSaveBiometricLoginLiveData = MutableLiveData()
                                }
                                askToSaveBiometricLoginLiveData!!.postValue(true)
                            }
                            loginStatusLiveData?.postValue(NetworkResource.success(Unit))
                        }
                        NetworkStatus.LOADING -> loginStatusLiveData?.postValue(NetworkResource.loading(Unit))
                        else -> loginStatusLiveData?.postValue(NetworkResource.error(loggedInUser.status, null, Unit))
                    }
                }

                // Only Exceptions are turned into an error status; other Throwables are logged
                // without changing it. After onError the observer gets no more events, so the
                // status stays at that error.
                override fun onError(e: Throwable) {
                    Timber.e(e)
                    if (e is Exception) {
                        loginStatusLiveData?.postValue(
                            NetworkResource.error(NetworkingExceptionUtils.convertExceptionToNetworkStatus(e), null, Unit)
                        )
                    }
                }

                override fun onComplete() {
                }
            }
            sessionManager.getUser().subscribe(loggedInUserObserver!!)
        }
        return loginStatusLiveData!!
    }

    /**
     * Read once from the user the session currently holds; later user changes do not update it. An
     * empty or missing email yields null.
     */
    val reauthEmail: LiveData<String?> get() {
        if (reauthEmailLiveData == null) {
            reauthEmailLiveData = MutableLiveData()
            val email = sessionManager.getUser().value?.data?.email
            if (email != null && email.isNotEmpty()) {
                reauthEmailLiveData!!.value = sessionManager.getUser().value!!.data!!.email
            } else {
                reauthEmailLiveData!!.value = null
            }
        }
        return reauthEmailLiveData!!
    }

    // biometrics
    private var tryBiometricLoginLiveData: MutableLiveData<Boolean>? = null
    private var askToSaveBiometricLoginLiveData: MutableLiveData<Boolean>? = null

    /**
     * Computed once, on the first call. It is true only when fingerprint auth is available, the
     * keystore holds the "cred" key, and both the encrypted credentials and their IV are stored in
     * prefs.
     */
    fun shouldTryBiometricLogin(): LiveData<Boolean> {
        if (tryBiometricLoginLiveData == null) {
            tryBiometricLoginLiveData = MutableLiveData()
            val prefs = PfSharedPreferences(getApplication())
            tryBiometricLoginLiveData!!.value = FingerprintHelper.isFingerprintAuthAvailable(getApplication()) && KeyStoreHelper.keyStoreContainsKey("cred") && !TextUtils.isEmpty(prefs.lauth) && !TextUtils.isEmpty(prefs.iv)
        }
        return tryBiometricLoginLiveData!!
    }

    /**
     * Starts false. If the loginStatus observer already created the flag and posted true, that
     * value is kept.
     */
    fun askToSaveBiometricLogin(): LiveData<Boolean> {
        if (askToSaveBiometricLoginLiveData == null) {
            askToSaveBiometricLoginLiveData = MutableLiveData<Boolean>()
            askToSaveBiometricLoginLiveData!!.setValue(false)
        }
        return askToSaveBiometricLoginLiveData!!
    }

    /**
     * The cipher must be able to decrypt what saveBiometricLogin encrypted. The decrypted auth
     * string is passed to the session in place of an email and password.
     */
    fun login(cipher: Cipher) {
        val prefs = PfSharedPreferences(getApplication())
        val encryptedCredentials = prefs.lauth
        val credentials = KeyStoreHelper.tryDecrypt(cipher, encryptedCredentials)
        sessionManager.login(SessionManager.LoginCredentials(credentials))
    }

    /**
     * Keeps the login's encrypted auth string, encrypted again with the authenticated cipher, in
     * prefs.lauth for login(cipher); initCipherForFingerprintEncrypt saved the cipher's IV in prefs.iv.
     */
    @SuppressLint("CheckResult")
    fun saveBiometricLogin(cipher: Cipher, email: String, password: String) {
        // The auth string includes the installation id, so the write happens only once that id is
        // emitted, possibly after this method returns; until then prefs.lauth is unchanged.
        DeviceUtils.getUniqueInstallationId().subscribe { deviceGuid: String ->
            val authString = LoginRequest.createEncryptedAuthString(email, password, deviceGuid)
            PfSharedPreferences(getApplication()).saveLauth(KeyStoreHelper.tryEncrypt(cipher, authString!!))
        }
    }
}
