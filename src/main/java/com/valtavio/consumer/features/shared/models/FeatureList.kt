package com.valtavio.consumer.features.shared.models

/**
 * Class to represent a list of Feature.
 */
class FeatureList: ArrayList<Feature>() {

    /**
     * Overriding to add Kotlin nullability
     */
    override fun contains(element: Feature): Boolean = super.contains(element)

    /**
     * Overriding to add Kotlin nullability
     */
    override fun indexOf(element: Feature): Int = super.indexOf(element)

    /**
     * Overriding to add Kotlin nullability
     */
    override fun lastIndexOf(element: Feature): Int = super.lastIndexOf(element)

    /**
     * Overriding to add Kotlin nullability
     */
    override fun remove(element: Feature): Boolean = super.remove(element)
    /**
     * Like the overrides above, these only delegate to ArrayList. removeAt still throws
     * IndexOutOfBoundsException for an index outside 0 until size.
     */
    override fun removeAt(index: Int): Feature = super.removeAt(index)
    override val size: Int
        get() = super.size

}
