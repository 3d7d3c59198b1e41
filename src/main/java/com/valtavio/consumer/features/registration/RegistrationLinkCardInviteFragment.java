/*
 * Shows an invite to link a bank card after registration, with the body drawn as three bulleted
 * lines. One button opens the card-linking screen for a result, and the other goes straight to the
 * dashboard. A successful result from card linking also leads to the dashboard, and both dashboard
 * paths finish the host activity.
 */
package com.valtavio.consumer.features.registration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BulletSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valtavio.consumer.R;
import com.valtavio.consumer.features.dashboard.views.DashboardActivity;
import com.valtavio.consumer.features.linkedcards.views.LinkCardActivity;
import com.valtavio.consumer.features.shared.BaseFragment;
import com.valtavio.consumer.features.users.models.User;
import com.valtavio.consumer.utilities.UiUtils;

public class RegistrationLinkCardInviteFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "RegistrationLinkCardInviteFragment";

    public Button button;
    public Button button2;

    public static RegistrationLinkCardInviteFragment newInstance(User currentUser) {
        // The user is handed over through the inherited setCurrentUser rather than a constructor
        // argument.
        RegistrationLinkCardInviteFragment fragment = new RegistrationLinkCardInviteFragment();
        fragment.setCurrentUser(currentUser);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK goes to the dashboard, whatever the request code. Any other result only
        // shows a generic error toast and leaves the invite on screen so the user can retry or
        // skip.
        if (resultCode == Activity.RESULT_OK) {
            startActivity(DashboardActivity.newIntent(requireActivity()));
            requireActivity().finish();
        } else {
            UiUtils.showToast(
                    requireActivity(),
                    getString(R.string.shared_error_generic_title) + " " + getString(R.string.shared_error_generic_message)
            );
        }
    }

    @Override
    public void onClick(View v) {
        if (v == button) {
            // Request code 101 routes the card-linking result back to onActivityResult.
            startActivityForResult(LinkCardActivity.newIntent(requireActivity(), null), 101);
        } else if (v == button2) {
                // Skipping card linking opens the dashboard and finishes the host so back does not
                // return to the invite.
                startActivity(DashboardActivity.newIntent(requireActivity()));
                requireActivity().finish();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registration_link_card_invite, container, false);

        TextView titleTextView = view.findViewById(R.id.title);
        TextView subTitleTextView = view.findViewById(R.id.subtitle);
        TextView bodyTextView = view.findViewById(R.id.body);

        String text = getString(R.string.link_bank_card_invite_body);
        // The body string must hold three lines split by two newlines, and each line gets its own
        // BulletSpan. For "A\nB\nC", firstNL is 1 and secondNL is 3, giving spans 0–1, 2–3 and
        // 4–5.
        int firstNL = text.indexOf("\n");
        int secondNL = text.indexOf("\n", firstNL + 1);
        int bulletMargin = getResources().getDimensionPixelSize(R.dimen.small);
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new BulletSpan(bulletMargin), 0, firstNL, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new BulletSpan(bulletMargin), firstNL + 1, secondNL, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new BulletSpan(bulletMargin), secondNL + 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bodyTextView.setText(spannableString);

        button = view.findViewById(R.id.button);
        button2 = view.findViewById(R.id.button2);

        button.setOnClickListener(this);
        button2.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen is reported on every resume, so coming back from a failed card link reports
        // it again.
        sendScreen(getString(R.string.ga_screen_registration_link_bank_card_invite), 0, null);
    }
}
