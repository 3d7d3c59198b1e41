/*
 * Concrete, non-generic list type for WellnessActivitiesSummary items, with no added members.
 */
package com.valtavio.consumer.features.wellness.models

import java.util.ArrayList

class WellnessActivitiesSummaryList : ArrayList<WellnessActivitiesSummary>()
