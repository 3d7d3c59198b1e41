package com.valtavio.consumer.features.navigation;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

/**
 * Interface to be implemented for allowing basic Toolbar functionality.
 */
public interface ToolbarDelegate
{
    // region Toolbar
    Toolbar getToolbar();

    /**
     * Looks up the toolbar in the activity window, so it only finds it after the content view has
     * been set.
     */
    void initializeToolbar();
    // endregion

    // region ActionBar
    void setActionBarDisplayOptions();

    void setActionBarTitle(String title);

    /**
     * Title comes from the manifest label.
     */
    void setActionBarTitleAsActivityLabel();
    //endregion

    // region OptionsMenu
    boolean onActivityOptionsItemSelected(MenuItem menuItem);
    // endregion
}
