/*
 * Shows a list of Store items in data-bound rows. Each row shows a favorite marker when the store
 * is a favorite, and the last row gets a rounded bottom and no separator. Tapping a row forwards
 * its Store to the listener at most once. A single shared flag blocks further taps until
 * setStoreList supplies a new list and clears it.
 */
package jp.co.welroro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.co.welroro.R;
import jp.co.welroro.data.model.entity.Store;
import jp.co.welroro.databinding.ListItemStoreBinding;

public class StoreListAdapter extends RecyclerView.Adapter<StoreListAdapter.StoreViewHolder> {

    private LayoutInflater layoutInflater;
    private List<Store> storeList;
    private StoreListAdapterListener listener;
    /**
     * Shared by every row, so after the first tap on any row, taps on all rows are ignored until
     * setStoreList resets it.
     */
    private boolean isClicked = false;

    public StoreListAdapter(StoreListAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * The flag is cleared together with the new list, which re-enables taps whenever fresh data
     * arrives.
     */
    public void setStoreList(List<Store> storeList) {
        isClicked = false;
        this.storeList = storeList;
        notifyDataSetChanged();
    }

    @Override
    public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (layoutInflater == null)
            layoutInflater = LayoutInflater.from(parent.getContext());

        ListItemStoreBinding binding = DataBindingUtil.inflate(layoutInflater, R.layout.list_item_store, parent, false);
        return new StoreViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(StoreViewHolder holder, final int position) {
        holder.binding.setItem(storeList.get(position));
        // An INVISIBLE marker keeps its space, so favorite and non-favorite rows line up the same
        // way.
        if (storeList.get(position).getFavorite()) {
            holder.binding.myStoreButton.setVisibility(View.VISIBLE);
        } else {
            holder.binding.myStoreButton.setVisibility(View.INVISIBLE);
        }
        // Both branches set both the background and the separator, so a recycled holder never
        // keeps last-row styling.
        if (position == storeList.size() - 1) {
            holder.binding.btnContainer.setBackgroundResource(R.drawable.bottom_corner_style_white);
            holder.binding.seperator.setVisibility(View.INVISIBLE);
        } else {
            holder.binding.btnContainer.setBackgroundResource(R.color.colorWhite);
            holder.binding.seperator.setVisibility(View.VISIBLE);
        }

        holder.binding.btnContainer.setOnClickListener(view -> {

            // The flag is set even when no listener is attached, so a tap made then still blocks
            // later taps until setStoreList.
            if (listener != null && !isClicked) {
                listener.onStoreSelected(storeList.get(position));
            }
            isClicked = true;
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows before setStoreList is called.
        if (storeList != null)
            return storeList.size();
        return 0;
    }

    public interface StoreListAdapterListener {
        void onStoreSelected(Store item);
    }

    public static class StoreViewHolder extends RecyclerView.ViewHolder {
        private final ListItemStoreBinding binding;

        public StoreViewHolder(ListItemStoreBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
