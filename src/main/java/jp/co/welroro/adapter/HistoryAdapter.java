/*
 * Shows a coin history with two data sets, one for the month and one for the year, only one of
 * which is visible at a time according to mHistoryType. The list has a header with a segmented
 * month/year toggle and description, then the rows of the active set, then, if that set is not
 * empty, a footer with an up button at position n+1. getItemCount, getItemViewType, setScrollable
 * and onBindViewHolder each pick the active list from the type, so changing it through
 * setCoinHistoryType triggers a full refresh. Toggling the segment does not change the type here;
 * it only logs an analytics event and calls the listener.
 */
package jp.co.welroro.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

import jp.co.welroro.R;
import jp.co.welroro.common.FirebaseLogConstants;
import jp.co.welroro.data.model.entity.CoinHistory;
import jp.co.welroro.data.model.entity.HistoryType;
import jp.co.welroro.databinding.ListItemHistoryBinding;
import jp.co.welroro.util.FirebaseAnalyticsLog;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * The header binding calls size() on these lists with no null check, so both start as empty
     * lists.
     */
    private List<CoinHistory> mMonthHistoryList = new ArrayList<>();
    private List<CoinHistory> mYearHistoryList = new ArrayList<>();
    /**
     * Month is shown until setCoinHistoryType is called.
     */
    private HistoryType mHistoryType = HistoryType.Month;
    private LayoutInflater layoutInflater;
    private CoinHistoryAdapterListener mListener;
    private boolean isScrollable = false;
    private final int HEADER_VIEW = 1;
    private final int FOOTER_VIEW = 2;

    public HistoryAdapter(Context context, CoinHistoryAdapterListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void setMonthHistoryList(List<CoinHistory> historyList) {
        mMonthHistoryList = historyList;
        notifyDataSetChanged();
    }

    public void setYearHistoryList(List<CoinHistory> historyList) {
        mYearHistoryList = historyList;
        notifyDataSetChanged();
    }

    /**
     * Every position can change meaning when the active list changes, so the whole list is
     * refreshed.
     */
    public void setCoinHistoryType(HistoryType type) {
        mHistoryType = type;
        notifyDataSetChanged();
    }

    /**
     * Only the active list's footer is rebound; with 4 month entries that is position 5. If the
     * other list becomes active later, its footer is bound fresh and reads the current flag then.
     */
    public void setScrollable(boolean scrollable) {
        isScrollable = scrollable;
        if (mHistoryType == HistoryType.Month) {
            if (mMonthHistoryList != null && mMonthHistoryList.size() > 0) {
                notifyItemChanged(mMonthHistoryList.size() + 1);
            }
        } else if (mHistoryType == HistoryType.Year) {
            if (mYearHistoryList != null && mYearHistoryList.size() > 0) {
                notifyItemChanged(mYearHistoryList.size() + 1);
            }
        }

    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        /**
         * A RadioGroup type: onBindViewHolder checks a button on it and listens for checked
         * changes.
         */
        private SegmentedGroup segmentedGroup;
        private TextView descriptionTV;
        private View seperator;
        private View titleContainer;

        HeaderViewHolder(View itemView) {
            super(itemView);
            segmentedGroup = itemView.findViewById(R.id.segmented);
            descriptionTV = itemView.findViewById(R.id.description_text);
            seperator = itemView.findViewById(R.id.seperator);
            titleContainer = itemView.findViewById(R.id.title_container);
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
    public int getItemCount() {
        // Counts the header, the active list's rows and a footer; an empty active list gives 1,
        // and 3 year entries give 5. A type that is neither Month nor Year also gives 1.
        if (mHistoryType == HistoryType.Month) {
            if (mMonthHistoryList != null && mMonthHistoryList.size() > 0) {
                return mMonthHistoryList.size() + 2;
            }
        } else if (mHistoryType == HistoryType.Year) {
            if (mYearHistoryList != null && mYearHistoryList.size() > 0) {
                return mYearHistoryList.size() + 2;
            }
        }
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return HEADER_VIEW;
        } else {
            if (mHistoryType == HistoryType.Month) {
                if (mMonthHistoryList != null && mMonthHistoryList.size() > 0) {
                    // The footer sits right after the last row of the active list; rows fall
                    // through to the default type 0.
                    if (position == (mMonthHistoryList.size() + 1)) {
                        return FOOTER_VIEW;
                    }
                }
            } else if (mHistoryType == HistoryType.Year) {
                if (mYearHistoryList != null && mYearHistoryList.size() > 0) {
                    if (position == (mYearHistoryList.size() + 1)) {
                        return FOOTER_VIEW;
                    }
                }
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }
        // go up button
        if (viewType == FOOTER_VIEW) {
            // Header and footer are inflated from mContext; rows use the inflater cached from the
            // parent.
            View v = LayoutInflater.from(mContext).inflate(R.layout.list_item_footer, parent, false);
            FooterViewHolder vh = new FooterViewHolder(v);
            return vh;
        } else if (viewType == HEADER_VIEW) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.list_item_history_header, parent, false);
            HeaderViewHolder vh = new HeaderViewHolder(v);
            return vh;
        }
        ListItemHistoryBinding binding = DataBindingUtil.inflate(layoutInflater, R.layout.list_item_history, parent, false);
        return new HistoryViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos1) {
        if (holder instanceof HistoryViewHolder) {
            // Removes the header offset: adapter position 1 becomes list index 0.
            int position = pos1 - 1;
            HistoryViewHolder vh = (HistoryViewHolder) holder;
            if (mHistoryType == HistoryType.Month) {
                vh.binding.setItem(mMonthHistoryList.get(position));
                // The last row is at getItemCount() - 2; with 3 entries the count is 5 and the
                // last row is at position 3. That row gets a rounded bottom and no separator.
                // Other rows reset both because holders are recycled.
                if (pos1 == getItemCount() - 2) {
                    vh.binding.btnContainer.setBackgroundResource(R.drawable.bottom_corner_style_white);
                    vh.binding.seperator.setVisibility(View.INVISIBLE);
                } else {
                    vh.binding.btnContainer.setBackgroundResource(R.color.colorWhite);
                    vh.binding.seperator.setVisibility(View.VISIBLE);
                }
            } else if (mHistoryType == HistoryType.Year) {
                vh.binding.setItem(mYearHistoryList.get(position));
                if (pos1 == getItemCount() - 2) {
                    vh.binding.btnContainer.setBackgroundResource(R.drawable.bottom_corner_style_white);
                    vh.binding.seperator.setVisibility(View.INVISIBLE);
                } else {
                    vh.binding.btnContainer.setBackgroundResource(R.color.colorWhite);
                    vh.binding.seperator.setVisibility(View.VISIBLE);
                }
            }
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder vh = (HeaderViewHolder) holder;
            if (mHistoryType == HistoryType.Month) {
                // The header follows the active type by selecting the matching segment and
                // description. When the active list has entries it shows the separator and a
                // top-rounded background; otherwise it uses bg_edit_text. Any type other than
                // Month takes the year branch.
                vh.segmentedGroup.check(R.id.month_rb);
                vh.descriptionTV.setText(mContext.getResources().getString(R.string.coin_history_description_month));
                if (mMonthHistoryList.size() > 0) {
                    vh.seperator.setVisibility(View.VISIBLE);
                    vh.titleContainer.setBackgroundResource(R.drawable.top_corner_style_white);
                } else {
                    vh.seperator.setVisibility(View.INVISIBLE);
                    vh.titleContainer.setBackgroundResource(R.drawable.bg_edit_text);
                }
            } else {
                vh.segmentedGroup.check(R.id.year_rb);
                vh.descriptionTV.setText(mContext.getResources().getString(R.string.coin_history_description_year));
                if (mYearHistoryList.size() > 0) {
                    vh.seperator.setVisibility(View.VISIBLE);
                    vh.titleContainer.setBackgroundResource(R.drawable.top_corner_style_white);
                } else {
                    vh.seperator.setVisibility(View.INVISIBLE);
                    vh.titleContainer.setBackgroundResource(R.drawable.bg_edit_text);
                }
            }
            // Reattached on every bind. A change only logs and notifies the listener, and logging
            // is skipped when mListener is null. mContext must be an Activity for the cast to
            // work.
            vh.segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.month_rb:
                            if (mListener != null) {
                                FirebaseAnalyticsLog.getInstance().sendButtonClickLogEvent((Activity)mContext,
                                        FirebaseLogConstants.EVG_1204_CURRENT_MONTH_HISTORY_BUTTON);
                                mListener.onSelectMonth();
                            }
                            break;
                        case R.id.year_rb:
                            if (mListener != null) {
                                FirebaseAnalyticsLog.getInstance().sendButtonClickLogEvent((Activity)mContext,
                                        FirebaseLogConstants.EVG_1204_PAST1_YEAR_HISTORY_BUTTON);
                                mListener.onSelectYear();
                            }
                            break;
                    }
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
                    if (mListener != null) {
                        mListener.onUpButtonClicked();
                    }
                }
            });
        }
    }

    public static class HistoryViewHolder extends RecyclerView.ViewHolder {
        private final ListItemHistoryBinding binding;

        public HistoryViewHolder(ListItemHistoryBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * onSelectMonth and onSelectYear fire when the header segment changes; the adapter switches
     * lists only when setCoinHistoryType is called.
     */
    public interface CoinHistoryAdapterListener {
        void onSelectMonth();

        void onSelectYear();

        void onUpButtonClicked();
    }
}
