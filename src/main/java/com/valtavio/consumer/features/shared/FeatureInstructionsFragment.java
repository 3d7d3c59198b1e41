/*
 * Shows instructions for a camera feature chosen by an integer type and routes the user's choice
 * to the next screen. newInstance stores the type in the arguments, and onCreate reads it back so
 * it survives recreation; onCreateView then fills the texts for it. A tap on the use area either
 * starts ID scanning and forwards its result to the host's caller, or launches card.io. A scanned
 * card comes back through onActivityResult and is handed to LinkCardActivity, while a tap on the
 * avoid area finishes the host activity.
 */
package com.valtavio.consumer.features.shared;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.appcompat.app.AppCompatActivity;

import com.valtavio.consumer.R;
import com.valtavio.consumer.features.linkedcards.models.CardToLink;
import com.valtavio.consumer.features.linkedcards.views.LinkCardActivity;
import com.valtavio.consumer.features.registration.barcode.ScanIdActivity;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Displays instructions telling the user to lineup their view of the proper subject for a feature.
 */
public class FeatureInstructionsFragment extends BaseFragment implements View.OnClickListener {

    public static final String ARG_KEY_TYPE = "type";

    public static final String TAG = FeatureInstructionsFragment.class.getSimpleName();

    public static FeatureInstructionsFragment newInstance(@FeatureType int type) {
        FeatureInstructionsFragment fragment = new FeatureInstructionsFragment();
        fragment.setType(type);
        return fragment;
    }

    /**
     * Request code that onActivityResult matches to recognise the card.io scan.
     */
    public static final int REQUEST_BANK_CARD_SCAN = 200;

    /**
     * The container view, its text and its button all act as one use target; the second view and
     * its button form the avoid target.
     */
    public View useFeatureView;
    public TextView useFeatureTextView;
    public Button useFeatureButton;

    public View avoidFeatureView;
    public Button avoidFeatureButton;

    /**
     * Defaults to 0, outside both defined types, which selects the error texts and the error
     * screen name.
     */
    public @FeatureType
    int featureType = 0;

    public static final int TYPE_CAMERA_FOR_ID_SCAN = 1;
    public static final int TYPE_CAMERA_FOR_BANK_CARD_SCAN = 2;

    /**
     * Source-retained IntDef: lint checks that callers pass one of the two constants, but nothing
     * enforces it at runtime.
     */
    @IntDef(flag = false, value = {TYPE_CAMERA_FOR_ID_SCAN, TYPE_CAMERA_FOR_BANK_CARD_SCAN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface FeatureType {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.containsKey(FeatureInstructionsFragment.ARG_KEY_TYPE)) {
            featureType = args.getInt(FeatureInstructionsFragment.ARG_KEY_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feature_instructions, container, false);
        useFeatureView = view.findViewById(R.id.view);
        useFeatureTextView = (TextView) view.findViewById(R.id.feature_text);
        useFeatureButton = (Button) view.findViewById(R.id.button);
        avoidFeatureView = view.findViewById(R.id.view2);
        avoidFeatureButton = (Button) view.findViewById(R.id.button2);
        useFeatureView.setOnClickListener(this);
        useFeatureTextView.setOnClickListener(this);
        useFeatureButton.setOnClickListener(this);
        avoidFeatureView.setOnClickListener(this);
        avoidFeatureButton.setOnClickListener(this);
        // Any type other than the two known ones shows the error string on all three labels.
        switch (featureType) {
            case TYPE_CAMERA_FOR_ID_SCAN:
                useFeatureTextView.setText(R.string.feature_instruction_camera_for_id_scan);
                useFeatureButton.setText(R.string.feature_instruction_camera_for_id_scan_button);
                avoidFeatureButton.setText(R.string.feature_instruction_camera_for_id_scan_avoid);
                break;
            case TYPE_CAMERA_FOR_BANK_CARD_SCAN:
                useFeatureTextView.setText(R.string.feature_instruction_camera_for_bank_card_scan);
                useFeatureButton.setText(R.string.feature_instruction_camera_for_bank_card_scan_button);
                avoidFeatureButton.setText(R.string.feature_instruction_camera_for_bank_card_scan_avoid);
                break;
            default:
                useFeatureTextView.setText(R.string.error);
                useFeatureButton.setText(R.string.error);
                avoidFeatureButton.setText(R.string.error);
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        // Types other than the two known ones ignore every click.
        switch (featureType) {
            case TYPE_CAMERA_FOR_ID_SCAN:
                if (view == useFeatureView || view == useFeatureTextView || view == useFeatureButton) {
                    Intent intent = ScanIdActivity.newIntent(view.getContext());
                    // The scan activity's result goes straight to whoever started the host
                    // activity. The host is finished right away, so the instructions screen drops
                    // out of the back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    startActivity(intent);
                    requireActivity().finish();
                } else if (view == avoidFeatureView || view == avoidFeatureButton) {
                    // An explicit RESULT_CANCELED tells the caller the user declined ID scanning.
                    requireActivity().setResult(AppCompatActivity.RESULT_CANCELED);
                    requireActivity().finish();
                }
                break;
            case TYPE_CAMERA_FOR_BANK_CARD_SCAN:
                if (view == useFeatureView || view == useFeatureTextView || view == useFeatureButton) {
                    Intent intent = new Intent(requireActivity(), CardIOActivity.class);
                    // These card.io options hide its logo and skip both the manual-entry fallback
                    // and the confirmation screen, so the result comes back right after a scan.
                    intent.putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, true);
                    intent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);
                    intent.putExtra(CardIOActivity.EXTRA_SUPPRESS_CONFIRMATION, true);
                    // Started from the fragment, so the result arrives in this fragment's
                    // onActivityResult.
                    startActivityForResult(intent, REQUEST_BANK_CARD_SCAN);
                } else if (view == avoidFeatureView || view == avoidFeatureButton) {
                    // Finishes without setting a result, so the caller sees the default
                    // RESULT_CANCELED.
                    requireActivity().finish();
                }
                break;
        }
    }

    /**
     * Writes the type into the arguments bundle, so onCreate reads the same value after
     * recreation. An existing bundle is changed in place; a new one is attached only when none
     * exists yet.
     */
    public void setType(@FeatureType int featureType) {
        this.featureType = featureType;
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putInt(ARG_KEY_TYPE, this.featureType);
        if (getArguments() == null) {
            setArguments(args);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // handle camera scan bank card result data
        if (requestCode == REQUEST_BANK_CARD_SCAN && intent != null && intent.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
            // Results without the scan extra, such as a cancelled scan, skip this block and the
            // screen stays as it was.
            CreditCard result = intent.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);

            CardToLink cardToLink = new CardToLink();
            cardToLink.setCardNumber(result.cardNumber);
            cardToLink.setExpirationMonth(result.expiryMonth);
            cardToLink.setExpirationYear(result.expiryYear % 100); // the form takes a two-digit year

            Intent newLinkCardActivityIntent = LinkCardActivity.newIntent(requireActivity(), cardToLink);
            // CLEAR_TOP with SINGLE_TOP reuses a LinkCardActivity already in the task. It clears
            // the screens above it and delivers the card through onNewIntent rather than creating
            // a second instance.
            newLinkCardActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(newLinkCardActivityIntent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        String name;
        // An unknown type reports the error string as the screen name.
        switch (featureType) {
            case TYPE_CAMERA_FOR_ID_SCAN:
                name = getString(R.string.ga_screen_instructions_scan_id);
                break;
            case TYPE_CAMERA_FOR_BANK_CARD_SCAN:
                name = getString(R.string.ga_screen_instructions_scan_bank_card);
                break;
            default:
                name = getString(R.string.error);
        }
        sendScreen(name, 0, null);
    }
}
