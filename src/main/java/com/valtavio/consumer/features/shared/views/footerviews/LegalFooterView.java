/*
 * Shows one of three legal notices in a padded footer, picked by the Type constant passed to
 * update. The constructor inflates footer_legal and finds its textView. update can be called again
 * to switch notices. The privacy notice gets a bold range and a tappable range at fixed character
 * positions. The other two are plain formatted strings.
 */
package com.valtavio.consumer.features.shared.views.footerviews;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.valtavio.consumer.R;
import com.valtavio.consumer.features.shared.WebViewActivity;
import com.valtavio.consumer.utilities.LinkTouchMovementMethod;
import com.valtavio.consumer.utilities.TouchableSpan;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LegalFooterView extends FrameLayout {
    public TextView textView;
    /**
     * Holds the last value passed to update; it is 0 until update is first called.
     */
    public int type;


    public LegalFooterView(Context context) {
        super(context);

        // Fills the parent's width and takes the height of the inflated content.
        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LayoutInflater.from(context).inflate(R.layout.footer_legal, this);

        textView = (TextView) findViewById(R.id.textView);

        // Set padding value for footer view.
        int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.screen_horizontal_padding);
        int verticalPadding = getResources().getDimensionPixelSize(R.dimen.medium);
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    }

    /**
     * Formats the chosen string resource, putting the member services phone into it, and also the
     * address for transactions, then sets the result on textView.
     */
    public void update(@Type int type) {

        this.type = type;

        Resources res = getResources();
        CharSequence message;

        switch (this.type) {
            case TYPE_PRIVACY_POLICY:
                message = res.getString(R.string.legal_transaction_privacy,
                        res.getString(R.string.member_services_phone));

                SpannableString spannableString = new SpannableString(message);

                // The offsets 0–14 here and 235–239 below are fixed positions in the formatted
                // message. They must stay within its length once the phone number is substituted,
                // because setSpan throws if an end passes the text length.
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Makes characters 235 to 239 a tap target that starts WebViewActivity from this
                // view's context.
                spannableString.setSpan(new TouchableSpan(
                                ContextCompat.getColor(getContext(), R.color.color_accent),
                                ContextCompat.getColor(getContext(), R.color.color_accent_alpha26),
                                ContextCompat.getColor(getContext(), R.color.background),
                                ContextCompat.getColor(getContext(), R.color.background)) {
                            @Override
                            public void onClick(View widget) {
                                // Content type 8 opens the privacy policy page.
                                Intent intent = WebViewActivity.newIntent(getContext(), 8);
                                getContext().startActivity(intent);
                            }
                        },
                        235,
                        239,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );

                // Hands touch handling of the text to LinkTouchMovementMethod so the span above
                // can react. The other two notices do not change the movement method, so one set
                // here stays on the view if update is later called with another type.
                textView.setMovementMethod(LinkTouchMovementMethod.getInstance());

                message = spannableString;
                break;
            case TYPE_TRANSACTIONS:

                message = res.getString(R.string.legal_transaction_history,
                        res.getString(R.string.member_services_phone),
                        res.getString(R.string.member_services_address));
                break;
            // Allocations shares the default branch, so any value other than 2 or 3 shows this
            // text.
            case TYPE_ALLOCATIONS:
            default:
                message = res.getString(R.string.legal_transaction_allocations);
                break;
        }

        textView.setText(message);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LegalFooterView legalFooterView;

        /**
         * Wraps the footer for a RecyclerView adapter and keeps a typed reference so update can be
         * called when binding.
         */
        public ViewHolder(LegalFooterView legalFooterView) {
            super(legalFooterView);
            this.legalFooterView = legalFooterView;
        }
    }

    /**
     * Lets lint limit update's argument to the three constants below; with SOURCE retention the
     * annotation is not kept at runtime.
     */
    @IntDef({TYPE_ALLOCATIONS, TYPE_PRIVACY_POLICY, TYPE_TRANSACTIONS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    public static final int TYPE_ALLOCATIONS = 1;
    public static final int TYPE_PRIVACY_POLICY = 2;
    public static final int TYPE_TRANSACTIONS = 3;
}
