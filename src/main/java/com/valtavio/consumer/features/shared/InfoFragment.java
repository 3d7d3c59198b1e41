/*
 * Shows a title and body passed as arguments, plus an optional button whose action is chosen by an
 * integer code. The factories store everything in the arguments bundle so the values survive
 * recreation. onCreate copies them into fields, and onCreateView binds those fields to the layout.
 */
package com.valtavio.consumer.features.shared;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valtavio.consumer.R;
import com.valtavio.consumer.utilities.PfUtils;

/**
 * Simple info display, meant to be dropped into a layout.
 */
public class InfoFragment extends Fragment {

    public static final String TAG = InfoFragment.class.getSimpleName();

    public static InfoFragment newInstance(String title, String body) {
        InfoFragment infoFragment = new InfoFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("body", body);
        infoFragment.setArguments(args);
        return infoFragment;
    }

    /**
     * Only this overload stores a button code; the two-argument form leaves it at 0, which hides
     * the button.
     */
    public static InfoFragment newInstance(String title, String body, int button) {
        InfoFragment infoFragment = new InfoFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("body", body);
        args.putInt("button", button);
        infoFragment.setArguments(args);
        return infoFragment;
    }

    public String title;
    public String body;
    /**
     * Only SEND_TO_WEBSITE has an action; any other value hides the button.
     */
    public int buttonAction = 0;

    public static final int SEND_TO_WEBSITE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("title");
            body = args.getString("body");
            if (args.containsKey("button")) {
                buttonAction = args.getInt("button");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(title);
        ((TextView) view.findViewById(R.id.body)).setText(body);
        Button button = (Button) view.findViewById(R.id.button);
        switch (buttonAction) {
            case SEND_TO_WEBSITE:
                button.setText(getString(R.string.learn_more));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The prefix from PfUtils.getWebSubdomain is concatenated directly before
                        // the fixed domain, with no separator added, and the result opens in
                        // whatever app handles ACTION_VIEW.
                        Uri uri = Uri.parse("https://"+ PfUtils.getWebSubdomain(true)+"vendor.example/");
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    }
                });
                break;
            default:
                // INVISIBLE rather than GONE, so the button still takes up its space in the
                // layout.
                button.setVisibility(View.INVISIBLE);
        }
        return view;
    }
}
