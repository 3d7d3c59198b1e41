package com.valtavio.consumer.features.navigation;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;

import com.valtavio.consumer.R;
import com.valtavio.consumer.utilities.UiUtils;

import timber.log.Timber;

/**
 * Implementation of ToolbarDelegate giving basic Toolbar functionality.
 */
public class ToolbarDelegateDefault implements ToolbarDelegate
{
    /**
     * Never null; the constructor rejects null.
     */
    public AppCompatActivity activity;
    /**
     * Null until initializeToolbar runs, and stays null if the layout has no R.id.toolbar.
     */
    public Toolbar toolbar;

    /**
     * Indicator as to whether or not this activity is actually the top of the stack for its
     * parent's stack.  By default, an activity that has no parent in the manifest is been placed
     * at the top of its stack; but there are going to be cases where that's not true.
     * In that case, we should always finish it from the context of its parent when it wants to
     * navigate "up".
     */
    public boolean homeOptionsItemShouldFinishActivity = false;

    /**
     * Rejects null up front so every other method can use activity without checking it.
     */
    public ToolbarDelegateDefault(AppCompatActivity activity)
    {
        if (activity == null)
        {
            throw new IllegalArgumentException();
        }

        this.activity = activity;
    }

    /**
     * Scans direct children only and returns the first TextView, which is the title view once a
     * title has been set. Returns null if the toolbar has no TextView child.
     */
    public static TextView getTitleTextView(Toolbar toolbar)
    {
        for (int i = 0; i < toolbar.getChildCount(); i++)
        {
            final View view = toolbar.getChildAt(i);

            if (view instanceof TextView)
            {
                return (TextView) view;
            }
        }

        return null;
    }

    // region Toolbar
    @Override
    public Toolbar getToolbar()
    {
        return toolbar;
    }

    @Override
    public void initializeToolbar()
    {
        // TODO: do we even need this method when activity.getSupportActionBar() would be initialized by the activity anyway???

        toolbar = (Toolbar) (activity.getWindow().findViewById(R.id.toolbar));
        // The order matters: setSupportActionBar must come first, because the title and
        // display-option calls go through getSupportActionBar.
        if (this.toolbar != null)
        {
            // initializes the toolbar
            activity.setSupportActionBar(this.toolbar);

            // sets the Activity title (see android:label in manifest) to be the toolbar title
            setActionBarTitleAsActivityLabel();

            // sets display options
            setActionBarDisplayOptions();

            // Toolbar only creates its title TextView after a non-empty title is set, so this
            // lookup must follow setActionBarTitleAsActivityLabel.
            final TextView toolbarTitle = getTitleTextView(toolbar);
            if(toolbarTitle != null)
            {
                toolbarTitle.setTransitionName(activity.getString(R.string.transition_title));
            }

            // tint the navigation icon
            final Drawable navigationIcon = this.toolbar.getNavigationIcon();
            if (navigationIcon != null)
            {
                final int color = UiUtils.resolveColorAttr(activity, android.R.attr.textColorPrimary);
                // mutate() keeps the tint on this drawable alone, so other users of the same icon
                // resource keep their own state.
                navigationIcon.mutate().setTint(color);
            }
        }
        else
        {
            // TODO: handle null Toolbar
            Log.e(this.getClass().getSimpleName(), "could not find toolbar");
        }
    }
    // endregion

    // region ActionBar
    @Override
    public void setActionBarDisplayOptions()
    {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null)
        {
            // setDisplayOptions replaces every flag, so any flag not listed here is cleared.
            activity.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
            try
            {
                PackageManager packageManager = activity.getPackageManager();
                ComponentName componentName = new ComponentName(activity, activity.getClass());
                ActivityInfo activityInfo = packageManager.getActivityInfo(componentName, 0);
                final String parentActivityName = activityInfo.parentActivityName;
                // The manifest declares no parent activity. Up becomes a close icon, and pressing
                // it finishes the activity. This is the only place the flag is set to true, and
                // nothing resets it.
                if (parentActivityName == null)
                {
                    homeOptionsItemShouldFinishActivity = true;
                    activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
                    activity.getSupportActionBar().setHomeActionContentDescription(R.string.navigation_close_content_description);
                }
            }
            catch (PackageManager.NameNotFoundException e)
            {
                // If the lookup fails, the display options are already applied and the up arrow
                // stays.
                Timber.e(e);
            }
        }
        else
        {
            Timber.e("support ActionBar is null");
        }
    }

    @Override
    public void setActionBarTitle(String title)
    {
        if (activity.getSupportActionBar() != null)
        {
            activity.getSupportActionBar().setTitle(title);
        }
        else
        {
            Log.e(this.getClass().getSimpleName(), "support ActionBar is null");
        }
    }

    @Override
    public void setActionBarTitleAsActivityLabel()
    {
        try
        {
            final PackageManager packageManager = activity.getPackageManager();
            final ComponentName componentName = new ComponentName(activity, activity.getClass());
            final ActivityInfo activityInfo = packageManager.getActivityInfo(componentName, 0);
            // loadLabel falls back to the application label when the activity declares none.
            final String activityLabel = activityInfo.loadLabel(packageManager).toString();
            setActionBarTitle(activityLabel);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // The activity cannot be found in its own package, which is treated as fatal.
            throw new RuntimeException();
        }
    }
    // endregion

    // region OptionsMenu
    @Override
    public boolean onActivityOptionsItemSelected(MenuItem menuItem)
    {
        // Only the home item counts as handled. For any other item this returns false, so the
        // caller can deal with it.
        boolean handled = true;

        switch (menuItem.getItemId())
        {
            // respond to the action bar's Up/Home button
            case android.R.id.home:
                // The flag is true only when no parent is declared, where getParentActivityIntent
                // would give nothing to navigate to.
                if (homeOptionsItemShouldFinishActivity)
                {
                    // if so, it has no parent and should finish
                    activity.finishAfterTransition();
                }
                else
                {
                    final Intent upIntent = NavUtils.getParentActivityIntent(activity);
                    if (activity.shouldUpRecreateTask(upIntent))
                    {
                        // this activity is NOT part of this app's task, so create a new task
                        // when navigating up, with a synthesized back stack.

                        TaskStackBuilder.create(activity)
                                        // add the parent activity and all of its parents to the back stack
                                        .addNextIntentWithParentStack(upIntent)
                                        // navigate up to the closest parent
                                        .startActivities();
                    }
                    else
                    {
                        // this activity is part of this app's task, so simply
                        // navigate up to the logical parent activity.
                        NavUtils.navigateUpTo(activity, upIntent);
                    }
                }
                break;
            default:
                handled = false;
                break;
        }

        return handled;
    }
    // endregion

}
