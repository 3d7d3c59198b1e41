/*
 * Concrete, non-generic list of WellnessActivity items, used as the type of
 * WellnessActivitiesSummary.activities.
 */
package com.valtavio.consumer.features.wellness.models

import java.util.ArrayList

class WellnessActivityList : ArrayList<WellnessActivity>()
