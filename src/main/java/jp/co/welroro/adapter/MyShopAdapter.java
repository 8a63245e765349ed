/*
 * Shows a list of Favorite items in data-bound rows. The owner hands over both the list and a flag
 * saying whether delete buttons appear through setMyStoreList, which redraws every row. The last
 * row gets a rounded bottom background and no separator. Tapping a row's delete button passes that
 * row's Favorite to the listener, and the owner decides what happens next.
 */
package jp.co.welroro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.co.welroro.R;
import jp.co.welroro.data.model.entity.Favorite;
import jp.co.welroro.databinding.ListItemMyStoreBinding;

public class MyShopAdapter extends RecyclerView.Adapter<MyShopAdapter.MyStoreViewHolder> {

    /**
     * Created lazily from the first parent's context and reused for every later row.
     */
    private LayoutInflater layoutInflater;
    private List<Favorite> myStoreList;
    private MyStoreAdapterListener listener;

    /**
     * When false, the button container is INVISIBLE rather than GONE, so rows keep the same layout
     * either way.
     */
    private boolean canRemoveFromFavorite = false;

    public MyShopAdapter(final MyStoreAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the whole list and the delete flag together, then rebinds every row, so a flag
     * change takes effect on rows already on screen.
     */
    public void setMyStoreList(List<Favorite> myStoreList, boolean canRemoveFromFavorite) {
        this.myStoreList = myStoreList;
        this.canRemoveFromFavorite = canRemoveFromFavorite;
        notifyDataSetChanged();
    }

    @Override
    public MyStoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (layoutInflater == null)
            layoutInflater = LayoutInflater.from(parent.getContext());

        ListItemMyStoreBinding binding = DataBindingUtil.inflate(layoutInflater, R.layout.list_item_my_store, parent, false);
        return new MyStoreViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(final MyStoreViewHolder holder, final int position) {
        holder.binding.setItem(myStoreList.get(position));
        holder.binding.seperator.setVisibility(View.VISIBLE);
        if (position == myStoreList.size() - 1) {
            holder.binding.btnContainer.setBackgroundResource(R.drawable.bottom_corner_style_white);
            holder.binding.seperator.setVisibility(View.INVISIBLE);
        } else if (position == 0) {
            holder.binding.btnContainer.setBackgroundResource(R.color.colorWhite);
        } else
            holder.binding.btnContainer.setBackgroundResource(R.color.colorWhite);

        if (canRemoveFromFavorite) {
            holder.binding.buttonContainer.setVisibility(View.VISIBLE);
        } else {
            holder.binding.buttonContainer.setVisibility(View.INVISIBLE);
        }
        // The lambda captures the position at bind time and reads the list when tapped, so it
        // forwards whatever item sits at that index then.
        holder.binding.btnDeleteMyStore.setOnClickListener(view -> {
            if (listener != null)
                listener.onDeleteMyStore(myStoreList.get(position));
        });
    }

    @Override
    public int getItemCount() {
        if (myStoreList != null)
            return myStoreList.size();
        return 0;
    }

    public static class MyStoreViewHolder extends RecyclerView.ViewHolder {
        private final ListItemMyStoreBinding binding;

        public MyStoreViewHolder(ListItemMyStoreBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    public interface MyStoreAdapterListener {
        void onDeleteMyStore(Favorite item);
    }
}
