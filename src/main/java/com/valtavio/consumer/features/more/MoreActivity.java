/*
 * Hosts the "more" screen: on creation it installs the default main toolbar delegate, postpones
 * the enter transition until the window's decor view is about to draw, inflates the shared toolbar
 * layout and adds a MoreFragment under its tag. Each resume reports a screen view.
 */
package com.valtavio.consumer.features.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valtavio.consumer.R;
import com.valtavio.consumer.features.navigation.MainToolbarDelegateDefault;
import com.valtavio.consumer.features.shared.DynamicActivity;
import com.valtavio.consumer.features.shared.SharedElementTransitionHelper;

public class MoreActivity extends DynamicActivity
{
    public static Intent newIntent(Context context)
    {
        return new Intent(context, MoreActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mainToolbarDelegate = new MainToolbarDelegateDefault(this);

        SharedElementTransitionHelper.postponeEnterTransitionUntilWindowDecorViewPreDraw(this);

        setContentView(R.layout.shared_dynamic_content_activity_main_toolbar);

        // A non-null savedInstanceState means the fragment manager is restoring the earlier
        // MoreFragment, so adding one here would leave two in the container.
        if (savedInstanceState == null)
        {
            final MoreFragment fragment = new MoreFragment();
            replaceMainContainerFragment(fragment, MoreFragment.TAG);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Google Analytics screen
        sendScreen(getString(R.string.ga_screen_more), 0, null);
    }
}
