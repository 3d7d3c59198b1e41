/*
 * A RecyclerView row with a label and an "add payment method" text and image. The text and the
 * image share one click handler, which forwards the tap to the AddPaymentMethodClickListener when
 * one has been set. The nested ViewHolder lets an adapter hold the row with a typed reference.
 */
package com.valtavio.consumer.features.giftcards.views.headerviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.valtavio.consumer.R;

public class PaymentMethodHeaderView extends ConstraintLayout implements View.OnClickListener{

    public AddPaymentMethodClickListener addPaymentMethodClickListener;
    public TextView addPaymentMethodTextView;
    public ImageView addPaymentMethodImageView;

    public interface AddPaymentMethodClickListener {
        void onAddPaymentMethodClick();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public PaymentMethodHeaderView paymentMethodHeaderView;
        public ViewHolder(PaymentMethodHeaderView paymentMethodHeaderView) {
            super(paymentMethodHeaderView);
            this.paymentMethodHeaderView = paymentMethodHeaderView;
        }
    }

    public PaymentMethodHeaderView(Context context) {
        super(context);

        //layout
        LayoutInflater.from(getContext()).inflate(R.layout.header_ecard_purchase_payment_method, this);
        // Full width and content height, because the view is placed as a list row.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);

        //fields
        TextView paymentMethodLabelTextView = findViewById(R.id.ecard_purchase_textview_payment_method_label);
        addPaymentMethodTextView = findViewById(R.id.ecard_purchase_textview_add_card);
        addPaymentMethodImageView = findViewById(R.id.imageview);

        // Both targets use the same listener, so a tap on either one gives the same single
        // callback.
        addPaymentMethodTextView.setOnClickListener(this);
        addPaymentMethodImageView.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        // When no listener is set, the tap does nothing.
        if(addPaymentMethodClickListener != null){
            addPaymentMethodClickListener.onAddPaymentMethodClick();
        }
    }

    public void setAddPaymentMethodClickListener(AddPaymentMethodClickListener addPaymentMethodClickListener) {
        this.addPaymentMethodClickListener = addPaymentMethodClickListener;
    }
}
