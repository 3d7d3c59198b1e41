/*
 * Parses a feature tree into wellness resources: the constructor checks that the root id is 45,
 * then walks its children and copies the logo URL, links, disclaimer and license text by child id.
 */
package com.valtavio.consumer.features.wellness.models

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.valtavio.consumer.features.shared.models.Feature

@JsonIgnoreProperties(ignoreUnknown = true)
data class WellnessResources(val wellnessResourcesFeature: Feature) {
    companion object {
        const val ID = 45

        const val TYPE_LOGO_URL = 46
        const val TYPE_LINKS = 47
        const val TYPE_DISCLAIMER = 48
        const val TYPE_LINK_HEALTHCARE_PROVIDERS = 49
        const val TYPE_LINK_CHECK_DEDUCTIBLE = 50
        const val TYPE_LICENSE_INFO = 51
    }

    lateinit var logoUrl: String
    lateinit var licenseInfo: String
    var links: List<Feature> = emptyList()
    var disclaimer = ""

    init {
        // Any other root id makes require throw IllegalArgumentException.
        require(wellnessResourcesFeature.id == ID) { "Feature id (${wellnessResourcesFeature.id}) is not expected $ID" }
        // A null child list counts as no children; with a repeated id the last child wins, and
        // reading logoUrl or licenseInfo without a matching child throws.
        for (feature in wellnessResourcesFeature.childFeatures ?: emptyList()) {
            when (feature.id) {
                TYPE_LOGO_URL -> logoUrl = feature.imageUrl!!
                TYPE_LINKS -> links = feature.childFeatures ?: emptyList()
                TYPE_DISCLAIMER -> disclaimer = feature.text!!
                TYPE_LICENSE_INFO -> licenseInfo = feature.text!!
            }
        }
    }
}
