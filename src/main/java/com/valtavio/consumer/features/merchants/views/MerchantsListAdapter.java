/*
 * Feeds a RecyclerView with merchant items, plus one optional footer row after them. When
 * showLoadingOrNoMore is true the footer shows a loading indicator, or a "no more" message once
 * noMoreData is set. merchantViewType, fixed at construction, decides whether merchants are drawn
 * as cards or rows. setMerchants swaps the list without notifying, so callers must notify
 * themselves. addMerchantsAndNotify and clearDataAndNotify change the list and send the matching
 * change events.
 */
package com.valtavio.consumer.features.merchants.views;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.valtavio.consumer.R;
import com.valtavio.consumer.features.merchants.models.Merchant;
import com.valtavio.consumer.features.shared.views.recyclerviewitems.LoadingView;
import com.valtavio.consumer.features.shared.views.recyclerviewitems.TitleCenteredRowView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collection;

public class MerchantsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * VIEW_TYPE_MERCHANT_LOCATION is returned for every merchant position. VIEW_TYPE_LOADING and
     * VIEW_TYPE_NO_MORE are returned only for the footer position.
     */
    public static final int VIEW_TYPE_MERCHANT_LOCATION = 0;
    public static final int MERCHANT_VIEW_TYPE_CARD = 1;
    public static final int MERCHANT_VIEW_TYPE_ROW = 2;
    public static final int VIEW_TYPE_LOADING = 1;
    public static final int VIEW_TYPE_NO_MORE = 2;
    /**
     * When true, getItemCount reserves one extra position after the last merchant for the footer.
     */
    public boolean showLoadingOrNoMore = true;
    public ArrayList<Merchant> merchants = new ArrayList<>();
    public boolean noMoreData = false;
    /**
     * onCreateViewHolder compares this only with MERCHANT_VIEW_TYPE_CARD, so any other value
     * produces row views.
     */
    public int merchantViewType;
    //tells us what type of view holder we should inflate
    @Retention(RetentionPolicy.SOURCE)
    public @interface MerchantViewType {
    }
    public MerchantsListAdapter(@MerchantViewType int viewType) {
        this.merchantViewType = viewType;
    }
    public MerchantsListAdapter(@MerchantViewType int viewType, boolean showLoadingOrNoMore) {
        this.merchantViewType = viewType;
        this.showLoadingOrNoMore = showLoadingOrNoMore;
    }
    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
    }
    /**
     * Keeps the caller's list object itself, so later changes the caller makes to it show up in
     * the adapter. A null list becomes empty.
     */
    public void setMerchants(ArrayList<Merchant> newMerchants) {
        if (newMerchants == null) {
            newMerchants = new ArrayList<>();
        }
        this.merchants = newMerchants;
    }
    /**
     * Copies the collection into a new list, which suits map values() views. A null collection
     * becomes an empty list.
     */
    public void setMerchants(Collection<Merchant> newMerchants) {
        if (newMerchants == null) {
            newMerchants = new ArrayList<>();
        }
        this.merchants = new ArrayList<>(newMerchants);
    }
    /**
     * With 40 merchants and 20 new ones, position 39 is rebound and positions 40 to 59 are
     * announced as inserted. With null, only position previousItemCount is rebound, which is the
     * footer slot when the footer is shown.
     */
    public void addMerchantsAndNotify(ArrayList<Merchant> newMerchants) {
        int previousItemCount = merchants.size();
        if (newMerchants != null) {
            merchants.addAll(newMerchants);
            notifyItemChanged(previousItemCount - 1);
            notifyItemRangeInserted(previousItemCount, newMerchants.size());
        } else {
            notifyItemChanged(previousItemCount);
        }
    }

    /**
     * Linear scan by guid. Returns NO_POSITION for a null merchant, an empty guid, or no match.
     */
    public int getAdapterPosition(Merchant merchant) {
        if (merchant != null && !TextUtils.isEmpty(merchant.getGuid())) {
            for (int i = 0; i < merchants.size(); i++) {
                if (merchant.getGuid().equals(merchants.get(i).getGuid())) {
                    return i;
                }
            }
        }
        return RecyclerView.NO_POSITION;
    }
    public void clearDataAndNotify() {
        // The count includes the footer. With 10 merchants and a footer it is 11: position 10 is
        // rebound and positions 0 to 9 are removed, leaving the footer in place.
        int previousItemCount = getItemCount();
        this.merchants = new ArrayList<>();
        this.noMoreData = false;
        notifyItemChanged(previousItemCount - 1);
        notifyItemRangeRemoved(0, showLoadingOrNoMore ? previousItemCount - 1 : previousItemCount);
    }
    @Override
    public int getItemCount() {
        int merchantCount = merchants.size();
        // For example, 5 merchants with the footer enabled gives 6 items.
        return showLoadingOrNoMore ? merchantCount + 1 : merchantCount;
    }
    @Override
    public int getItemViewType(int position) {
        // Only positions past the last merchant can be the footer, and only when the footer is
        // enabled.
        if (position >= merchants.size() && showLoadingOrNoMore) {
            if (noMoreData) {
                return VIEW_TYPE_NO_MORE;
            } else {
                return VIEW_TYPE_LOADING;
            }
        }
        return VIEW_TYPE_MERCHANT_LOCATION;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_LOADING:
                return new LoadingView.ViewHolder(new LoadingView(parent.getContext()));
            case VIEW_TYPE_NO_MORE:
                return new TitleCenteredRowView.ViewHolder(new TitleCenteredRowView(parent.getContext()));
            default:
                if (merchantViewType != MERCHANT_VIEW_TYPE_CARD) {
                    return new MerchantRowView.ViewHolder(new MerchantRowView(parent.getContext()));
                } else {
                    return new MerchantCardView.ViewHolder(new MerchantCardView(parent.getContext()));
                }
        }
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The footer message depends on whether any merchants are loaded: an empty list shows the
        // no-results title, otherwise the no-more-results text. Loading holders need no binding.
        if (viewHolder instanceof TitleCenteredRowView.ViewHolder) {
            if (merchants.size() == 0) {
                ((TitleCenteredRowView.ViewHolder) viewHolder).getTitleCenteredRowView().update(viewHolder.itemView.getContext().getString(R.string.search_results_none_title));
            } else {
                ((TitleCenteredRowView.ViewHolder) viewHolder).getTitleCenteredRowView().update(viewHolder.itemView.getContext().getString(R.string.no_more_results));
            }
        } else if (viewHolder instanceof MerchantRowView.ViewHolder) {
            ((MerchantRowView.ViewHolder) viewHolder).getMerchantRowView().update(merchants.get(position));
        } else if (viewHolder instanceof MerchantCardView.ViewHolder) {
            ((MerchantCardView.ViewHolder) viewHolder).getMerchantCardView().update(merchants.get(position));
        }
    }
}
