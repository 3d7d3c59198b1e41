/*
 * Shows one registration step picked by an integer type: type 2 is an invite screen with a terms
 * checkbox holding a link, plus accept and skip buttons; type 3 is a confirmation screen; any
 * other value shows only an error title. The setters write type and finish flag into the
 * arguments, onCreate reads them back, and the value then drives the layout in onCreateView, the
 * screen name in onResume and the routing in onClick. Accepting the invite fetches an installation
 * id, sends the invite, clears three account attributes and opens the confirmation step. When
 * finishAfterTask is set, a result goes back to the caller instead of opening the dashboard.
 */
package com.valtavio.consumer.features.registration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valtavio.consumer.R;
import com.valtavio.consumer.common.extensions.TaskExtensionsKt;
import com.valtavio.consumer.features.accounts.models.AccountsRepository;
import com.valtavio.consumer.features.dashboard.views.DashboardActivity;
import com.valtavio.consumer.features.pushnotifications.PushNotificationRegistrationHelper;
import com.valtavio.consumer.features.shared.BaseFragment;
import com.valtavio.consumer.features.shared.views.loadingbutton.LoadingButton;
import com.valtavio.consumer.features.users.models.User;
import com.valtavio.consumer.features.users.UsersRepository;
import com.valtavio.consumer.networking.NetworkStatus;
import com.valtavio.consumer.networking.NetworkingExceptionUtils;
import com.valtavio.consumer.utilities.LinkTouchMovementMethod;
import com.valtavio.consumer.utilities.UiUtils;
import com.valtavio.consumer.utilities.Utils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.Optional;

import retrofit2.Response;
import timber.log.Timber;

/**
 * Handles clicks for both buttons itself. onClick tells them apart by comparing the clicked view
 * with each button.
 */
public class RegistrationMessageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument keys shared by the setters, which write them, and onCreate, which reads them back
     * after the fragment is recreated.
     */
    public static final String ARG_KEY_TYPE = "type";
    public static final String ARG_KEY_FINISH_AFTER_TASK = "finish_after_task";

    public static final String TAG = RegistrationMessageFragment.class.getSimpleName();

    @Nullable
    public ImageView imageView;
    @Nullable
    public TextView titleTextView;
    @Nullable
    public TextView bodyTextView;
    @Nullable
    public CheckBox checkBox;
    @Nullable
    public LoadingButton button;
    @Nullable
    public Button button2;
    @Nullable
    public TextView footerTextView;

    /**
     * Defaults to 0, which matches neither 2 nor 3, so a fragment created without setType shows
     * the error screen.
     */
    public int type = 0;
    /**
     * False means leaving the flow opens the dashboard. True means a result is set for the caller
     * instead.
     */
    public boolean finishAfterTask = false;

    /**
     * Cleared in onStop so it can still be reused, and disposed in onDestroy. After that, RxJava
     * disposes anything added to it right away.
     */
    @NonNull
    public CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The framework uses this constructor when it recreates the fragment, so type and flag have to
     * come back through the arguments rather than through constructor parameters.
     */
    public RegistrationMessageFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param user a signed in User that needs to complete this registration step.
     * @param type int indicating which view to display.
     *
     * @return A new instance of fragment RegistrationMessageFragment.
     */
    public static RegistrationMessageFragment newInstance(final User user, final int type, final boolean finishAfterTask) {
        // The setters below store type and flag in the arguments Bundle as well as the fields, so
        // they survive recreation.
        RegistrationMessageFragment fragment = new RegistrationMessageFragment();
        fragment.setCurrentUser(user);
        fragment.setType(type);
        fragment.setFinishAfterTask(finishAfterTask);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when no setter ran; the fields then keep their defaults.
        Bundle args = getArguments();
        if (args != null) {
            // restore the screen type and finish flag from the arguments
            if (args.containsKey(ARG_KEY_TYPE)) {
                // A missing key leaves the field at its current value instead of overwriting it.
                this.type = args.getInt(ARG_KEY_TYPE);
            }
            if (args.containsKey(ARG_KEY_FINISH_AFTER_TASK)) {
                this.finishAfterTask = args.getBoolean(ARG_KEY_FINISH_AFTER_TASK);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_registration_message, container, false);
        // The switch below dereferences every one of these views, so the layout must contain all
        // seven ids.
        imageView = rootView.findViewById(R.id.imageview);
        titleTextView = rootView.findViewById(R.id.title);
        bodyTextView = rootView.findViewById(R.id.body);
        checkBox = rootView.findViewById(R.id.checkbox);
        button = rootView.findViewById(R.id.button);
        button2 = rootView.findViewById(R.id.button2);
        footerTextView = rootView.findViewById(R.id.textview_footer);

        // Stays null except for type 2, and only the type 2 branch reads it.
        Spannable ssrnInspectionWebLink = null;

        // handle invites (type 2)
        if (type == 2) {
            String expandedGprCheckboxLinkText = getString(R.string.gpr_invite_checkbox_link);
            SpannableString rapNetworkTrademarkLinkSpan = null;
            rapNetworkTrademarkLinkSpan = new SpannableString(getString(R.string.gpr_invite_checkbox, expandedGprCheckboxLinkText));
            int linkStartIndex = rapNetworkTrademarkLinkSpan.toString().indexOf(expandedGprCheckboxLinkText);
            int linkEndIndex = linkStartIndex + expandedGprCheckboxLinkText.length();
            // EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge outside the clickable
            // range.
            rapNetworkTrademarkLinkSpan.setSpan(Utils.createClickableWebLinkSpan(requireActivity(), 11), linkStartIndex, linkEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssrnInspectionWebLink = rapNetworkTrademarkLinkSpan;
        }

        switch (type) {
            // invite screen
            case 2:
                imageView.setVisibility(View.GONE);
                titleTextView.setText(getString(R.string.gpr_invite_title));
                titleTextView.setVisibility(View.VISIBLE);
                bodyTextView.setText(getString(R.string.gpr_invite_body));
                bodyTextView.setVisibility(View.VISIBLE);
                checkBox.setText(ssrnInspectionWebLink);
                // A TextView needs a movement method before a ClickableSpan inside it can receive
                // taps.
                checkBox.setMovementMethod(LinkTouchMovementMethod.getInstance());
                checkBox.setVisibility(View.VISIBLE);
                button.setText(getString(R.string.gpr_invite_button_accept));
                button.setVisibility(View.VISIBLE);
                button2.setText(getString(R.string.gpr_invite_button_skip));
                button2.setVisibility(View.VISIBLE);
                footerTextView.setText(getString(R.string.gpr_invite_footer));
                footerTextView.setVisibility(View.VISIBLE);
                break;
            // confirmation screen
            case 3:
                imageView.setVisibility(View.GONE);
                titleTextView.setText(getString(R.string.gpr_confirm_title));
                titleTextView.setVisibility(View.VISIBLE);
                bodyTextView.setVisibility(View.GONE);
                checkBox.setVisibility(View.GONE);
                button.setText(getString(R.string.gpr_confirm_button));
                button.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the second button's space in the layout, so the
                // footer keeps its position.
                button2.setVisibility(View.INVISIBLE);
                footerTextView.setText(getString(R.string.gpr_confirm_footer));
                footerTextView.setVisibility(View.VISIBLE);
                break;
            // Covers every type other than 2 and 3, including the default 0. Both buttons are
            // hidden, so onClick cannot be reached from this screen.
            default:
                imageView.setVisibility(View.GONE);
                titleTextView.setText(getString(R.string.error));
                titleTextView.setVisibility(View.VISIBLE);
                bodyTextView.setVisibility(View.GONE);
                checkBox.setVisibility(View.GONE);
                button.setVisibility(View.GONE);
                button2.setVisibility(View.GONE);
                footerTextView.setVisibility(View.GONE);
                break;
        }

        // Listeners are set for every type. onClick compares against button.getButton(), not the
        // LoadingButton itself.
        button.setOnClickListener(this);
        button2.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors the layout switch, so the reported screen matches what is shown.
        String screenName = null;
        switch (type) {
            case 2:
                screenName = getString(R.string.ga_screen_registration_gpr_invite);
                break;
            case 3:
                screenName = getString(R.string.ga_screen_registration_gpr_confirmation);
                break;
            default:
                screenName = getString(R.string.error);
                break;
        }
        sendScreen(screenName, 0, null);
    }

    @Override
    public void onStop() {
        // Clear all disposables to prevent leak.
        disposables.clear();
        // clear() cancels in-flight work but keeps the container usable if the fragment starts
        // again.
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Dispose of all disposables to prevent leak.
        disposables.dispose();
        // Runs before the superclass call, so pending callbacks cannot reach a destroyed fragment.
        super.onDestroy();
    }

    /**
     * Passes task finish flag and stores it in Fragment arguments.
     *
     * @param finishAfterTask task finish flag.
     */
    public void setFinishAfterTask(final boolean finishAfterTask) {
        // Safe to call before the fragment is attached. Calling setArguments after the state is
        // saved makes the framework throw.
        this.finishAfterTask = finishAfterTask;
        // save flag in arguments
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putBoolean(ARG_KEY_FINISH_AFTER_TASK, this.finishAfterTask);
        // Existing arguments were changed in place above, so a new Bundle is attached only when
        // none existed.
        if (getArguments() == null) {
            setArguments(args);
        }
    }

    /**
     * Passes screen type and stores it in Fragment arguments.
     *
     * @param type screen type.
     */
    public void setType(final int type) {
        this.type = type;
        // save type in arguments
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        // Same pattern as setFinishAfterTask: update an existing Bundle, or attach a new one.
        args.putInt(ARG_KEY_TYPE, this.type);
        if (getArguments() == null) {
            setArguments(args);
        }
    }

    @Override
    public void onClick(final View v) {
        // LoadingButton wraps an inner button, and that inner view is what arrives here as v.
        if (v == button.getButton()) {
            // If user is attempting to invite GPR user
            if (type == 2) {

                // verify checkbox is checked
                if (checkBox.isChecked()) {

                    // Show the loading button's state.
                    button.showLoading(true);

                    // Nothing is fetched until subscription, so the id lookup runs on the io
                    // scheduler set below.
                    Single<String> deviceUniqueIdSingle = TaskExtensionsKt.toDeferedSingle(PushNotificationRegistrationHelper.getUniqueInstallationId());

                    // The installation id feeds the invite request. subscribeOn moves the work to
                    // io, and observeOn brings the results to the main thread, because both
                    // callbacks touch views and start activities.
                    Disposable disposable = deviceUniqueIdSingle
                            .flatMap(installationId -> UsersRepository.INSTANCE.inviteGprCard(currentUser, installationId))
                            .map(new Function<Response<Void>, Optional<String>>() {
                                @Override
                                public Optional<String> apply(@NonNull final Response<Void> response)
                                        throws Exception {
                                    // The Response is not examined. Any emitted response counts as
                                    // success, and the empty Optional only carries that signal on.
                                    return Optional.empty();
                                }
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(new DisposableSingleObserver<Optional<String>>() {

                                @Override
                                public void onSuccess(@NonNull final Optional<String> response) {
                                    AccountsRepository.INSTANCE.clearSpendingAccountAttribute(18);
                                    AccountsRepository.INSTANCE.clearSpendingAccountAttribute(6);
                                    AccountsRepository.INSTANCE.clearSpendingAccountAttribute(10);
                                    Intent intent = null;
                                    // Inside this branch type is 2, so finishAfterTask is what
                                    // picks the intent.
                                    if (type == 2) {
                                        if (finishAfterTask) {
                                            // FLAG_ACTIVITY_FORWARD_RESULT passes this activity's
                                            // result target to the confirmation screen. Its
                                            // RESULT_OK then reaches the activity that started the
                                            // invite step.
                                            intent = RegistrationMessageActivity.newIntent(requireActivity(), 3, true);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                                        } else {
                                            intent = RegistrationMessageActivity.newIntent(requireActivity(), 3);
                                        }
                                    } else {
                                        intent = RegistrationMessageActivity.newIntent(requireActivity(), 3);
                                    }

                                    // Show the loading button's state.
                                    button.showLoading(false);

                                    // open the confirmation screen
                                    startActivity(intent);

                                    // finish this activity
                                    requireActivity().finish();
                                }

                                @Override
                                public void onError(@NonNull final Throwable throwable) {
                                    // Maps the failure to a NetworkStatus for the base class to
                                    // display. The loading state is then reset so the user can
                                    // retry.
                                    NetworkStatus status = NetworkingExceptionUtils.convertExceptionToNetworkStatus((Exception)throwable);
                                    handleNetworkStatus(status);
                                    Timber.e(throwable);

                                    // Show the loading button's state.
                                    button.showLoading(false);
                                }
                            });

                    // Tracked so that stopping the fragment cancels the request, and onSuccess
                    // then never navigates from a stopped screen.
                    disposables.add(disposable);
                } else {
                    // show an alert letting user know they need to agree to the terms before continuing
                    UiUtils.showToast(requireActivity(), getString(R.string.gpr_invite_checkbox_not_checked));
                }
            }
            // If user is attempting to confirm GPR user
            else if (type == 3) {


                // return a result to the caller, or start the dashboard
                if (finishAfterTask) {
                    // With finishAfterTask, the forwarded result chain delivers RESULT_OK to the
                    // activity that started the invite flow.
                    requireActivity().setResult(Activity.RESULT_OK);
                } else {
                    startActivity(DashboardActivity.newIntent(requireActivity()));
                }

                // finish this activity
                requireActivity().finish();
            }
        } else if (v == button2) {
            // when user presses skip, leave this screen
            if (type == 2) {
                // Skipping returns RESULT_CANCELED to a waiting caller. Otherwise it goes to the
                // dashboard, just like finishing confirmation without the flag.
                if (finishAfterTask) {
                    requireActivity().setResult(Activity.RESULT_CANCELED);
                } else {
                    // Started before finish() so the dashboard replaces this screen instead of
                    // leaving the user on the previous one.
                    startActivity(DashboardActivity.newIntent(requireActivity()));
                }

                // finish this activity
                requireActivity().finish();
            }
        }
    }
}
