/*
 * Maps a device guid to a Single holding a ready request, for one of nine request kinds. Each
 * constructor stores the object it receives and sets classId, and apply branches on classId to
 * cast that object back and build headers and params from Environment and HttpHeadersPool. The
 * input must be a String, since every branch casts it to one; any classId outside 0 to 7, which
 * the FundsTransfer constructor's 8 reaches, builds a TransferRequest. Each branch returns the
 * request wrapped in a SingleJust, so the result can feed a flatMap like the one in SsnFragment.
 */
package com.valtavio.consumer.features.registration

import com.valtavio.consumer.features.accounts.models.Account
import com.valtavio.consumer.features.accounts.networking.EditAccountRequest
import com.valtavio.consumer.features.authentication.SessionManager
import com.valtavio.consumer.features.authentication.networking.CheckFinancialSessionActiveRequest
import com.valtavio.consumer.features.authentication.viewmodels.ChangePasswordViewModel
import com.valtavio.consumer.features.invitations.Invite
import com.valtavio.consumer.features.invitations.InviteUserRequest
import com.valtavio.consumer.features.invitations.VerifyForgotPasswordRequest
import com.valtavio.consumer.features.linkedcards.models.CardToLink
import com.valtavio.consumer.features.linkedcards.networking.LinkCardRequest
import com.valtavio.consumer.features.merchants.networking.SearchMerchantsRequest
import com.valtavio.consumer.features.registration.spicerequests.CheckPartnerOptInRequest
import com.valtavio.consumer.features.registration.spicerequests.OrderGprRequest
import com.valtavio.consumer.features.registration.spicerequests.StartUserEligibilityCheckRequest
import com.valtavio.consumer.features.search.models.SearchShop
import com.valtavio.consumer.features.shared.spicerequests.BaseLoggedInRequest
import com.valtavio.consumer.features.transfer.models.FundsTransfer
import com.valtavio.consumer.features.transfer.networking.TransferRequest
import com.valtavio.consumer.features.users.models.User
import com.valtavio.consumer.networking.HttpHeadersPool
import com.valtavio.consumer.networking.NetworkRequest
import com.valtavio.consumer.networking.NetworkResource
import com.valtavio.consumer.utilities.Environment
import io.reactivex.functions.Function
import io.reactivex.internal.operators.single.SingleJust

/**
 * Builds a request from a device guid for one of several flows, chosen by [classId].
 */
class SsnFragmentExternalSyntheticLambda0 : Function<Any, Any> {
    /**
     * Picks the branch in apply and is set only by the constructors, whose numbers do not follow
     * declaration order: User is 0 and FundsTransfer is 8.
     */
    @JvmField
    val classId: Int
    /**
     * The object passed to the constructor; apply casts it back to the type that constructor took.
     */
    @JvmField
    val captured: Any

    /**
     * Every branch reads o as the device guid and builds authenticated headers for its own
     * request's HTTP method; a non-String input throws ClassCastException at that cast.
     */
    override fun apply(o: Any): Any {
        when (classId) {
            // Builds the same start request that SsnFragment builds from its User.
            0 -> {
                val user = captured as User
                val deviceGuid = o as String
                val apiUrl = Environment.getInstance().apiUrl
                val httpHeaders = HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(StartUserEligibilityCheckRequest.HTTP_METHOD, deviceGuid)
                val params = NetworkRequest.Params(apiUrl, httpHeaders)
                val request = StartUserEligibilityCheckRequest(params, user)
                return SingleJust(request)
            }
            1 -> {
                val account = captured as Account
                val deviceGuid = o as String
                val apiUrl = Environment.getInstance().apiUrl
                val httpHeaders = HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(EditAccountRequest.HTTP_METHOD, deviceGuid)
                val params = NetworkRequest.Params(apiUrl, httpHeaders)
                val request = EditAccountRequest(params, account)
                return SingleJust(request)
            }
            // Reads the forgot-password guid from the view model's LiveData; the !! throws if that
            // LiveData is null, and the casts require its current value to be a NetworkResource
            // whose data is a String.
            2 -> {
                val model = captured as ChangePasswordViewModel
                val deviceGuid = o as String
                val apiUrl = Environment.getInstance().apiUrl
                val httpHeaders = HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(VerifyForgotPasswordRequest.HTTP_METHOD, deviceGuid)
                val params = NetworkRequest.Params(apiUrl, httpHeaders)
                val forgotPasswordGuid = (model.forgotPasswordGuidLiveData!!.value as NetworkResource<*>).data as String
                val request = VerifyForgotPasswordRequest(params, forgotPasswordGuid)
                return SingleJust(request)
            }
            3 -> {
                val invite = captured as Invite
                val deviceGuid = o as String
                val apiUrl = Environment.getInstance().apiUrl
                val httpHeaders = HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(InviteUserRequest.HTTP_METHOD, deviceGuid)
                val params = NetworkRequest.Params(apiUrl, httpHeaders)
                val request = InviteUserRequest(params, invite)
                return SingleJust(request)
            }
            // Builds two param sets: one for a session check against apiUrl, and one for linking
            // the card against apiGatewayUrlOld with gateway authorizer headers built from the
            // signed-in user's guid and the device guid. The session check request is handed to
            // LinkCardRequest rather than run here.
            4 -> {
                val cardToLink = captured as CardToLink
                val deviceGuid = o as String
                val apiUrl = Environment.getInstance().apiUrl
                val httpHeaders = HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(CheckFinancialSessionActiveRequest.HTTP_METHOD, deviceGuid)
                val params = NetworkRequest.Params(apiUrl, httpHeaders)
                val sessionActiveRequest = CheckFinancialSessionActiveRequest(params)
                val apiGatewayUrlOld = Environment.getInstance().apiGatewayUrlOld
                // Requires SessionManager to hold a NetworkResource whose data is a User; any
                // other value makes the cast throw.
                val currentUser = (SessionManager.getInstance().user.value as NetworkResource<*>).data as User
                val gatewayHttpHeaders = HttpHeadersPool.getHttpHeadersApiGatewayCustomAuthorizer(currentUser.guid, deviceGuid)
                val gatewayParams = NetworkRequest.Params(apiGatewayUrlOld, gatewayHttpHeaders)
                // The last argument is a public key text passed to LinkCardRequest as a constant.
                val request = LinkCardRequest(gatewayParams, sessionActiveRequest, cardToLink,
                        "-----BEGIN PUBLIC KEY-----MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuoIAjFHBF2J4fQf3Kef3EVnKSRZ+NN83hdU3ZsfnqwaEuVFe8mEaYD0EK9KHsjZi9UHx8mJwIWfyQGJuMGi5wAbfHKAhylo0AOQGJ00OPP+rz3Am83Pjx98hpLcH/j9NPHXIQFxqzBoivh66gRZKlg3L/0LVqYbVOAvOYFJDoKQMFUygjZLx7lNmerYX87Af8JrYmPXdBso8oWheezGitXdd2MjqkRlLvC8LisFqFEIhDg5hE46vUJanBunBmZ/G0oGB29bwUOdMabofxZJQVhJSaqlmCtO6hm3b2MRoEjn7c4ySvwdIDqR3jXniZWyeOG/RB5gwphyTkLjgdgKqBwIDAQAB-----END PUBLIC KEY-----")
                return SingleJust(request)
            }
            // Unlike the other branches, this one sends the request to apiGatewayUrl.
            5 -> {
                val search = captured as SearchShop
                val deviceGuid = o as String
                val apiGatewayUrl = Environment.getInstance().apiGatewayUrl
                val httpHeaders = HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(SearchMerchantsRequest.HTTP_METHOD, deviceGuid)
                val params = NetworkRequest.Params(apiGatewayUrl, httpHeaders)
                val request = SearchMerchantsRequest(params, search)
                return SingleJust(request)
            }
            // Reads the user from the captured FinancialRegistrationFragment at the moment apply
            // runs, not when this object was built.
            6 -> {
                val fragment = captured as FinancialRegistrationFragment
                val deviceGuid = o as String
                val apiUrl = Environment.getInstance().apiUrl
                val httpHeaders = HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(CheckPartnerOptInRequest.HTTP_METHOD, deviceGuid)
                val params = NetworkRequest.Params(apiUrl, httpHeaders)
                val request = CheckPartnerOptInRequest(params, fragment.user)
                return SingleJust(request)
            }
            // Uses BaseLoggedInRequest.Params, which also carries the fragment's currentUser, read
            // when apply runs.
            7 -> {
                val fragment = captured as RegistrationMessageFragment
                val deviceGuid = o as String
                val apiUrl = Environment.getInstance().apiUrl
                val httpHeaders = HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(OrderGprRequest.HTTP_METHOD, deviceGuid)
                val params = BaseLoggedInRequest.Params(apiUrl, httpHeaders, fragment.currentUser)
                val request = OrderGprRequest(params)
                return SingleJust(request)
            }
            else -> {
                val transfer = captured as FundsTransfer
                val deviceGuid = o as String
                val apiUrl = Environment.getInstance().apiUrl
                val httpHeaders = HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(TransferRequest.HTTP_METHOD, deviceGuid)
                val params = NetworkRequest.Params(apiUrl, httpHeaders)
                val request = TransferRequest(params, transfer)
                return SingleJust(request)
            }
        }
    }

    /**
     * Each constructor pairs one argument type with one classId; a new request kind needs both a
     * constructor and a matching branch in apply.
     */
    constructor(account: Account) {
        classId = 1
        captured = account
    }

    constructor(model: ChangePasswordViewModel) {
        classId = 2
        captured = model
    }

    constructor(invite: Invite) {
        classId = 3
        captured = invite
    }

    constructor(cardToLink: CardToLink) {
        classId = 4
        captured = cardToLink
    }

    constructor(fragment: FinancialRegistrationFragment) {
        classId = 6
        captured = fragment
    }

    constructor(fragment: RegistrationMessageFragment) {
        classId = 7
        captured = fragment
    }

    constructor(search: SearchShop) {
        classId = 5
        captured = search
    }

    constructor(transfer: FundsTransfer) {
        classId = 8
        captured = transfer
    }

    constructor(user: User) {
        classId = 0
        captured = user
    }
}
