/*
 * Collects an email address, checks it with EmailValidator and asks the server to send a reset
 * message. The button click and the Enter key both run validateEmail and call
 * sendForgotPasswordRequest only when the status is 0. The request gets the installation id,
 * builds auth params with it, makes the call on the IO scheduler and shows a result dialog on the
 * main thread. Subscriptions sit in one CompositeDisposable that is cleared in onStop and disposed
 * in onDestroy.
 */
package com.valtavio.consumer.features.authentication;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.valtavio.consumer.R;
import com.valtavio.consumer.common.extensions.TaskExtensionsKt;
import com.valtavio.consumer.features.authentication.spicerequests.ForgotPasswordRequest;
import com.valtavio.consumer.features.help.ContactActivity;
import com.valtavio.consumer.features.pushnotifications.PushNotificationRegistrationHelper;
import com.valtavio.consumer.features.shared.BaseFragment;
import com.valtavio.consumer.features.shared.views.loadingbutton.LoadingButton;
import com.valtavio.consumer.networking.NetworkRequest;
import com.valtavio.consumer.networking.NetworkingExceptionUtils;
import com.valtavio.consumer.utilities.validators.EmailValidator;
import com.valtavio.consumer.utilities.validators.Validator;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import timber.log.Timber;

public class ForgotPasswordFragment extends BaseFragment implements View.OnClickListener, View.OnKeyListener {

    public static final String TAG = "ForgotPasswordFragment";

    /**
     * Holds the in-flight request so that leaving the screen cancels it and no dialog is shown on
     * a stopped fragment.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    public EditText emailEditText;

    public TextInputLayout emailTextInputLayout;

    public LoadingButton loadingButton;

    /**
     * validate() returns a status code. 0 means valid, 1 and 3 show the format error, and any
     * other value shows the generic error.
     */
    public Validator validator = new EmailValidator();

    public static ForgotPasswordFragment newInstance() {
        return new ForgotPasswordFragment();
    }

    @Override
    public void onClick(View v) {
        // The click listener is set on the LoadingButton, but only clicks whose view is its inner
        // button go through.
        if(v == loadingButton.getButton() && validateEmail() == 0){
            sendForgotPasswordRequest(emailEditText.getText().toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_forgot_password, container, false);

        emailTextInputLayout = rootView.findViewById(R.id.text_input_layout);
        emailEditText = rootView.findViewById(R.id.text_input_edittext);
        loadingButton = rootView.findViewById(R.id.button);

        emailEditText.setOnKeyListener(this);

        loadingButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // dispose() is terminal, so anything added afterwards is disposed at once. clear() in
        // onStop still allows a later request to be added.
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down Enter is handled and consumed, so one press sends once. It returns
        // true even when validation fails, which keeps Enter from reaching the field.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            if(validateEmail() == 0){
                sendForgotPasswordRequest(emailEditText.getText().toString());
            }
            return true;
        }
        return false;
    }

    @Override
    public void onStop() {
        disposables.clear();
        super.onStop();
    }

    public final void sendForgotPasswordRequest(final String email) {
        loadingButton.showLoading(true);

        // The installation-id task becomes a deferred Single so the lookup starts only on
        // subscription. Its result is then used as the device id for the authenticated params.
        Disposable disposable =
                TaskExtensionsKt.toDeferedSingle(PushNotificationRegistrationHelper.getUniqueInstallationId())
                        .flatMap(deviceId -> {
                            NetworkRequest.Params params = NetworkRequest.Params.createWithAuth(deviceId);
                            ForgotPasswordRequest request = new ForgotPasswordRequest(params, email);

                            // fromCallable delays the blocking network call until subscription, so
                            // subscribeOn(io) keeps it off the main thread.
                            return Single.fromCallable(request::loadDataFromNetwork);
                        })
                        .map(response -> Boolean.TRUE)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableSingleObserver<Boolean>() {
                            @Override
                            public void onSuccess(Boolean success) {
                                loadingButton.showLoading(false);

                                new AlertDialog.Builder(requireActivity())
                                        .setMessage(getString(R.string.forgot_password_success, email))
                                        .setPositiveButton(R.string.ok, (dialog, id) -> {
                                            // Confirming the success dialog finishes the hosting
                                            // activity, which returns the user to the previous
                                            // screen.
                                            requireActivity().finish();
                                        })
                                        .create()
                                        .show();
                            }

                            @Override
                            public void onError(Throwable e) {
                                // The network status is handled before the dialog appears. The
                                // same email-not-found dialog is shown whatever the exception was.
                                handleNetworkStatus(NetworkingExceptionUtils.convertExceptionToNetworkStatus((Exception) e));

                                Timber.e(e);

                                loadingButton.showLoading(false);

                                new AlertDialog.Builder(requireActivity())
                                        .setMessage(getString(R.string.forgot_password_email_not_found, email))
                                        .setPositiveButton(R.string.ok, (dialog, id) -> dialog.dismiss())
                                        .setNeutralButton(R.string.forgot_password_contact_us, (dialog, id) -> {
                                            // The neutral button opens the contact screen and
                                            // leaves this one open.
                                            startActivity(ContactActivity.newIntent(requireActivity()));
                                        })
                                        .create()
                                        .show();
                            }
                        });

        disposables.add(disposable);
    }

    /**
     * Sets or clears the field's error text as a side effect and returns the raw status, so
     * callers compare it with 0.
     */
    public int validateEmail() {
        int status = validator.validate(emailEditText.getText().toString());

        switch (status) {
            case 0:
                emailTextInputLayout.setError(null);
                break;
            case 1:
            case 3:
                String errorId = getString(R.string.error_email_incorrect_format);
                // Set the current error message.
                emailTextInputLayout.setError(errorId);
                break;
            default:
                // Any status other than 0, 1 or 3 shows the generic title and message joined by a
                // space.
                errorId = getString(R.string.shared_error_generic_title) + " " +
                        getString(R.string.shared_error_generic_message);
                emailTextInputLayout.setError(errorId);
                break;
        }
        return status;
    }
}
