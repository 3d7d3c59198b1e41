/*
 * Binds a list of AccountTransaction items to TransactionView rows in a RecyclerView, one row per
 * item. The list is held by reference, so any change to it needs a matching notify call before the
 * view reflects it.
 */
package com.valtavio.consumer.features.wallet;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valtavio.consumer.features.wallet.models.AccountTransaction;
import com.valtavio.consumer.features.wallet.views.TransactionView;

import java.util.List;

@SuppressWarnings({
        "SameParameterValue",
        "unused",
})
public class TransactionsAdapter extends RecyclerView.Adapter<TransactionView.ViewHolder> {

    //<editor-fold desc="Properties">

    public List<AccountTransaction> transactions;

    //</editor-fold>

    //<editor-fold desc="Constructor">

    public TransactionsAdapter(@NonNull List<AccountTransaction> transactions) {
        // transactions must not be null, because getItemCount reads its size directly.
        this.transactions = transactions;
    }

    //</editor-fold>

    //<editor-fold desc="Logic">

    @Override
    public int getItemCount() {
        return this.transactions.size();
    }

    @Override
    public void onBindViewHolder(@NonNull TransactionView.ViewHolder holder, int position) {
        TransactionView currentTransactionView = holder.getTransactionView();
        // position lies in 0 to getItemCount() - 1, since RecyclerView binds only positions it was
        // told exist.
        AccountTransaction currentTransaction = this.transactions.get(position);
        currentTransactionView.update(currentTransaction);
    }

    @NonNull
    @Override
    public TransactionView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each holder gets its own TransactionView, and onBindViewHolder refills it with a new
        // item as rows are reused.
        TransactionView transactionView = new TransactionView(parent.getContext());

        return new TransactionView.ViewHolder(transactionView);
    }

    //</editor-fold>

}
