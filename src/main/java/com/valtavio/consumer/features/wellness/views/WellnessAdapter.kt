/*
 * Backs the wellness screen with a fixed list of four rows: account at position 0, multipurse at
 * 1, activities at 2 and info at 3. Each kind of data arrives through its own setter, which stores
 * it and notifies only the rows that read it; the RecyclerView then rebinds those rows from the
 * stored fields. The multipurseEnabled flag decides visibility at bind time: the multipurse row
 * shows when it is true, and the account and activities rows show when it is false. Rows exist
 * before any data arrives.
 */
package com.valtavio.consumer.features.wellness.views

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.transition.Transition

import com.valtavio.consumer.features.shared.views.recyclerviewitems.LoadingView
import com.valtavio.consumer.features.wellness.models.WellnessAccount
import com.valtavio.consumer.features.wellness.models.WellnessActivitiesSummary
import com.valtavio.consumer.features.wellness.models.WellnessPurse
import com.valtavio.consumer.features.wellness.models.WellnessResources

class WellnessAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        /**
         * These constants equal the positions of their rows, but only getItemViewType ties a
         * position to a type.
         */
        const val VIEW_WELLNESS_ACCOUNT = 0
        const val VIEW_WELLNESS_MULTIPURSE = 1
        const val VIEW_WELLNESS_ACTIVITIES = 2
        const val VIEW_WELLNESS_INFO = 3
    }

    private var multipurseEnabled: Boolean = false
    private var wellnessAccount: WellnessAccount? = null
    private var wellnessResources: WellnessResources? = null
    private var wellnessPurses: List<WellnessPurse> = emptyList()
    private var wellnessActivitiesSummaries: List<WellnessActivitiesSummary> = emptyList()

    private val positionPurses = 1
    private val positionActivities = 2
    private val positionInfo = 3

    /**
     * Position 0 gives the account type, and positionActivities and positionPurses give their own
     * types. Every other position, which with four items means only 3, gives the info type. For
     * example, position 2 yields VIEW_WELLNESS_ACTIVITIES.
     */
    override fun getItemViewType(position: Int) =
        when (position) {
            0 -> VIEW_WELLNESS_ACCOUNT
            positionActivities -> VIEW_WELLNESS_ACTIVITIES
            positionPurses -> VIEW_WELLNESS_MULTIPURSE
            else -> VIEW_WELLNESS_INFO
        }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (viewHolder) {
            is LoadingView.ViewHolder -> {
            }
            is WellnessAccountView.ViewHolder -> {
                // The account row is shown only when multipurse is off. wellnessAccount may still
                // be null here and is passed on as it is.
                viewHolder.wellnessAccountView.setVisibility(!multipurseEnabled)
                viewHolder.wellnessAccountView.update(this.wellnessAccount)
            }
            is WellnessMultipurseView.ViewHolder -> {
                viewHolder.wellnessPursesView.setVisibility(multipurseEnabled)
                viewHolder.wellnessPursesView.update(wellnessPurses)
                // Without an account, the multipurse row is bound with purses only. The !! is
                // needed because a smart cast cannot apply to a mutable property.
                if (this.wellnessAccount != null) {
                    viewHolder.wellnessPursesView.setWellnessAccount(this.wellnessAccount!!)
                }
            }
            is WellnessActivitiesView.ViewHolder -> {
                viewHolder.wellnessActivitiesView.setVisibility(!multipurseEnabled)
                viewHolder.wellnessActivitiesView.update(wellnessActivitiesSummaries)
            }
            is WellnessInfoView.ViewHolder ->
                if (wellnessResources != null) {
                    // Until updateData(WellnessResources) runs, the info row is created but never
                    // filled.
                    viewHolder.wellnessInfoView.update(wellnessResources!!)
                }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            VIEW_WELLNESS_ACCOUNT -> {
                val wellnessAccountView = WellnessAccountView(parent.context)
                // The listener captures parent from this call, so it scrolls the list that created
                // this row.
                wellnessAccountView.setTransitionListener(object: Transition.TransitionListener {
                    override fun onTransitionStart(transition: Transition) {}

                    // Scroll back to the account row once its transition has finished
                    override fun onTransitionEnd(transition: Transition) {
                        if (parent is RecyclerView) {
                            parent.smoothScrollToPosition(0)
                        }
                    }

                    override fun onTransitionCancel(transition: Transition) {}
                    override fun onTransitionPause(transition: Transition) {}
                    override fun onTransitionResume(transition: Transition) {}
                })

                return WellnessAccountView.ViewHolder(wellnessAccountView)
            }
            VIEW_WELLNESS_MULTIPURSE -> {
                val wellnessPursesView = WellnessMultipurseView(parent.context)
                return WellnessMultipurseView.ViewHolder(wellnessPursesView)
            }
            VIEW_WELLNESS_ACTIVITIES -> {
                return WellnessActivitiesView.ViewHolder(WellnessActivitiesView(parent.context))
            }
            else -> return WellnessInfoView.ViewHolder(WellnessInfoView(parent.context))
        }
    }

    /**
     * Only stores the flag and does not notify. Rows that are already bound keep their visibility
     * until something rebinds them, such as a later data update or recycling.
     */
    fun setMultipurseVisbility(multipurseEnabled: Boolean) {
        this.multipurseEnabled = multipurseEnabled
    }

    fun updateData(wellnessResources: WellnessResources) {
        this.wellnessResources = wellnessResources
        notifyItemChanged(positionInfo)
    }

    fun updatePursesData(wellnessPurses: List<WellnessPurse>) {
        this.wellnessPurses = wellnessPurses
        notifyItemChanged(positionPurses)
    }

    fun updateData(wellnessAccount: WellnessAccount) {
        this.wellnessAccount = wellnessAccount
        // Both rows read wellnessAccount, so both are refreshed: row 0 for its own content and the
        // multipurse row for setWellnessAccount.
        notifyItemChanged(0)
        notifyItemChanged(positionPurses)
    }

    fun updateData(wellnessActivitiesSummaries: List<WellnessActivitiesSummary>) {
        this.wellnessActivitiesSummaries = wellnessActivitiesSummaries
        notifyItemChanged(positionActivities)
    }

    /**
     * All four rows are present whatever data has arrived so far.
     */
    override fun getItemCount() = 4
}
