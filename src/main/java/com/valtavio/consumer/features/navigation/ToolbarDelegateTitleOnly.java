/*
 * Variant of the default toolbar delegate that shows only the title, with no home or up button;
 * since the base initializeToolbar calls this override, the parent lookup and close icon setup are
 * skipped.
 */
package com.valtavio.consumer.features.navigation;

import android.util.Log;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class ToolbarDelegateTitleOnly extends ToolbarDelegateDefault
{
    public ToolbarDelegateTitleOnly(AppCompatActivity activity)
    {
        super(activity);
    }

    @Override
    public void setActionBarDisplayOptions()
    {
        final ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null)
        {
            activity.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        }
        else
        {
            Log.e(this.getClass().getSimpleName(), "support ActionBar is null");
        }
    }
}
