/*
 * Shows one allocation row with a name, a percentage and decrease and increase buttons, and
 * reports user actions to a PercentChangeListener. update stores the Allocation and fills in the
 * texts. A click sends a fixed 5 percent step. onTouch turns a button press into startDecreaseHold
 * or startIncreaseHold, and a release into stopHold. The view keeps no percentage of its own, and
 * every callback passes the stored Allocation, so update must run before any button event.
 */
package com.valtavio.consumer.features.allocations.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.valtavio.consumer.R
import com.valtavio.consumer.features.allocations.models.Allocation
import com.valtavio.consumer.features.shared.views.listrowviews.UpdatableView
import timber.log.Timber

class AllocationView : ConstraintLayout, UpdatableView<Allocation>, View.OnClickListener,
    View.OnTouchListener {

    /**
     * Every callback receives the row's Allocation. The hold methods mark the start and end of a
     * press, and decrease and increase carry a step in percent.
     */
    interface PercentChangeListener {
        fun startDecreaseHold(allocation: Allocation)
        fun startIncreaseHold(allocation: Allocation)
        fun stopHold()
        fun decrease(allocation: Allocation, percent: Int)
        fun increase(allocation: Allocation, percent: Int)
    }

    // views
    private val nameTextView: TextView
    private val percentTextView: TextView

    private val decreaseButton: ImageButton
    private val increaseButton: ImageButton

    private var allocation: Allocation? = null

    private var percentChangeListener: PercentChangeListener? = null

    /**
     * Throws a NullPointerException if read before update has set an allocation.
     */
    override fun getData(): Allocation = allocation!!

    /**
     * For rows built in code, this sets full width and wrapped height. The attribute constructor
     * leaves layoutParams to the parent layout.
     */
    constructor(context: Context) : this(context, null) {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    @JvmOverloads
    constructor(context: Context, attributeSet: AttributeSet?, style: Int = 0) : super(context, attributeSet, style) {
        // inflate the view
        val layoutInflater = LayoutInflater.from(context)
        // attachToRoot is true, so the inflated views become children of this ConstraintLayout and
        // can be found by the findViewById calls below.
        layoutInflater.inflate(R.layout.allocation, this, true)

        // get references to the subviews
        nameTextView = findViewById(R.id.textview) as TextView
        percentTextView = findViewById(R.id.textview2) as TextView
        decreaseButton = findViewById(R.id.allocation_decrease) as ImageButton
        increaseButton = findViewById(R.id.allocation_increase) as ImageButton

        // set our onclick listeners
        decreaseButton.setOnClickListener(this)
        // Only click listeners are set here. onTouch runs only if some caller also passes this
        // view to setOnTouchListener.
        increaseButton.setOnClickListener(this)
    }

    fun setPercentChangeListener(percentChangeListener: PercentChangeListener) {
        this.percentChangeListener = percentChangeListener
    }

    override fun update(allocation: Allocation) {
        this.allocation = allocation

        // Account type 4 gets a fixed label, and its buttons are hidden so its share can't be
        // changed from this row. INVISIBLE, unlike GONE, keeps their space in the layout.
        if (allocation.accountTypeId == 4) {
            nameTextView.text = resources.getString(R.string.allocation_spending_account)

            decreaseButton.visibility = View.INVISIBLE
            increaseButton.visibility = View.INVISIBLE
        } else {
            nameTextView.text = allocation.accountName
        }

        // The percentage goes in as the format argument of the allocation_percent string resource.
        percentTextView.text = resources.getString(R.string.allocation_percent, allocation.percentage)
    }

    override fun onClick(view: View?) {
        // Identity comparison picks the button. Each click moves the stored allocation by 5
        // percent in that direction.
        if (view === decreaseButton) {
            percentChangeListener?.decrease(allocation!!, 5)
        } else if (view === increaseButton) {
            percentChangeListener?.increase(allocation!!, 5)
        }
    }

    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        // whoId and eventId are used only to build the debug log line below.
        val whoId = when (view) {
            this -> TAG
            decreaseButton -> "decreaseButton"
            increaseButton -> "increaseButton"
            else -> ""
        }

        val eventId = when (event?.actionMasked) {
            MotionEvent.ACTION_DOWN -> "ACTION_DOWN"
            MotionEvent.ACTION_MOVE -> "ACTION_MOVE"
            MotionEvent.ACTION_CANCEL -> "ACTION_CANCEL"
            MotionEvent.ACTION_UP -> "ACTION_UP"
            else -> "UNHANDLED_EVENT"
        }

        // event!! throws when onTouch gets a null event; the framework passes a real event.
        Timber.d("onTouch(${whoId}, ${eventId}) at (${event!!.x}, ${event.y})")

        when (event.actionMasked) {
            // A press on a button starts a hold for that direction. Touches on the row itself
            // start nothing.
            MotionEvent.ACTION_DOWN -> {
                if (view == decreaseButton) {
                    percentChangeListener?.startDecreaseHold(allocation!!)
                } else if (view == increaseButton) {
                    percentChangeListener?.startIncreaseHold(allocation!!)
                }
            }
            MotionEvent.ACTION_UP -> {
                if (view == decreaseButton) {
                    Timber.d("call stopHold")

                    percentChangeListener?.stopHold()
                } else if (view == increaseButton) {
                    Timber.d("call stopHold")

                    percentChangeListener?.stopHold()
                }
            }
            // A cancel with x or y exactly 0 leaves the hold running, and any other cancel ends it
            // like a release. For example, a cancel at (0, 12) keeps the hold, and one at (3, 12)
            // stops it.
            MotionEvent.ACTION_CANCEL -> {
                if (view == decreaseButton) {
                    if (event.x == 0f || event.y == 0f) {
                        // a cancel reported on the left or top edge does not stop the hold
                    } else {
                        percentChangeListener?.stopHold()
                    }
                } else if (view == increaseButton) {
                    if (event.x == 0f || event.y == 0f) {
                        // a cancel reported on the left or top edge does not stop the hold
                        Timber.d("not calling stopHold")
                    } else {
                        Timber.d("call stopHold")
                        percentChangeListener?.stopHold()
                    }
                }
            }
        }

        // Returning true consumes every event, including moves. Where this is a button's touch
        // listener, the button's own touch handling and its onClick do not run.
        return true
    }

    // viewholder
    internal class ViewHolder(var allocationView: AllocationView) : RecyclerView.ViewHolder(allocationView)

    companion object {
        private const val TAG = "AllocationView"
    }
}
