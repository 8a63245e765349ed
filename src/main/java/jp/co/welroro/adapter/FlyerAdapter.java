/*
 * Shows a store's flyers in a RecyclerView framed by a header row with a store name area and, when
 * there are flyers, a footer row with an up button. Position 0 is the header, positions 1 to n
 * hold list indexes 0 to n-1, and n+1 is the footer. Each flyer row shows its title, store name
 * and a validity range built by cutting two stored timestamps down to month and day. The store
 * passed at construction decides whether the header's store area is shown and clickable. A flyer
 * tap goes to the listener and clears that flyer's new flag.
 */
package jp.co.welroro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.welroro.R;
import jp.co.welroro.data.model.entity.Flyer;
import jp.co.welroro.data.model.entity.Store;
import jp.co.welroro.databinding.ListItemFlyerBinding;

public class FlyerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Flyer> flyerList;
    private LayoutInflater layoutInflater;
    private boolean isScrollable = false;
    private FlyerAdapterListener listener;
    /**
     * Set only in the constructor, so the header's state stays the same for the adapter's
     * lifetime.
     */
    private Store store;
    private final int HEADER_VIEW = 1;
    private final int FOOTER_VIEW = 2;

    public FlyerAdapter(Context context, Store store, FlyerAdapterListener listener) {
        this.context = context;
        this.listener = listener;
        this.store = store;
    }

    public void setFlyerList(List<Flyer> flyerList) {
        this.flyerList = flyerList;
        notifyDataSetChanged();
    }

    /**
     * With no flyers there is no footer and nothing is notified; with 2 flyers the footer at
     * position 3 is rebound.
     */
    public void setScrollable(boolean scrollable) {
        isScrollable = scrollable;
        // the footer sits after the header and all flyers
        if (flyerList != null && flyerList.size() > 0)
            notifyItemChanged(flyerList.size() + 1);
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private View storeNameContainer;

        HeaderViewHolder(View itemView) {
            super(itemView);
            storeNameContainer = itemView.findViewById(R.id.store_name_container);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        private Button upButton;
        private View upIcon;

        FooterViewHolder(View itemView) {
            super(itemView);
            upButton = itemView.findViewById(R.id.btn_go_up);
            upIcon = itemView.findViewById(R.id.iv_up);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return HEADER_VIEW;
        } else {
            if (this.flyerList != null && flyerList.size() > 0) {
                // The footer exists only for a non-empty list; other positions after the header
                // fall through to the default type 0 used for flyer rows.
                if (position == this.flyerList.size() + 1) {
                    return FOOTER_VIEW;
                }
            }
        }
        return super.getItemViewType(position);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (layoutInflater == null) {
            // The cached inflater serves flyer rows only; the header and footer are inflated from
            // the constructor's context.
            layoutInflater = LayoutInflater.from(parent.getContext());
        }

        if (viewType == FOOTER_VIEW) {
            View v = LayoutInflater.from(context)
                    .inflate(R.layout.list_item_footer, parent, false);
            FooterViewHolder vh = new FooterViewHolder(v);
            return vh;
        } else if (viewType == HEADER_VIEW) {
            View v = LayoutInflater.from(context)
                    .inflate(R.layout.list_item_store_header, parent, false);
            HeaderViewHolder vh = new HeaderViewHolder(v);
            return vh;
        }

        ListItemFlyerBinding binding = DataBindingUtil.inflate(layoutInflater, R.layout.list_item_flyer, parent, false);
        return new FlyerViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos1) {
        if (holder instanceof FlyerViewHolder) {
            // Removes the header offset: adapter position 1 becomes list index 0.
            int position = pos1 - 1;
            FlyerViewHolder vh = (FlyerViewHolder) holder;
            Flyer flyer = flyerList.get(position);
            vh.binding.setItem(flyer);
            // Each end becomes MM/dd, joined by " ~ " and a fixed suffix; a null or unparseable
            // end becomes an empty string, so with both missing the text is " ~ " plus the suffix.
            String validity = getformatedDate(flyer.getValidFrom()) + " ~ " + getformatedDate(flyer.getValidTo()) + "号";

            vh.binding.tvTitle.setText(flyer.getTitle());
            vh.binding.tvStoreName.setText(flyer.getStoreName());
            vh.binding.tvValidity.setText(validity);

            // Uses the index captured at bind time; the listener gets the flyer first, then its
            // new flag is cleared and this row is rebound to show the change.
            vh.binding.flyerContainer.setOnClickListener((v) -> {
                if (listener != null) {
                    listener.onFlyerClicked(flyerList.get(position), position);
                    flyerList.get(position).setIsNew(0);
                    notifyItemChanged(pos1);
                }
            });
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder vh = (FooterViewHolder) holder;
            // INVISIBLE rather than GONE keeps the footer's height, so toggling the flag does not
            // shift the layout.
            if (isScrollable) {
                vh.upIcon.setVisibility(View.VISIBLE);
                vh.upButton.setVisibility(View.VISIBLE);
            } else {
                vh.upIcon.setVisibility(View.INVISIBLE);
                vh.upButton.setVisibility(View.INVISIBLE);
            }

            vh.upButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onUpButtonClicked();
                    }
                }
            });
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder vh = (HeaderViewHolder) holder;
            // The store area gets a click listener only when a store with an ID was given;
            // otherwise it is hidden but keeps its space.
            if (store != null && store.getId() != null) {
                vh.storeNameContainer.setVisibility(View.VISIBLE);
                vh.storeNameContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onStoreButtonClicked();
                        }
                    }
                });
            } else {
                vh.storeNameContainer.setVisibility(View.INVISIBLE);
            }

        }

    }

    /**
     * Parses a stored "yyyy-MM-dd HH:mm:ss" value and returns only "MM/dd". Null returns ""
     * without parsing; a parse failure prints its stack trace and also returns "". Both formatters
     * use the default time zone, so the day is not shifted, and new formatters are made on each
     * call.
     */
    private String getformatedDate(String strDate) {
        if (strDate == null) return "";
        SimpleDateFormat storedFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN);
        Date date = null;
        try {
            date = storedFormat.parse(strDate);
            SimpleDateFormat displayFormat = new SimpleDateFormat("MM/dd", Locale.JAPAN);
            return displayFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 1, the header alone; 2 flyers give 4.
        if (flyerList != null && flyerList.size() > 0) {
            return flyerList.size() + 2;
        }
        return 1;
    }

    public static class FlyerViewHolder extends RecyclerView.ViewHolder {
        private final ListItemFlyerBinding binding;

        public FlyerViewHolder(ListItemFlyerBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * onFlyerClicked receives a list index, already reduced by the header offset.
     */
    public interface FlyerAdapterListener {
        void onFlyerClicked(Flyer flyer, int position);

        void onUpButtonClicked();

        void onStoreButtonClicked();
    }
}
