/*
 * Shows how far an account is funded as a label plus a bar whose width animates to that share of
 * the background bar's width. update sets the text at once, then posts the width work so it runs
 * after layout, when the background width has been measured. A zero width hides the bar. Any other
 * width is reached by a ValueAnimator that starts from the bar's current width and writes each
 * frame into its layout params.
 */
package com.valtavio.consumer.features.accounts.views

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.valtavio.consumer.R

class AccountFundedGraphView : ConstraintLayout {

    companion object {

        const val ANIMATION_DURATION = 500L
    }

    private val textView: TextView
    private val barView: View
    private val barBackgroundView: View

    @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyleAttr: Int = 0
    )
            : super(context, attributeSet, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.account_funded_graph_view, this, true)
        textView = findViewById(R.id.textview)
        barView = findViewById(R.id.view)
        barBackgroundView = findViewById(R.id.view2)
    }

    /**
     * Turns a percent into pixels of the background width. 0 gives 0. Values from 1 to 99 scale
     * linearly, so 40 on a 300 px background gives 120. Anything else, including values above 100
     * or below 0, gives the full width.
     */
    private fun calculateNewBarWidth(percent: Int): Int {
        return when (percent) {
            0 -> 0
            in 1..99 -> (barBackgroundView.width * percent) / 100
            else -> barBackgroundView.width
        }
    }

    fun update(percent: Int) {
        textView.text = resources.getString(R.string.account_percent_funded, percent)
        post {
            if (calculateNewBarWidth(percent) > 0) {
                barView.visibility = View.VISIBLE
                val newBarWidth = calculateNewBarWidth(percent)
                val layoutParams = barView.layoutParams as LayoutParams
                val animation = ValueAnimator.ofInt(layoutParams.width, newBarWidth)
                animation.addUpdateListener { valueAnimator ->
                    layoutParams.width = valueAnimator.animatedValue as Int
                    barView.layoutParams = layoutParams
                }

                animation.duration = ANIMATION_DURATION
                animation.start()
            } else {
                barView.visibility = View.GONE
            }
        }
    }
}
