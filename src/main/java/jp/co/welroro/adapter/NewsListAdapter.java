/*
 * Shows a store's notices between a header row and a footer row. Position 0 is the header,
 * positions 1..n are the notices and n+1 is the footer. When the layout is a
 * StaggeredGridLayoutManager, the header and footer span every column while notices do not. The
 * listener receives notice taps, footer up-button taps and header store-name taps. setScrollable
 * controls whether the footer shows its up button.
 */
package jp.co.welroro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.List;

import jp.co.welroro.R;
import jp.co.welroro.data.model.entity.Notice;
import jp.co.welroro.data.model.entity.Store;
import jp.co.welroro.databinding.ListItemNewsBinding;

public class NewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These types differ from the adapter's default view type of 0, which notice rows use.
     */
    private final int HEADER_VIEW = 1;
    private final int FOOTER_VIEW = 2;

    private Context context;
    private LayoutInflater layoutInflater;
    private List<Notice> noticeList;
    private boolean isScrollable = false;
    private NewsListAdapterListener listener;
    /**
     * The store whose notices are shown. With no store or no store id, the header hides the store
     * name.
     */
    private Store store;

    public NewsListAdapter(Context context, Store clickedStoreInfo, NewsListAdapterListener listener) {
        this.context = context;
        this.listener = listener;
        this.store = clickedStoreInfo;
    }

    public void setNewsList(List<Notice> noticeList) {
        this.noticeList = noticeList;
        notifyDataSetChanged();
    }

    /**
     * Only the footer is refreshed, at position size+1; with 3 notices that is position 4. With no
     * notices there is no footer, so nothing is notified.
     */
    public void setScrollable(boolean isScrollable) {
        this.isScrollable = isScrollable;
        if (noticeList != null && noticeList.size() > 0)
            notifyItemChanged(noticeList.size() + 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return HEADER_VIEW;
        if (noticeList != null && noticeList.size() > 0) {
            if (position == noticeList.size() + 1)
                return FOOTER_VIEW;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (layoutInflater == null)
            layoutInflater = LayoutInflater.from(parent.getContext());

        // Header and footer are inflated with the constructor's context, while news rows use the
        // inflater cached from the parent's context.
        if (viewType == FOOTER_VIEW) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_footer, parent, false);
            return new FooterViewHolder(view);
        } else if (viewType == HEADER_VIEW) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_store_header, parent, false);
            return new HeaderViewHolder(view);
        } else {
            ListItemNewsBinding binding = DataBindingUtil.inflate(layoutInflater, R.layout.list_item_news, parent, false);
            return new NewsViewHolder(binding);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        if (viewHolder instanceof NewsViewHolder) {

            // Full span is set on every bind, not just on creation. The layout params belong to
            // the item view, so each type must restate its own span when recycled.
            if (viewHolder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams)
                        viewHolder.itemView.getLayoutParams();
                lp.setFullSpan(false);
            }

            NewsViewHolder holder = (NewsViewHolder) viewHolder;
            // The list index is the position minus one to skip the header, so position 1 shows
            // notice 0.
            holder.binding.setItem(noticeList.get(position - 1));

            holder.binding.newsContainer.setOnClickListener(view -> {
                if (listener != null) {
                    // The listener gets the notice and its 0-based list index. The notice is then
                    // marked as no longer new and its row rebound to show that. The mark only
                    // happens when a listener is set.
                    listener.onNewsClicked(noticeList.get(position - 1), position - 1);
                    noticeList.get(position - 1).setIsNew(0);
                    notifyItemChanged(position);
                }
            });
        } else if (viewHolder instanceof FooterViewHolder) {

            if (viewHolder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams)
                        viewHolder.itemView.getLayoutParams();
                lp.setFullSpan(true);
            }

            FooterViewHolder holder = (FooterViewHolder) viewHolder;
            // The up icon and button are GONE rather than INVISIBLE when scrolling is off, so the
            // footer shrinks.
            if (isScrollable) {
                holder.upIcon.setVisibility(View.VISIBLE);
                holder.upButton.setVisibility(View.VISIBLE);
            } else {
                holder.upIcon.setVisibility(View.GONE);
                holder.upButton.setVisibility(View.GONE);
            }
            holder.upButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onUpButtonClicked();
                }
            });

        } else if (viewHolder instanceof HeaderViewHolder) {

            if (viewHolder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams)
                        viewHolder.itemView.getLayoutParams();
                lp.setFullSpan(true);
            }

            HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
            if (store == null || store.getId() == null) {
                holder.storeNameContainer.setVisibility(View.INVISIBLE);
            } else {
                holder.storeNameContainer.setVisibility(View.VISIBLE);
                holder.storeNameContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onStoreButtonClicked();
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // Two extra rows are added for the header and footer, so 3 notices give 5 rows. A null or
        // empty list gives a single header row.
        if (noticeList != null && noticeList.size() > 0)
            return noticeList.size() + 2;
        return 1;
    }

    public static class NewsViewHolder extends RecyclerView.ViewHolder {
        private final ListItemNewsBinding binding;

        public NewsViewHolder(ListItemNewsBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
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

        FooterViewHolder(View v) {
            super(v);
            upButton = v.findViewById(R.id.btn_go_up);
            upIcon = v.findViewById(R.id.iv_up);
        }
    }

    public interface NewsListAdapterListener {
        void onNewsClicked(Notice notice, int position);

        void onUpButtonClicked();

        void onStoreButtonClicked();
    }
}
