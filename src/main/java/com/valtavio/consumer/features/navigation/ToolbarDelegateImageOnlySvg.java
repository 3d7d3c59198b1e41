/*
 * Variant of the default toolbar delegate that shows a custom ImageView in place of the title and
 * home button. After the base setup attaches the toolbar, initializeToolbar builds the image view,
 * sizes it to the theme's action bar height across the full width less an end margin, and installs
 * it as the action bar's custom view, exposed through getLogoImageView. The base initializeToolbar
 * calls the overridden setActionBarDisplayOptions, so the parent lookup and close icon of the
 * default delegate never run here.
 */
package com.valtavio.consumer.features.navigation;

import android.content.res.TypedArray;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valtavio.consumer.R;

public class ToolbarDelegateImageOnlySvg extends ToolbarDelegateDefault
{
    public ImageView logoImageView;

    public ToolbarDelegateImageOnlySvg(AppCompatActivity activity)
    {
        super(activity);
    }

    public ImageView getLogoImageView()
    {
        return logoImageView;
    }

    @Override
    public void initializeToolbar()
    {
        super.initializeToolbar();

        logoImageView = new ImageView(activity);

        // retrieve the actionBarSize from the theme
        int actionBarSize = -1;
        TypedArray typedArray = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        try
        {
            // Falls back to -1 when the theme does not resolve actionBarSize; -1 is also the value
            // of MATCH_PARENT, so the height then fills the toolbar.
            actionBarSize = typedArray.getDimensionPixelSize(0, -1);
        }
        finally
        {
            // Recycling in finally returns the TypedArray even if the read throws.
            typedArray.recycle();
        }

        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, actionBarSize);
        layoutParams.setMarginEnd(activity.getResources().getDimensionPixelSize(R.dimen.medium));
        // Relies on super.initializeToolbar having set the toolbar as the support action bar.
        activity.getSupportActionBar().setCustomView(logoImageView, layoutParams);
    }

    @Override
    public void setActionBarDisplayOptions()
    {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null)
        {
            activity.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        }
        else
        {
            Log.e(this.getClass().getSimpleName(), "support ActionBar is null");
        }
    }
}
