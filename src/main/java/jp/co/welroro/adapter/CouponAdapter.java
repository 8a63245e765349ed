/*
 * Feeds a RecyclerView with a coupon list framed by a header row holding a tutorial button and,
 * when there are coupons, a footer row holding an up button. Adapter position 0 is the header,
 * positions 1 to n map to list indexes 0 to n-1, and n+1 is the footer, so getItemCount,
 * getItemViewType, setScrollable and onBindViewHolder all depend on the same offset of one. Taps
 * go to the CouponAdapterListener with list indexes. The caller reports a finished reservation
 * back through onReserveCoupon, which marks that coupon and redraws the list.
 */
package jp.co.welroro.adapter;

import android.content.Context;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Objects;

import jp.co.welroro.R;
import jp.co.welroro.data.model.entity.Coupon;
import jp.co.welroro.databinding.ListItemCouponBinding;

public class CouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Coupon> couponList;
    private LayoutInflater layoutInflater;
    private CouponAdapterListener listener;
    /**
     * View type codes for the header and footer; coupon rows get the superclass default type 0, so
     * neither code may be 0.
     */
    private final int HEADER_VIEW = 1;
    private final int FOOTER_VIEW = 2;
    /**
     * Read only when the footer is bound, where it decides whether the up button and its icon are
     * shown.
     */
    private boolean isScrollable = false;

    public CouponAdapter(Context context, CouponAdapterListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * A full refresh is needed because the footer's position and whether it exists both depend on
     * the list size.
     */
    public void setCouponList(List<Coupon> couponList) {
        this.couponList = couponList;
        notifyDataSetChanged();
    }

    /**
     * Only the footer reads this flag, so only its row is rebound; with 3 coupons that is adapter
     * position 4. With no coupons there is no footer and nothing is notified.
     */
    public void setScrollable(boolean scrollable) {
        isScrollable = scrollable;
        // the footer sits after the header and all coupons
        if (couponList != null && couponList.size() > 0)
            notifyItemChanged(couponList.size() + 1);
    }

    /**
     * The first argument is used as a list index, the same index passed to onCouponReserveClicked.
     * The coupon is marked reserved only if that index is still inside the list and still holds a
     * coupon with the same ID, so a stale index after the list changed does nothing.
     */
    public void onReserveCoupon(int adapterPosition, Coupon coupon) {
        if (couponList.size() > adapterPosition && couponList.get(adapterPosition) != null
                && Objects.equals(couponList.get(adapterPosition).getId(), coupon.getId())) {
            couponList.get(adapterPosition).setIsReserved(1);
            notifyDataSetChanged();
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private Button btnCouponTutorial;

        HeaderViewHolder(View itemView) {
            super(itemView);
            btnCouponTutorial = itemView.findViewById(R.id.btn_show_coupon_tutorial);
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
            if (couponList != null && couponList.size() > 0) {
                // A footer exists only for a non-empty list; with 3 coupons position 4 is the
                // footer and positions 1 to 3 fall through to the default coupon type.
                if (position == couponList.size() + 1) {
                    return FOOTER_VIEW;
                }
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cached inflater comes from the parent's context and is used only for coupon rows;
        // the header and footer are inflated from the constructor's context.
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }
        // go up button
        if (viewType == FOOTER_VIEW) {
            View v = LayoutInflater.from(context)
                    .inflate(R.layout.list_item_footer, parent, false);
            FooterViewHolder vh = new FooterViewHolder(v);
            return vh;
        } else if (viewType == HEADER_VIEW) { // tutorial button
            View v = LayoutInflater.from(context)
                    .inflate(R.layout.list_item_coupon_header, parent, false);
            HeaderViewHolder vh = new HeaderViewHolder(v);
            return vh;
        }

        ListItemCouponBinding binding = DataBindingUtil.inflate(layoutInflater, R.layout.list_item_coupon, parent, false);
        return new CouponViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position1) {
        if (holder instanceof CouponViewHolder) {
            // Removes the header offset: adapter position 1 becomes list index 0.
            int position = position1 - 1;
            CouponViewHolder vh = (CouponViewHolder) holder;
            vh.binding.setItem(couponList.get(position));
            // The title is wrapped in a div that breaks long words, then base64-encoded to match
            // the "base64" encoding argument given to loadData.
            String htmlData = "<div style= 'word-break:break-all'>" + couponList.get(position).getTitle() + "</div>";
            String encodedHtmlData = Base64.encodeToString(htmlData.getBytes(), Base64.DEFAULT);
            vh.binding.tvTitle.loadData(encodedHtmlData, "text/html; charset=UTF-8", "base64");

            vh.binding.tvTitle.getSettings().setDefaultFontSize(12);
            vh.binding.tvTitle.getSettings().setTextZoom(100);
            // The title view takes touches itself, so a lift (ACTION_UP) opens the details just as
            // a tap on the container does, while ACTION_MOVE returns at once with no action.
            // Returning false in every case leaves the event to the view's own handling.
            vh.binding.tvTitle.setOnTouchListener((v, event) -> {
                if ((event.getAction() == MotionEvent.ACTION_MOVE)) {
                    return false;
                } else if ((event.getAction() == MotionEvent.ACTION_UP)) {
                    if (listener != null) {
                        listener.onCouponDetailsClicked(couponList.get(position), position);
                        // The listener gets the coupon first, then its new flag is cleared and
                        // this row, at adapter position position1, is rebound so the change shows.
                        // The index used is the one captured when the row was bound.
                        couponList.get(position).setIsNew(0);
                        notifyItemChanged(position1);
                    }
                }
                return false;
            });

            vh.binding.couponContainer.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onCouponDetailsClicked(couponList.get(position), position);
                    couponList.get(position).setIsNew(0);
                    notifyItemChanged(position1);
                }
            });


            // Both branches set alpha, enabled state and text because holders are recycled;
            // otherwise a reserved coupon's dimmed, disabled button would carry over to another
            // coupon.
            if (couponList.get(position).getIsReserved() == 1) {
                vh.binding.btnCouponDetails.setAlpha(0.5f);
                vh.binding.btnCouponDetails.setEnabled(false);
                vh.binding.btnCouponDetails.setText(context.getResources().getString(R.string.reserved));
            } else {
                vh.binding.btnCouponDetails.setAlpha(1.0f);
                vh.binding.btnCouponDetails.setEnabled(true);
                vh.binding.btnCouponDetails.setText(context.getResources().getString(R.string.reserve));
            }

            // Because the button is disabled for reserved coupons, this fires only for unreserved
            // ones.
            vh.binding.btnCouponDetails.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onCouponReserveClicked(couponList.get(position), position);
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
            vh.btnCouponTutorial.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onTutorialBtnClicked();
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // A null or empty list gives 1, the header alone with no footer; 3 coupons give 5 (header,
        // three rows, footer).
        if (couponList != null && couponList.size() > 0) {
            return couponList.size() + 2;
        }

        return 1;
    }

    public static class CouponViewHolder extends RecyclerView.ViewHolder {
        /**
         * Kept so onBindViewHolder can reach tvTitle, couponContainer and btnCouponDetails
         * directly.
         */
        private final ListItemCouponBinding binding;

        public CouponViewHolder(ListItemCouponBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * Coupon callbacks receive list indexes, already reduced by the header offset, not adapter
     * positions.
     */
    public interface CouponAdapterListener {
        void onCouponDetailsClicked(Coupon coupon, int position);

        void onUpButtonClicked();

        void onTutorialBtnClicked();

        void onCouponReserveClicked(Coupon coupon, int position);
    }
}
