/*
 * Renders a list of User rows in a RecyclerView, one UserRowView per item, and forwards taps to
 * the supplied click listener; setUsers swaps the whole list.
 */
package com.valtavio.consumer.features.transfer.views

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valtavio.consumer.features.users.UserRowView
import com.valtavio.consumer.features.users.models.User

class TransferSearchAdapter(val clickListener: UserRowView.ClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var users: List<User> = listOf()

    override fun getItemCount(): Int {
        return users.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is UserRowView.ViewHolder -> holder.userRowView.update(users[position])
        }
    }

    /**
     * viewType is ignored: every holder is a UserRowView.ViewHolder, which is the only case
     * onBindViewHolder binds.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        val view = UserRowView(context)
        view.setOnUserClickListener(clickListener)
        return UserRowView.ViewHolder(view)
    }

    fun setUsers(users: List<User>) {
        this.users = users
        // There is no diffing, so every visible row is rebound on each update.
        notifyDataSetChanged()
    }
}
