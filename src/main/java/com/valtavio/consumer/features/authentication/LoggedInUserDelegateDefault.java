/*
 * Implements the logged-in user contract by handing session state to a SessionManager and
 * navigation to the owning activity. Logout first clears the session, then opens the login screen.
 */
package com.valtavio.consumer.features.authentication;

import android.content.Intent;

import com.valtavio.consumer.features.authentication.views.LoginActivity;
import com.valtavio.consumer.features.shared.BaseActivity;
import com.valtavio.consumer.features.users.models.User;

public class LoggedInUserDelegateDefault implements LoggedInUserDelegate {

	public BaseActivity activity;
	public SessionManager sessionManager;

	public LoggedInUserDelegateDefault(BaseActivity activity, SessionManager sessionManager)
	{
		// Both collaborators are required, so a null for either fails at construction instead of
		// on first use.
		if (activity == null || sessionManager == null)
		{
			throw new IllegalArgumentException();
		}

		this.activity = activity;
		this.sessionManager = sessionManager;
	}

	@Deprecated
	@Override
	public User getLoggedInUser()
	{
		// Blocks the calling thread until the user stream emits its first item, then unwraps that
		// item's data field.
		return sessionManager.getUser().blockingFirst().data;
	}

	@Override
	public void logoutCurrentUser()
	{
		sessionManager.logout();
		navigateUserAfterLogout();
	}

	@Override
	public void navigateUserAfterLogout()
	{
		Intent barIntent = LoginActivity.Companion.newIntent(activity, false);
		// NEW_TASK together with CLEAR_TASK drops the existing back stack, so Back cannot return
		// to screens from the ended session.
		barIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(barIntent);
	}
}
