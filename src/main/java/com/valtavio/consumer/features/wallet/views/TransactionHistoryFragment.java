/*
 * Shows the transaction history by inflating a vertical RecyclerView and attaching a
 * TransactionHistoryAdapter to it. The adapter is driven by a TransactionHistoryViewModel obtained
 * from the hosting activity. Two LiveData observers, bound to the view lifecycle, push changes
 * into the adapter. The transactions resource ends loading on success or shows a toast on any
 * other non-loading status, and a Boolean stream hides the allocations footer. The adapter is
 * created before the observers are registered because their callbacks call it directly.
 */
package com.valtavio.consumer.features.wallet.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtavio.consumer.R;
import com.valtavio.consumer.features.shared.BaseFragment;
import com.valtavio.consumer.features.wallet.models.AccountTransaction;
import com.valtavio.consumer.features.wallet.viewmodels.TransactionHistoryViewModel;
import com.valtavio.consumer.networking.NetworkResource;
import com.valtavio.consumer.utilities.UiUtils;

import java.util.List;

/**
 * Shows the transaction history list followed by the legal footers.
 */

public class TransactionHistoryFragment extends BaseFragment {

    /**
     * The simple class name, available for fragment tags or logging.
     */
    public static final String TAG = TransactionHistoryFragment.class.getSimpleName();

    public RecyclerView recyclerView;
    public TransactionHistoryAdapter transactionHistoryAdapter;
    public TransactionHistoryViewModel transactionHistoryViewModel;

    /**
     * Sets no arguments, since the fragment takes all its data from the activity's view model.
     */
    public static TransactionHistoryFragment newInstance() {
        TransactionHistoryFragment transactionHistoryFragment = new TransactionHistoryFragment();
        return transactionHistoryFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // View model is shared with the hosting activity
        transactionHistoryViewModel = ViewModelProviders.of(requireActivity()).get(TransactionHistoryViewModel.class);

        // Layout for RecyclerView
        View rootView = layoutInflater.inflate(R.layout.layout_recyclerview_vertical, viewGroup, false);

        // The RecyclerView comes from the shared vertical layout resource under this id.
        recyclerView = rootView.findViewById(R.id.recyclerview_root);
        // The outer list's own size is not recalculated when adapter items change.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity());
        recyclerView.setLayoutManager(layoutManager);

        // We create the adapter separately so that we can reference it later
        transactionHistoryAdapter = new TransactionHistoryAdapter(getString(R.string.wallet_transactions_empty));
        // The adapter starts in the loading state, so a spinner shows before any data arrives.
        recyclerView.setAdapter(transactionHistoryAdapter);

        // Start observing data
        transactionHistoryViewModel.getTransactions().observe(getViewLifecycleOwner(),
                new Observer<NetworkResource<List<AccountTransaction>>>() {
                    @Override
                    public void onChanged(NetworkResource<List<AccountTransaction>> networkResource) {
                        // LOADING needs no work here because the adapter already begins in the
                        // loading state.
                        switch (networkResource.status) {
                            case LOADING: {
                                // Loading is shown by the RecyclerView adapter
                                break;
                            }
                            case SUCCESS: {
                                // Null or empty data leaves the placeholder row, so the empty
                                // message is shown.
                                transactionHistoryAdapter.updateData(networkResource.data);
                                break;
                            }
                            default: {
                                // Any status other than LOADING or SUCCESS shows the generic error
                                // toast. updateData is not called, so position 0 keeps showing the
                                // loading row.
                                UiUtils.showToast(requireActivity(), getString(R.string.shared_error_generic_full));
                            }
                        }
                    }
                });

        // Listen for changes to visible footers
        transactionHistoryViewModel.hideAllocationsLegalFooter().observe(getViewLifecycleOwner(),
                new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean hideAllocationsLegalFooter) {
                        // Only true triggers the hide, and false leaves the footers unchanged.
                        if(hideAllocationsLegalFooter) {
                            transactionHistoryAdapter.hideAllocationsLegalFooter();
                        }
                    }
                });

        // The observers stay registered only for the view's lifetime through
        // getViewLifecycleOwner.
        return rootView;
    }
}
