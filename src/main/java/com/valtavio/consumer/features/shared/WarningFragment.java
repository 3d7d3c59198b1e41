package com.valtavio.consumer.features.shared;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valtavio.consumer.R;

/**
 * Warning display, meant to be dropped into a layout. The type picks the title and body.
 */
public class WarningFragment extends Fragment {

    public static final String TAG = WarningFragment.class.getSimpleName();

    public static final int TYPE_NO_LINKED_CARDS = 1;

    /**
     * The type travels in the arguments so it survives recreation.
     */
    public static WarningFragment newInstance(int type) {
        WarningFragment warningFragment = new WarningFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        warningFragment.setArguments(args);
        return warningFragment;
    }

    public int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);
        switch (type) {
            case TYPE_NO_LINKED_CARDS:
                ((TextView) view.findViewById(R.id.title)).setText(R.string.warning_no_linked_cards_title);
                ((TextView) view.findViewById(R.id.body)).setText(R.string.warning_no_linked_cards_body);
                break;
        }
        // The warning has no action; INVISIBLE keeps the button's space as in InfoFragment.
        view.findViewById(R.id.button).setVisibility(View.INVISIBLE);
        return view;
    }
}
