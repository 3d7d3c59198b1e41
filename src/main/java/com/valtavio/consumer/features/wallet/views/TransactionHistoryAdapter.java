/*
 * Outer list for the transaction history screen. Position 0 is either a loading row or a nested
 * RecyclerView that shows every transaction through TransactionsAdapter, and the legal footers
 * follow it. Each footer's position is held in an int field, and -1 means hidden. getItemCount,
 * getItemViewType and onBindViewHolder all read these fields, so they must agree with what has
 * been announced to RecyclerView. The adapter starts out loading with one placeholder transaction
 * that carries the empty message. updateData ends the loading state, and
 * hideAllocationsLegalFooter drops the first footer and shifts the others up.
 */
package com.valtavio.consumer.features.wallet.views;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtavio.consumer.features.shared.views.footerviews.LegalFooterView;
import com.valtavio.consumer.features.shared.views.listrowviews.RecyclerViewViewHolder;
import com.valtavio.consumer.features.shared.views.recyclerviewitems.LoadingView;
import com.valtavio.consumer.features.wallet.TransactionsAdapter;
import com.valtavio.consumer.features.wallet.models.AccountTransaction;

import java.util.ArrayList;
import java.util.List;

public class TransactionHistoryAdapter extends RecyclerView.Adapter {

    /**
     * These are the view type codes. The three footer codes are also passed to
     * LegalFooterView.update to choose which footer text to draw.
     */
    public static final int VIEW_TRANSACTIONS = 0;
    public static final int VIEW_FOOTER_LEGAL_ALLOCATIONS = 1;
    public static final int VIEW_FOOTER_LEGAL_PRIVACY_NOTICE = 2;
    public static final int VIEW_FOOTER_LEGAL_TRANSACTIONS = 3;
    public static final int VIEW_LOADING = 4;

    /**
     * Holds each footer's adapter position, or -1 when that footer is hidden. Only non-negative
     * positions are counted in getItemCount.
     */
    public int positionLegalAllocations;
    public int positionLegalPrivacyNotice;
    public int positionLegalTransactions;

    /**
     * Stays true until updateData runs. While it is true, position 0 shows a LoadingView.
     */
    public boolean showLoading;

    /**
     * Holds the list handed to the nested TransactionsAdapter. It starts as the one-item
     * placeholder list, and only a non-empty list from updateData replaces it.
     */
    public List<AccountTransaction> transactions;

    public TransactionHistoryAdapter(String emptyMessage) {

        showLoading = true;
        transactions = new ArrayList<AccountTransaction>();

        // "Add" the empty message to the transactions array
        AccountTransaction emptyTransaction = new AccountTransaction();
        // With no real data, the nested list shows the empty message as this placeholder row's
        // description.
        emptyTransaction.setDescription(emptyMessage);
        transactions.add(emptyTransaction);

        // By default, we show all the legal footers. They can be individually hidden by
        // invoking hideXxxLegalFooter() methods below.
        positionLegalAllocations = 1;
        positionLegalPrivacyNotice = 2;
        positionLegalTransactions = 3;
    }

    @Override
    public int getItemCount() {
        // Base count is 1 - transactions view
        int itemCount = 1;

        // The count is 1 plus one for each shown footer. That gives 4 by default and 3 after the
        // allocations footer is hidden.
        if (positionLegalAllocations >= 0) {
            ++itemCount;
        }
        if (positionLegalPrivacyNotice >= 0) {
            ++itemCount;
        }
        if (positionLegalTransactions >= 0) {
            ++itemCount;
        }

        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;

        // Position 0 switches from VIEW_LOADING to VIEW_TRANSACTIONS once showLoading is cleared.
        if (position == 0) {
            if (showLoading) {
                viewType = VIEW_LOADING;
            } else {
                viewType = VIEW_TRANSACTIONS;
            }
        } else {
            if (positionLegalAllocations == position) {
                viewType = VIEW_FOOTER_LEGAL_ALLOCATIONS;
            } else if (positionLegalPrivacyNotice == position) {
                viewType = VIEW_FOOTER_LEGAL_PRIVACY_NOTICE;
            } else if (positionLegalTransactions == position) {
                viewType = VIEW_FOOTER_LEGAL_TRANSACTIONS;
            } else {
                // A position that matches no footer falls back to a loading row, which
                // onCreateViewHolder also builds for unknown types.
                viewType = VIEW_LOADING;
            }
        }

        return viewType;
    }

    public void updateData(List<AccountTransaction> data) {
        showLoading = false;
        // Null or empty data keeps the placeholder list, so the empty message appears in place of
        // transactions.
        if ((data != null) && (data.size() > 0)) {
            transactions = data;
        }
        // Only position 0 is rebound. onBindViewHolder then builds a new TransactionsAdapter over
        // the current list.
        notifyItemChanged(0);
    }

    public void hideAllocationsLegalFooter() {
        // Remove the last position...
        notifyItemRemoved(positionLegalTransactions);

        // ...hide the allocations footer...
        positionLegalAllocations = -1;

        // ...so that the remaining footers move up
        positionLegalPrivacyNotice = 1;
        // The remaining footers move up by one: privacy notice to 1 and transactions to 2.
        positionLegalTransactions = 2;

        // Refresh both moved views after this
        notifyItemChanged(positionLegalPrivacyNotice);
        // Both shifted slots are rebound so that each shows its new footer type.
        notifyItemChanged(positionLegalTransactions);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // A new TransactionsAdapter is attached on every bind, which is how the list from
        // updateData reaches the nested view.
        if (viewHolder instanceof RecyclerViewViewHolder) {
            RecyclerView recyclerView = ((RecyclerViewViewHolder) viewHolder).recyclerView;
            TransactionsAdapter transactionsAdapter = new TransactionsAdapter(transactions);
            recyclerView.setAdapter(transactionsAdapter);
        } else if (viewHolder instanceof LegalFooterView.ViewHolder) {
            LegalFooterView legalFooterView = ((LegalFooterView.ViewHolder) viewHolder).legalFooterView;
            // Picks the footer by matching the position against the stored positions, the same
            // test that getItemViewType uses.
            if (positionLegalAllocations == position) {
                legalFooterView.update(VIEW_FOOTER_LEGAL_ALLOCATIONS);
            } else if (positionLegalPrivacyNotice == position) {
                legalFooterView.update(VIEW_FOOTER_LEGAL_PRIVACY_NOTICE);
            } else if (positionLegalTransactions == position) {
                legalFooterView.update(VIEW_FOOTER_LEGAL_TRANSACTIONS);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // All three footer types share one holder class. Which footer is shown is decided later in
        // onBindViewHolder.
        switch (viewType) {
            case VIEW_FOOTER_LEGAL_ALLOCATIONS:
            case VIEW_FOOTER_LEGAL_PRIVACY_NOTICE:
            case VIEW_FOOTER_LEGAL_TRANSACTIONS: {
                LegalFooterView legalFooterView = new LegalFooterView(viewGroup.getContext());
                return new LegalFooterView.ViewHolder(legalFooterView);
            }
            case VIEW_TRANSACTIONS: {
                RecyclerView recyclerView = new RecyclerView(viewGroup.getContext(), null);
                // WRAP_CONTENT height lets the nested list size itself to its rows inside the
                // outer list.
                recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                recyclerView.setLayoutManager(new LinearLayoutManager(viewGroup.getContext()));
                return new RecyclerViewViewHolder(recyclerView);
            }
            case VIEW_LOADING:
            // Builds the view for VIEW_LOADING and for any unknown type.
            default: {
                LoadingView loadingView = new LoadingView(viewGroup.getContext());
                return new LoadingView.ViewHolder(loadingView);
            }
        }
    }

}
