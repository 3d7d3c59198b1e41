/*
 * A row for a RecyclerView in which the user types a payment amount, checked against the bounds in
 * a GiftCardConfig. The constructor inflates the layout, finds the label, input layout and edit
 * text, and registers the view as its own text watcher, so every edit notifies the
 * AmountChangedListener. update() installs the validator and hint: a bounded one when the config
 * has both a min and a max, an unbounded one when the config is null. validateAmount() runs that
 * validator and shows or clears the field error, and getValidAmount() builds on it to return the
 * parsed amount or null.
 */
package com.valtavio.consumer.features.giftcards.views.headerviews;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.valtavio.consumer.R;
import com.valtavio.consumer.features.giftcards.models.GiftCardConfig;
import com.valtavio.consumer.utilities.UiUtils;
import com.valtavio.consumer.utilities.textwatchers.CurrencyAmountTextWatcher;
import com.valtavio.consumer.utilities.validators.CurrencyAmountValidator;
import com.valtavio.consumer.utilities.validators.Validator;

import java.math.BigDecimal;

public class PaymentAmountHeaderView extends ConstraintLayout implements TextWatcher{
    /**
     * Stays null until update() sets it; while it is null, validateAmount() reports 3 and the
     * field shows the error.
     */
    public Validator amountValidator;
    public TextInputLayout amountTextInputLayout;
    public TextInputEditText amountEditText;
    public TextView amountLabelTextView;
    /**
     * May be null; afterTextChanged checks it before each call.
     */
    public AmountChangedListener amountChangedListener;
    public GiftCardConfig giftCardConfig;

    public interface AmountChangedListener {

        void onAmountChanged();
    }

    /**
     * Keeps a typed reference to the header, so an adapter can reach it without casting itemView.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public PaymentAmountHeaderView paymentAmountHeaderView;
        public ViewHolder(PaymentAmountHeaderView paymentAmountHeaderView) {
            super(paymentAmountHeaderView);
            this.paymentAmountHeaderView = paymentAmountHeaderView;
        }
    }

    public PaymentAmountHeaderView(Context context) {
        super(context);

        //layout
        LayoutInflater.from(getContext()).inflate(R.layout.header_ecard_purchase_payment_amount, this);
        // RecyclerView parameters give full width and content height, because the view is placed
        // as a list row.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);

        //fields
        amountLabelTextView = findViewById(R.id.ecard_purchase_textview_amount_label);
        amountTextInputLayout = findViewById(R.id.text_input_layout);
        amountEditText = findViewById(R.id.text_input_edittext);
        // Registering the view itself means afterTextChanged also fires when setAmount() writes to
        // the field.
        amountEditText.addTextChangedListener(this);
        
    }

    @Override
    public void afterTextChanged(Editable editable) {
         // The listener receives no value, so callers read getValidAmount() themselves.
         if(amountChangedListener != null){
            amountChangedListener.onAmountChanged();
        }
       
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    public @Nullable
    BigDecimal getValidAmount() {
        // Calling this also sets or clears the error on the input layout. Parsing happens only
        // when the code is 0; for example, "12.50" becomes BigDecimal 12.50.
        if (validateAmount() == 0) {
            return new BigDecimal(amountEditText.getText().toString());
        }
        else{
            return null;
        }
    }

    public void setAmount(@Nullable BigDecimal amount){
        // A null amount clears the field to an empty string. Either way the text change reaches
        // the listener.
        this.amountEditText.setText(amount == null ? "" : String.valueOf(amount));
    }

    public void setAmountChangedListener(AmountChangedListener amountChangedListener) {
        this.amountChangedListener = amountChangedListener;
    }

    public void update(@Nullable GiftCardConfig giftCardConfig){
        this.giftCardConfig = giftCardConfig;
        if(giftCardConfig != null) {
            // Both bounds are required. If either is missing, no validator is built and the hint
            // keeps its previous text.
            if (this.giftCardConfig.getMinAmount() != null && this.giftCardConfig.getMaxAmount() != null) {
                amountValidator = new CurrencyAmountValidator(this.giftCardConfig.getMinAmount(), this.giftCardConfig.getMaxAmount());
                this.amountTextInputLayout.setHint(getResources().getString(R.string.ecard_purchase_amount_hint,
                        UiUtils.formatDollarAmountToRemoveDecimalValuesIfPossible(this.giftCardConfig.getMinAmount()),
                        UiUtils.formatDollarAmountToRemoveDecimalValuesIfPossible(this.giftCardConfig.getMaxAmount())));
            }
            amountEditText.addTextChangedListener(new CurrencyAmountTextWatcher(amountEditText));
        }
        else{
            // With no config, the validator is built without bounds, the label is hidden and the
            // hint takes no format arguments.
            amountValidator = new CurrencyAmountValidator();
            amountLabelTextView.setVisibility(GONE);
            this.amountTextInputLayout.setHint(getResources().getString(R.string.ecard_purchase_amount_hint));
        }
    }

    /**
     * Validates the amount field and shows/hides the textInputLayout error.
     * @return validation result code, 0 if the value is valid
     */
    public int validateAmount() {
        // 3 is reported when no validator has been set yet
        int error = 3;
        if (amountValidator != null) {
            error = amountValidator.validate(amountEditText.getText().toString());
        }

        // Every nonzero code shows the same error string, and only 0 clears it.
        if(error != 0) {
            this.amountTextInputLayout.setError(getContext().getString(R.string.ecard_purchase_amount_error));
        }
        else{
            this.amountTextInputLayout.setError(null);
        }
        return error;
    }
}
