package com.valtavio.consumer.features.shared.views.loadingbutton

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

import com.valtavio.consumer.networking.NetworkResource
import com.valtavio.consumer.networking.NetworkStatus

/**
 * A button that swaps its label for a progress spinner while a request runs. Clicks come from
 * the inner [button], so listeners compare the clicked view against it.
 */
class LoadingButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    val button = Button(context, attrs)
    private val progressBar = ProgressBar(context)

    init {
        button.id = View.NO_ID
        addView(button, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(progressBar, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        progressBar.visibility = View.GONE
    }

    // The spinner takes the button's place, so it can't be clicked again meanwhile
    fun showLoading(loading: Boolean) {
        progressBar.visibility = if (loading) View.VISIBLE else View.GONE
        button.visibility = if (loading) View.INVISIBLE else View.VISIBLE
    }

    fun setState(resource: NetworkResource<Unit>) = showLoading(resource.status == NetworkStatus.LOADING)

    fun setText(@StringRes text: Int) = button.setText(text)

    fun setText(text: String) {
        button.text = text
    }

    fun setColorButtonNormal(@ColorRes color: Int) {
        button.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, color))
    }

    override fun setOnClickListener(listener: OnClickListener?) = button.setOnClickListener(listener)

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        button.isEnabled = enabled
    }
}
