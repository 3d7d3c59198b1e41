/*
 * Base fragment that reads the current user from its arguments, forwards network-status handling
 * to its host activity and routes analytics calls to a delegate chosen when it attaches. onAttach
 * must run before sendEvent or sendScreen, since both call the delegate it sets.
 */
package com.valtavio.consumer.features.shared;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valtavio.consumer.R;
import com.valtavio.consumer.analytics.AnalyticsDelegate;
import com.valtavio.consumer.analytics.EmptyAnalyticsDelegate;
import com.valtavio.consumer.features.users.models.User;
import com.valtavio.consumer.networking.NetworkStatus;

public abstract class BaseFragment extends Fragment
		implements NetworkStatusUiHandler, AnalyticsDelegate {

	public static final String ARG_KEY_CURRENT_USER = "current_user";

	public User currentUser;
	public AnalyticsDelegate analyticsDelegate;

	/**
	 * The host must be a BaseActivity; any other activity makes the cast throw.
	 */
	@Override
	public void handleNetworkStatus(NetworkStatus networkStatus) {

		((BaseActivity) requireActivity()).handleNetworkStatus(networkStatus);
	}

	@Override
	public void onAttach(@NonNull Context context) {

		super.onAttach(context);
		FragmentActivity activity = requireActivity();

		// Events reach the activity only when the analytics feature flag is on and the activity
		// implements AnalyticsDelegate. Otherwise the shared empty delegate is used.
		if (context.getResources().getBoolean(R.bool.feature_analytics) && activity instanceof AnalyticsDelegate)
			this.analyticsDelegate = (AnalyticsDelegate) activity;
		else
			this.analyticsDelegate = EmptyAnalyticsDelegate.getInstance();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Bundle args = getArguments();

		if (args != null && args.containsKey(ARG_KEY_CURRENT_USER))
			this.currentUser = args.getParcelable(ARG_KEY_CURRENT_USER);
	}

	@Override
	public void sendEvent(String category, String action, String label) {

		analyticsDelegate.sendEvent(category, action, label);
	}

	@Override
	public void sendScreen(String line1, int line2, String line3) {

		analyticsDelegate.sendScreen(line1, line2, line3);
	}

	/**
	 * Updates an existing arguments bundle in place and attaches a new one only when none exists,
	 * so onCreate restores the user after recreation.
	 */
	public void setCurrentUser(User currentUser) {

		this.currentUser = currentUser;
		Bundle args = getArguments();

		if (args == null)
			args = new Bundle();

		args.putParcelable(ARG_KEY_CURRENT_USER, currentUser);

		if (getArguments() == null)
			this.setArguments(args);
	}
}
