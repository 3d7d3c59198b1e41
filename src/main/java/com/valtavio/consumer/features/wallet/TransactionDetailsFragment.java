/*
 * Shows a list of transaction allocations in a vertical RecyclerView. newInstance passes the list
 * through setAllocations, which keeps it both in a field and in the argument Bundle. onCreate
 * reads it back from the arguments, so the list survives the system recreating the fragment.
 * onCreateView then hands it to TransactionAllocationsAdapter.
 */
package com.valtavio.consumer.features.wallet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtavio.consumer.R;
import com.valtavio.consumer.features.shared.BaseFragment;
import com.valtavio.consumer.features.wallet.models.AccountTransactionAllocation;
import com.valtavio.consumer.features.wallet.views.TransactionAllocationsAdapter;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class TransactionDetailsFragment extends BaseFragment {

    //<editor-fold desc="Properties">

    public static final String TAG = TransactionDetailsFragment.class.getSimpleName();
    /**
     * Key for the list inside the argument Bundle. setAllocations writes it and onCreate reads it.
     */
    public static final String ARG_KEY_ALLOCATIONS = "allocations";

    // Views
    public RecyclerView recyclerView;

    // Local State
    public ArrayList<AccountTransactionAllocation> allocations;

    //</editor-fold>

    //<editor-fold desc="Constructor">

    public static TransactionDetailsFragment newInstance(ArrayList<AccountTransactionAllocation> allocations) {
        TransactionDetailsFragment fragment = new TransactionDetailsFragment();

        fragment.setAllocations(allocations);

        return fragment;
    }

    /**
     * The framework recreates fragments through this constructor, which is why data travels in the
     * arguments rather than through constructor parameters.
     */
    public TransactionDetailsFragment() {
        // Required empty public constructor
    }

    //</editor-fold>

    //<editor-fold desc="Lifecycle">

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, the field keeps whatever setAllocations put there, which may be null.
        if (getArguments() != null) {
            this.allocations = getArguments().getParcelableArrayList(ARG_KEY_ALLOCATIONS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be a RecyclerView or this cast throws ClassCastException. The
        // RecyclerView is returned as the fragment's whole view.
        this.recyclerView = (RecyclerView) inflater.inflate(R.layout.layout_recyclerview_vertical, container, false);
        // Tells RecyclerView that item changes do not alter its own size, so it need not ask its
        // parent for a new layout on each change.
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));

        TransactionAllocationsAdapter adapter = new TransactionAllocationsAdapter(this.allocations);
        this.recyclerView.setAdapter(adapter);

        return this.recyclerView;
    }

    //</editor-fold>

    //<editor-fold desc="Setters">

    public void setAllocations(ArrayList<AccountTransactionAllocation> allocations) {
        this.allocations = allocations;

        Bundle fragmentArguments = getArguments();
        // Reuse the existing Bundle when there is one. setArguments throws once the fragment is
        // added and its state is saved, so it is called only when no arguments exist yet.
        if (fragmentArguments == null) {
            fragmentArguments = new Bundle();
        }
        fragmentArguments.putParcelableArrayList(ARG_KEY_ALLOCATIONS, this.allocations);

        if (getArguments() == null) {
            setArguments(fragmentArguments);
        }
    }

    //</editor-fold>

}
