package com.valtavio.consumer.utilities

import com.valtavio.consumer.common.extensions.toDeferedSingle
import com.valtavio.consumer.features.pushnotifications.PushNotificationRegistrationHelper

import io.reactivex.Single

object DeviceUtils {
    // The Firebase installation id, sent as the DeviceGUID header
    @JvmStatic
    fun getUniqueInstallationId(): Single<String> = PushNotificationRegistrationHelper.getUniqueInstallationId().toDeferedSingle()
}
