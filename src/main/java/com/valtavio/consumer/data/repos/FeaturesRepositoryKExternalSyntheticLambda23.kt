/*
 * Offers two mappings picked by classId. One passes a list through with a checked cast, and the
 * other turns a device GUID into a CsrfTokenRequestOld wrapped in a Single.
 */
package com.valtavio.consumer.data.repos

import com.valtavio.consumer.features.authentication.spicerequests.CsrfTokenRequestOld
import com.valtavio.consumer.networking.HttpHeadersPool
import com.valtavio.consumer.networking.NetworkRequest
import com.valtavio.consumer.utilities.Environment

import io.reactivex.functions.Function
import io.reactivex.internal.operators.single.SingleJust

// classId selects which of the merged lambda bodies apply() runs.
class FeaturesRepositoryKExternalSyntheticLambda23(@JvmField val classId: Int) : Function<Any, Any> {
    override fun apply(obj: Any): Any {
        when (this.classId) {
            0 -> {
                // Returns the same list object; only the cast to List is checked, not the types of
                // its elements.
                return obj as List<*>
            }
            else -> {
                // Every nonzero classId lands here. Unlike the other request builders here, the
                // headers come from the CSRF and anti-forgery helper rather than an authenticated
                // set tied to an HTTP method.
                val deviceGuid = obj as String
                val params = NetworkRequest.Params(
                    Environment.getInstance().apiUrl,
                    HttpHeadersPool.getHttpHeadersCsrfAndAntiForgery(deviceGuid)
                )
                val request = CsrfTokenRequestOld(params)
                return SingleJust(request)
            }
        }
    }

    companion object {
        @JvmField
        val INSTANCE = FeaturesRepositoryKExternalSyntheticLambda23(0)

        @JvmField
        val LOGIN_CREDENTIALS_FRAGMENT = FeaturesRepositoryKExternalSyntheticLambda23(1)
    }
}
