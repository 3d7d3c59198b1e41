/*
 * Holds the app's login session. Screens observe it through a BehaviorSubject of
 * NetworkResource<User>. Session tokens are pushed into HttpHeadersPool and copied to
 * PfSharedPreferences so a later process can restore them. login runs two chained network calls, a
 * CSRF token fetch and then the login itself, on the io scheduler and handles results on the main
 * thread; success goes through signIn. getUser rebuilds the session from preferences when the
 * subject holds nothing usable. logout starts a server logout and then clears repositories, tokens
 * and stored user fields at once, without waiting. getInstance hands out one shared instance bound
 * to App.app.
 */
package com.valtavio.consumer.features.authentication

import android.annotation.SuppressLint
import android.content.Context

import com.valtavio.consumer.App
import com.valtavio.consumer.common.extensions.toDeferedSingle
import com.valtavio.consumer.data.repos.FeaturesRepositoryK
import com.valtavio.consumer.features.accounts.models.AccountsRepository
import com.valtavio.consumer.features.accounts.models.RebateTotalsRepository
import com.valtavio.consumer.features.accounts.models.TransactionHistoryRepository
import com.valtavio.consumer.features.allocations.models.AllocationsRepository
import com.valtavio.consumer.features.authentication.models.CsrfTokenResponse
import com.valtavio.consumer.features.authentication.models.LoginResponse
import com.valtavio.consumer.features.authentication.networking.CsrfTokenRequest
import com.valtavio.consumer.features.authentication.networking.LoginRequest
import com.valtavio.consumer.features.authentication.networking.LogoutRequest
import com.valtavio.consumer.features.geofence.WorkManagerGeofenceWrapper
import com.valtavio.consumer.features.giftcards.models.GiftCardsRepository
import com.valtavio.consumer.features.giftcards.models.PaymentMethodsRepository
import com.valtavio.consumer.features.linkedbank.models.BankAccountRepository
import com.valtavio.consumer.features.linkedcards.models.LinkedCardsRepository
import com.valtavio.consumer.features.pushnotifications.PushNotificationRegistrationHelper
import com.valtavio.consumer.features.reservations.models.ReservationsRepository
import com.valtavio.consumer.features.shared.models.FeaturesRepository
import com.valtavio.consumer.features.transfer.models.TransfersRepository
import com.valtavio.consumer.features.users.UsersRepository
import com.valtavio.consumer.features.users.models.User
import com.valtavio.consumer.features.wellness.models.WellnessRepository
import com.valtavio.consumer.networking.HttpHeadersPool
import com.valtavio.consumer.networking.NetworkRequest
import com.valtavio.consumer.networking.NetworkResource
import com.valtavio.consumer.networking.NetworkStatus
import com.valtavio.consumer.networking.NetworkingExceptionUtils
import com.valtavio.consumer.storage.PfSharedPreferences
import com.valtavio.consumer.utilities.Environment
import com.valtavio.consumer.utilities.PfUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.internal.operators.single.SingleJust
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import org.springframework.http.HttpHeaders

import timber.log.Timber

class SessionManager(var context: Context) {
    var pfSharedPreferences: PfSharedPreferences
    /**
     * Starts with no value. The first value comes from getUser or login. A status of UNKNOWN makes
     * the next getUser call try to restore from preferences again.
     */
    var userBehaviorSubject: BehaviorSubject<NetworkResource<User>> = BehaviorSubject.create()

    /**
     * Carries either an email and password, or only an encryptedAuthString through the second
     * constructor, which leaves email and password null. login passes all three to LoginRequest.
     */
    class LoginCredentials(var email: String?, var password: String?) {
        var encryptedAuthString: String? = null

        constructor(encryptedAuthString: String?) : this(null, null) {
            this.encryptedAuthString = encryptedAuthString
        }

    }

    /**
     * The two anti-forgery parts are joined with a colon, so "c" and "f" become "c:f". That token
     * is persisted, but the CSRF token is kept only in the pool, so getUser restores only the
     * first.
     */
    fun extractDataFromCsrfTokenResponse(response: CsrfTokenResponse) {
        HttpHeadersPool.setCsrfToken(response.csrfToken)
        val antiForgeryToken = response.antiForgeryCookieToken + ":" + response.antiForgeryFormToken
        HttpHeadersPool.setAntiForgeryToken(antiForgeryToken)
        pfSharedPreferences.saveAntiForgeryToken(antiForgeryToken)
    }

    val user: BehaviorSubject<NetworkResource<User>>
        /**
         * Named user() for Java callers. It always goes through getUser, so reading the property
         * can run the restore step.
         */
        @JvmName("user") get() = getUser()

    fun getUser(): BehaviorSubject<NetworkResource<User>> {
        // Restoring runs only when the subject is empty or its last status is UNKNOWN. A success,
        // loading or UNAUTHORIZED value is returned untouched.
        if (userBehaviorSubject.value == null || userBehaviorSubject.value!!.status === NetworkStatus.UNKNOWN) {

            // reinstate user data if sharedpreferences are set
            val userGuid: String? = pfSharedPreferences.userGuid
            val userEmail: String? = pfSharedPreferences.userEmail
            val userRoles: Set<String>? = pfSharedPreferences.userRoles
            val userCardType: Int = pfSharedPreferences.userCardType
            val userZipCode: String? = pfSharedPreferences.userZipCode
            // All five stored fields must be present. Any null or empty string or role set, or a
            // card type of -1 or below, means no user is rebuilt.
            val user: User? = if ((userGuid == null) || userGuid.isEmpty()
                 || (userEmail == null) || userEmail.isEmpty()
                 || (userRoles == null) || userRoles.isEmpty()
                 || userCardType <= -1 || (userZipCode == null) || userZipCode.isEmpty()) {
                null
            } else {
                User().apply {
                    guid = userGuid
                    email = userEmail
                    setRoles(userRoles)
                    cardType = userCardType
                    zipCode = userZipCode
                }
            }

            if (user != null) {
                userBehaviorSubject.onNext(NetworkResource.success(user))
            } else {
                // On failure the subject holds UNKNOWN with null data, so every later getUser call
                // retries the restore.
                userBehaviorSubject.onNext(NetworkResource.error(NetworkStatus.UNKNOWN, null, null))
            }

            // The pool gets the stored access and anti-forgery tokens. The CSRF token is cleared
            // because it is never persisted, and login fetches a fresh one.
            HttpHeadersPool.setAuthToken(pfSharedPreferences.accessToken)
            HttpHeadersPool.setCsrfToken(null)
            HttpHeadersPool.setAntiForgeryToken(pfSharedPreferences.antiForgeryToken)
        }


        return userBehaviorSubject
    }

    fun login(loginCredentials: LoginCredentials) {
        if (userBehaviorSubject.value != null) {
            // While loading, the previous user data is kept, so observers still see the last known
            // user.
            userBehaviorSubject.onNext(NetworkResource.loading(userBehaviorSubject.value!!.data))
        } else {
            userBehaviorSubject.onNext(NetworkResource.loading(null))
        }
        // First stage: the installation id goes into a CsrfTokenRequest. loadDataFromNetwork runs
        // synchronously inside map, so it happens on the io thread.
        PushNotificationRegistrationHelper.getUniqueInstallationId()
            .toDeferedSingle()
            .flatMap { deviceGuid: String ->
                SingleJust(
                    CsrfTokenRequest(
                        NetworkRequest.Params(
                            Environment.getInstance().apiUrl,
                            HttpHeadersPool.getHttpHeadersCsrfAndAntiForgery(deviceGuid)
                        )
                    )
                )
            }
            .map { obj: CsrfTokenRequest -> obj.loadDataFromNetwork() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableSingleObserver<Any>() {
                override fun onSuccess(networkingResponse: Any) {
                    val csrfTokenResponse = networkingResponse as CsrfTokenResponse
                    // The tokens go into the pool before the second chain is built, so the login
                    // request's headers are taken after the new tokens are set.
                    extractDataFromCsrfTokenResponse(csrfTokenResponse)
                    PushNotificationRegistrationHelper
                        .getUniqueInstallationId()
                        .toDeferedSingle()
                        .flatMap { deviceGuid: String ->
                            SingleJust(
                                LoginRequest(
                                    NetworkRequest.Params(
                                        Environment.getInstance().apiUrl,
                                        HttpHeadersPool.getHttpHeadersCsrfAndAntiForgery(deviceGuid)
                                    ),
                                    csrfTokenResponse,
                                    loginCredentials.email,
                                    loginCredentials.password,
                                    deviceGuid
                                ).apply { encryptedAuthString = loginCredentials.encryptedAuthString }
                            )
                        }
                        .map { request: LoginRequest -> request.loadDataFromNetwork() }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(object : DisposableSingleObserver<Any>() {
                            override fun onSuccess(any: Any) {
                                val loginResponse = any as LoginResponse
                                signIn(loginResponse)
                            }

                            // login has already emitted a loading value, so value!! has something
                            // to read here. Previous user data is carried into the error state.
                            override fun onError(e: Throwable) {
                                Timber.e(e)
                                if (e is Exception) {
                                    // Only Exception subclasses change the subject. Other
                                    // Throwables are just logged.
                                    if (userBehaviorSubject != null) {
                                        userBehaviorSubject.onNext(NetworkResource.error(
                                            NetworkingExceptionUtils.convertExceptionToNetworkStatus(e),
                                            null,
                                            userBehaviorSubject.value!!.data
                                        ))
                                    }
                                }
                            }
                        })
                }

                // A failed CSRF fetch ends the login here with the converted status, and no login
                // request is sent.
                override fun onError(e: Throwable) {
                    Timber.e(e)
                    if (e is Exception) {
                        if (userBehaviorSubject != null) {
                            userBehaviorSubject.onNext(
                                NetworkResource.error(
                                    NetworkingExceptionUtils.convertExceptionToNetworkStatus(e),
                                    null,
                                    userBehaviorSubject.value!!.data
                                )
                            )
                        }
                    }
                }
            })
    }

    /**
     * The Disposable from subscribe is not kept, so nothing can cancel the logout call.
     */
    @SuppressLint("CheckResult")
    fun logout() {
        // The pool's tokens are cleared below before the installation id arrives, so the request
        // gets a copy of the headers that still carries this session's tokens.
        val authToken = HttpHeadersPool.authToken
        val antiForgeryToken = HttpHeadersPool.antiForgeryToken
        // Log the user out on the server as well.
        PushNotificationRegistrationHelper.getUniqueInstallationId()
            .toDeferedSingle()
            .flatMap { uniqueInstallationId: String ->
                val httpHeaders = HttpHeaders()
                // The pool's headers are copied into a new HttpHeaders, then the captured
                // Authorization and verification tokens are added to that copy.
                httpHeaders.putAll(HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(
                    LogoutRequest.HTTP_METHOD,
                    uniqueInstallationId
                ))
                HttpHeadersPool.addRequestHeader(httpHeaders, "Authorization", "Bearer " + authToken)
                HttpHeadersPool.addRequestHeader(httpHeaders, "__RequestVerificationToken", antiForgeryToken)
                val logoutRequest = LogoutRequest(
                    NetworkRequest.Params(
                        Environment.getInstance().apiUrl,
                        httpHeaders
                    )
                )
                SingleJust(logoutRequest)
            }
            .map { request: LogoutRequest -> request.loadDataFromNetwork() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableSingleObserver<Any>() {
                // The result is only cast. Local sign-out below does not depend on it.
                override fun onSuccess(any: Any) {
                    val response = any as LogoutRequest.Response
                }

                // A failed server logout is only logged, and the local clearing has already
                // happened.
                override fun onError(e: Throwable) {
                    Timber.e(e)
                }
            })

        // Local teardown runs right after subscribe returns, in the order shown, on the calling
        // thread.
        val geofenceWrapper = WorkManagerGeofenceWrapper()
        geofenceWrapper.stopTracking(context)

        // Each repository drops its cached data for the signed-in user, so the next account starts
        // empty.
        AccountsRepository.clearLoggedInUserData()
        AllocationsRepository.clearLoggedInUserData()
        BankAccountRepository.getInstance().clearLoggedInUserData()
        FeaturesRepository.clearLoggedInUserData()
        FeaturesRepositoryK.clearCache()
        GiftCardsRepository.clearLoggedInUserData()
        LinkedCardsRepository.clearLoggedInUserData()
        PaymentMethodsRepository.clearLoggedInUserData()
        RebateTotalsRepository.clearLoggedInUserData()
        ReservationsRepository.clearLoggedInUserData()
        TransactionHistoryRepository.clearLoggedInUserData()
        TransfersRepository.clearLoggedInUserData()
        UsersRepository.clearLoggedInUserData()
        WellnessRepository.clearLoggedInUserData()
        HttpHeadersPool.setAuthToken(null)
        pfSharedPreferences.deleteAccessToken()
        HttpHeadersPool.setAntiForgeryToken(null)
        pfSharedPreferences.deleteAntiForgeryToken()
        // Emitting UNKNOWN makes getUser try a restore on its next call. The stored user fields
        // deleted below leave that restore with nothing to rebuild.
        userBehaviorSubject.onNext(NetworkResource.error(NetworkStatus.UNKNOWN, null, User()))
        pfSharedPreferences.deleteUserGuid()
        pfSharedPreferences.deleteUserRoles()
        pfSharedPreferences.deleteUserCardType()
        pfSharedPreferences.deleteUserZipCode()
        pfSharedPreferences.deleteUserEmail()
        pfSharedPreferences.deleteIv()
        pfSharedPreferences.deleteLauth()

        // Removes the keystore entry under the alias "cred".
        KeyStoreHelper.deleteKeyFromKeyStore("cred")
    }

    /**
     * Keeps the current user data but sets status UNAUTHORIZED. The subject must already hold a
     * value, or value!! throws.
     */
    fun markSessionExpired() {
        userBehaviorSubject.onNext(NetworkResource.error(NetworkStatus.UNAUTHORIZED, null, userBehaviorSubject.value!!.data))
    }

    fun signIn(loginResponse: LoginResponse) {
        // The CSRF token is only needed for login, so it is cleared once the access token is in
        // place.
        HttpHeadersPool.setCsrfToken(null)
        HttpHeadersPool.setAuthToken(loginResponse.accessToken)
        val accessToken = loginResponse.accessToken
        pfSharedPreferences.saveAccessToken(accessToken)
        // Joined the same way as in extractDataFromCsrfTokenResponse, for example "c:f", and saved
        // so getUser can put it back into the pool later.
        val antiForgeryToken = loginResponse.antiForgeryCookieToken + ":" + loginResponse.antiForgeryFormToken
        HttpHeadersPool.setAntiForgeryToken(antiForgeryToken)
        pfSharedPreferences.saveAntiForgeryToken(antiForgeryToken)
        // Observers get the success before the user fields are written to preferences below.
        userBehaviorSubject.onNext(NetworkResource.success(loginResponse.user))

        // These five fields are exactly the ones getUser needs to rebuild a user.
        val user = loginResponse.user
        pfSharedPreferences.saveUserGuid(user.guid)
        pfSharedPreferences.saveUserEmail(user.email)
        pfSharedPreferences.saveUserRoles(PfUtils.convertRolesToStringSet(user.roles))
        pfSharedPreferences.saveUserCardType(user.cardType)
        pfSharedPreferences.saveUserZipCode(user.zipCode)

        // The device request is started only after tokens and user data are in place.
        App.app.doMakeDeviceRequest()
    }

    /**
     * Changes the current User object in place, with no new emission, so observers are not
     * notified. Both the subject value and its data must be non-null.
     */
    fun updateCardType(type: Int) {
        userBehaviorSubject.value!!.data!!.cardType = type
        // Persisted so a later restore in getUser gets the new card type.
        pfSharedPreferences.saveUserCardType(type)
    }

    init {
        pfSharedPreferences = PfSharedPreferences(context)
    }

    companion object {
        @JvmField
        var ourInstance: SessionManager? = null

        /**
         * Synchronized, so concurrent first calls create only one instance. ourInstance is a
         * public field, so it can also be set directly.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): SessionManager {
            if (ourInstance == null) {
                ourInstance = SessionManager(App.app)
            }
            return ourInstance!!
        }
    }
}
