/*
 * Shows a contact-member-services screen whose layout, title and body depend on an int type.
 * newInstance stores the type and the optional strings through setType and setVariableText, which
 * keep them in fields and also in the arguments bundle, so onCreate can restore them after
 * recreation. onCreateView picks the BCBSSC layout or the standard one, fills the texts for the
 * type and wires the buttons. onClick then dials a number or starts an email, depending on which
 * button was tapped.
 */
package com.valtavio.consumer.features.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import com.valtavio.consumer.R;
import com.valtavio.consumer.features.shared.BaseFragment;
import com.valtavio.consumer.utilities.Utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ContactMemberServicesFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The constants start at 1. A type of 0, or any other unlisted value, falls to the default
     * case in onCreateView.
     */
    public static final int TYPE_GENERIC = 1;
    public static final int TYPE_CIP_FAIL = 2;
    public static final int TYPE_MEMBER_VERIFICATION_FAIL = 3;
    public static final int TYPE_ECARD_PURCHASE_FAIL = 4;
    public static final int TYPE_ECARD_PURCHASE_STATUS_UNKNOWN = 5;
    public static final int TYPE_BCBSSC = 6;

    public final static String ARG_KEY_TYPE = "type";
    public final static String ARG_KEY_VARIABLE_STRINGS = "variable_strings";

    public final static String TAG = "ContactMemberServicesFragment";
    public int type;
    public String[] variableStrings;

    public TextView titleTextView;
    public TextView bodyTextView;
    public Button callButton;
    public Button emailButton;

    public Button bcbsscPhoneButton;

    /**
     * Because retention is SOURCE, this is checked only at build time, and any int can still reach
     * setType at runtime.
     */
    @IntDef({TYPE_GENERIC, TYPE_CIP_FAIL, TYPE_MEMBER_VERIFICATION_FAIL, TYPE_ECARD_PURCHASE_FAIL, TYPE_ECARD_PURCHASE_STATUS_UNKNOWN, TYPE_BCBSSC})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    public static ContactMemberServicesFragment newInstance(@Type int type) {
        ContactMemberServicesFragment contactMemberServicesFragment = new ContactMemberServicesFragment();
        contactMemberServicesFragment.setType(type);
        return contactMemberServicesFragment;
    }

    public static ContactMemberServicesFragment newInstance(@Type int type, String[] variableStrings) {
        ContactMemberServicesFragment contactMemberServicesFragment = new ContactMemberServicesFragment();
        contactMemberServicesFragment.setType(type);
        contactMemberServicesFragment.setVariableText(variableStrings);
        return contactMemberServicesFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bundle values overwrite the fields. After the fragment is recreated, only the bundle
        // carries the type and the strings.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(ARG_KEY_TYPE)) {
                type = bundle.getInt(ARG_KEY_TYPE);
            }
            if(bundle.containsKey(ARG_KEY_VARIABLE_STRINGS)) {
                variableStrings = bundle.getStringArray(ARG_KEY_VARIABLE_STRINGS);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Every type except TYPE_BCBSSC, unknown values included, uses the standard layout.
        if (type != TYPE_BCBSSC) {
            view = inflater.inflate(R.layout.fragment_help_contact_member_services, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_help_contact_member_services_bcbssc, container, false);
        }

        titleTextView = view.findViewById(R.id.textview1);
        bodyTextView = view.findViewById(R.id.textview2);
        callButton = view.findViewById(R.id.button);
        emailButton = view.findViewById(R.id.button2);
        // The same id is looked up in both layouts, and findViewById returns null when the id is
        // absent, which the check below allows for.
        bcbsscPhoneButton = view.findViewById(R.id.button_bcbssc_phone);

        // Set click listeners
        callButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);
        if (bcbsscPhoneButton != null) {
            bcbsscPhoneButton.setOnClickListener(this);
        }

        switch (type) {
            case TYPE_ECARD_PURCHASE_FAIL:
                titleTextView.setText(R.string.contact_member_services_ecard_purchase_fail_title);
                // variableStrings[0] fills the body's format argument, so this type and the next
                // need a non-empty array passed through the two-argument newInstance.
                bodyTextView.setText(getString(R.string.contact_member_services_ecard_purchase_fail_body, variableStrings[0]));
                break;
            case TYPE_ECARD_PURCHASE_STATUS_UNKNOWN:
                titleTextView.setText(R.string.contact_member_services_ecard_purchase_status_unknown_title);
                bodyTextView.setText(getString(R.string.contact_member_services_ecard_purchase_status_unknown_body, variableStrings[0]));
                break;
            case TYPE_CIP_FAIL:
                titleTextView.setText(R.string.contact_member_services_cip_fail_title);
                bodyTextView.setText(R.string.contact_member_services_cip_fail_body);
                break;
            case TYPE_MEMBER_VERIFICATION_FAIL:
                titleTextView.setText(R.string.contact_member_services_member_verification_fail_title);
                bodyTextView.setText(R.string.contact_member_services_member_verification_fail_body);
                break;
            // No setText is called here, so both text views keep what the layout defines.
            case TYPE_BCBSSC:
                // the BCBSSC layout provides its own texts
                break;
            case TYPE_GENERIC:
            default:
                titleTextView.setText(R.string.contact_member_services_generic_title);
                bodyTextView.setText(R.string.contact_member_services_generic_body);
                break;
        }

        return view;
    }

    @Override
    public void onClick(View view) {
        // Buttons are matched by reference against the stored fields. When bcbsscPhoneButton is
        // null, the last check cannot match a clicked view.
        if (view == callButton) {
            Utils.dialPhoneNumber(requireActivity(), getString(R.string.member_services_phone));
            return;
        }

        if (view == emailButton) {
            // The email goes to the member services address with the same subject string whatever
            // the type, and the last argument is null.
            Utils.startEmail(requireActivity(), new String[]{getString(R.string.member_services_email)}, getString(R.string.member_services_email_subject_fail_cip), null);
            return;
        }

        if (view == bcbsscPhoneButton) {
            Utils.dialPhoneNumber(requireActivity(), getString(R.string.contact_member_services_bcbssc_phone));
        }
    }

    /**
     * The value is written into the existing arguments bundle, or into a new one that is attached
     * only when none existed. newInstance calls this before setVariableText, so the second call
     * adds to the bundle created here.
     */
    public void setType(@Type int type) {
        this.type = type;

        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt(ARG_KEY_TYPE, this.type);

        if (getArguments() == null) {
            setArguments(bundle);
        }
    }

    /**
     * Uses the same pattern as setType: it puts the array into the existing arguments, or creates
     * and attaches a bundle when there is none.
     */
    public void setVariableText(String[] variableStrings) {
        this.variableStrings = variableStrings;

        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putStringArray(ARG_KEY_VARIABLE_STRINGS, this.variableStrings);

        if (getArguments() == null) {
            setArguments(bundle);
        }
    }
}
