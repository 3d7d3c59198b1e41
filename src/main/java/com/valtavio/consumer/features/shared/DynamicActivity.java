/*
 * Gives subclasses helpers that swap, add, remove, show and hide fragments in three containers
 * with fixed view ids. Each helper runs its own transaction on the support fragment manager. The
 * subclass must set a content layout holding those ids before any helper is used. The tag-based
 * variants look the fragment up first and do nothing for a null or unknown tag.
 */
package com.valtavio.consumer.features.shared;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.valtavio.consumer.R;

/**
 * Activity with top, main and bottom containers that hold fragments.
 */
public abstract class DynamicActivity extends BaseActivity {

    /**
     * Looked up on every call, so it returns null if the current layout lacks the id.
     */
    public ViewGroup getMainContainer() {
        return findViewById(R.id.container_main);
    }

    public ViewGroup getTopContainer() {
        return findViewById(R.id.container_top);
    }

    public ViewGroup getBottomContainer() {
        return findViewById(R.id.container_bottom);
    }

    /**
     * Replace drops whatever fragments the container holds. commit() applies the change
     * asynchronously and throws if called after the activity's state has been saved.
     */
    public void replaceMainContainerFragment(Fragment fragment, String fragmentTag) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_main, fragment, fragmentTag)
                .commit();
    }

    public void replaceTopContainerFragment(Fragment fragment, String fragmentTag) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_top, fragment, fragmentTag)
                .commit();
    }

    public void replaceBottomContainerFragment(Fragment fragment, String fragmentTag) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_bottom, fragment, fragmentTag)
                .commit();
    }

    /**
     * Unlike replace, add puts the fragment alongside any already in the main container.
     */
    public void addFragmentToMainContainer(Fragment fragment, String fragmentTag) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container_main, fragment, fragmentTag)
                .commit();
    }

    public void removeFragment(String fragmentTag) {
        if (fragmentTag != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
        }
    }

    /**
     * Show and hide only toggle visibility; the fragment stays added and keeps its state.
     */
    public void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().show(fragment).commit();
    }

    public void showFragment(String fragmentTag) {
        if (fragmentTag != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
            if (fragment != null) {
                showFragment(fragment);
            }
        }
    }

    public void hideFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().hide(fragment).commit();
    }

    public void hideFragment(String fragmentTag) {
        if (fragmentTag != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
            if (fragment != null) {
                hideFragment(fragment);
            }
        }
    }

}
