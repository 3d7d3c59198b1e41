package com.valtavio.consumer.features.shared.views.textinputs

import com.valtavio.consumer.data.repos.FeaturesRepositoryKExternalSyntheticLambda17
import com.valtavio.consumer.features.shared.models.ZipCode
import com.valtavio.consumer.features.shared.networking.ZipCodeGetRequest
import com.valtavio.consumer.networking.HttpHeadersPool
import com.valtavio.consumer.networking.NetworkRequest
import com.valtavio.consumer.utilities.DeviceUtils
import com.valtavio.consumer.utilities.Environment
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable

/**
 * Backend lookups that the text inputs start themselves.
 */
object Backend {

    /**
     * Each call builds a new lookup of [zipCode]: the installation id first, because the auth
     * headers need it, then GET Lookups/ZipCodes/{zip}. The reply comes on the main thread, since
     * ZipCodeTextInput hands it as is to observers that fill views.
     */
    class ValidateZipCode(private val zipCode: String) : Callable<ObservableSource<ZipCode>> {
        override fun call(): ObservableSource<ZipCode> =
            DeviceUtils.getUniqueInstallationId()
                .map {
                    ZipCodeGetRequest(NetworkRequest.Params(Environment.getInstance().apiUrl,
                        HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(ZipCodeGetRequest.HTTP_METHOD, it)), ZipCode(zipCode))
                }
                .map(FeaturesRepositoryKExternalSyntheticLambda17.ZIP_CODE_TEXT_INPUT)
                .map { it as ZipCode }
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
}
