/*
 * Fills contact rows from FeatureSub items, each row as either a header (title plus subtitle) or a
 * single text line with an icon. The icon is picked by matching imageUrl against the ContactType
 * values. The fragment replaces items wholesale and then calls notifyDataSetChanged. Rows fade in
 * only the first time binding reaches a position past every earlier one.
 */
package com.valtavio.consumer.features.help

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.valtavio.consumer.R
import com.valtavio.consumer.common.extensions.inflate
import com.valtavio.consumer.data.models.Features

class ContactAdapter(val context: Context, var items: List<Features.Feature.FeatureSub>) : RecyclerView.Adapter<ContactAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return items.count()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(context, items[position])
        setAnimation(holder.itemView, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.recyclerview_row_layout_contact))
    }

    /**
     * This is the highest position animated so far. Starting at -1 lets position 0 animate. It is
     * never reset, so rows that come back after items are replaced don't fade again.
     */
    private var lastPosition = -1

    private fun setAnimation(view: View, position: Int) {
        // Only newly reached positions animate. After binding 0 through 5, scrolling back up and
        // rebinding 3 does nothing.
        if (position > lastPosition) {
            view.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in))
            lastPosition = position
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(context: Context, item: Features.Feature.FeatureSub) = with(itemView) {
            // An id of -1 marks a header row. Each branch sets the visibility of all three views
            // because holders are recycled between the two row kinds and would otherwise keep the
            // other kind's layout.
            if (item.id == -1) {
                findViewById<TextView>(R.id.contactTitle)!!.text = item.title
                findViewById<TextView>(R.id.contactSubTitle)!!.text = item.subTitle
                findViewById<TextView>(R.id.contactItem)!!.visibility = View.GONE
                findViewById<TextView>(R.id.contactTitle)!!.visibility = View.VISIBLE
                findViewById<TextView>(R.id.contactSubTitle)!!.visibility = View.VISIBLE
            }
            else {
                // An imageUrl that matches none of the three ContactType values gets the warning
                // icon.
                val icon = when (item.imageUrl) {
                    Features.ContactType.PHONE.value -> R.drawable.ic_phone_white
                    Features.ContactType.EMAIL.value -> R.drawable.ic_email_white
                    Features.ContactType.LOCATION.value -> R.drawable.ic_location_white
                    else -> R.drawable.ic_warning_white
                }
                // An empty imageUrl skips this call and leaves whatever compound drawable the
                // recycled view already had.
                if (item.imageUrl == null || item.imageUrl!!.isNotEmpty()) findViewById<TextView>(R.id.contactItem)!!.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, icon), null, null, null)
                findViewById<TextView>(R.id.contactTitle)!!.visibility = View.GONE
                findViewById<TextView>(R.id.contactSubTitle)!!.visibility = View.GONE
                findViewById<TextView>(R.id.contactItem)!!.text = item.text
                findViewById<TextView>(R.id.contactItem)!!.visibility = View.VISIBLE
            }
        }
    }
}
