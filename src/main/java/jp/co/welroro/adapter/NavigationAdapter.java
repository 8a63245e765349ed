/*
 * Renders the navigation menu from a list of titles. Row backgrounds are chosen by position band,
 * and row 4 shows an unregister icon while the stored login state is not LOGIN_STATE_SUCCESS. When
 * the context is a MainActivity reporting a guest user, rows 1–4 are dimmed and made unclickable.
 * Taps on enabled rows are forwarded to the click listener as the row index. Both the click wiring
 * and the guest handling only happen when the context is a MainActivity.
 */
package jp.co.welroro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.co.welroro.R;
import jp.co.welroro.activity.MainActivity;
import jp.co.welroro.common.Constants;
import jp.co.welroro.data.dao.UserDao;

public class NavigationAdapter extends RecyclerView.Adapter<NavigationAdapter.ViewHolder> {

    private List<String> mNavigationItems;
    /**
     * Filled once in the constructor with 1, 2, 3 and 4, and never changed afterwards.
     */
    private List<Integer> listOfDisabledItemIndicesForGuestUser = new ArrayList<>();
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Context mContext;

    public NavigationAdapter(final Context context, final ItemClickListener clickListener) {
        mInflater = LayoutInflater.from(context);
        this.mClickListener = clickListener;
        this.mContext = context;
        addDisabledItemIndicesForGuestUser();
    }

    public void setNavigationItems(List<String> mNavigationItems) {
        this.mNavigationItems = mNavigationItems;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.list_item_navigation, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.titleTextView.setText(mNavigationItems.get(position));
        holder.seperatorView.setVisibility(View.VISIBLE);
        // Bands: index 0 gets the blue top-corner shape, 1–5 light blue, 6 up to the second-last
        // light gray, and the last the gray bottom-corner shape with no separator. With 8 titles,
        // 0 is blue top, 1–5 light blue, 6 gray and 7 gray bottom. Since the chain is else-if, a
        // last index below 6 takes an earlier band instead. With 4 titles, index 3 is light blue
        // and keeps its separator, and a single title gets the blue top shape.
        if (position == 0)
            holder.navItemContainer.setBackgroundResource(R.drawable.top_corner_style_blue);
        else if (position < 6)
            holder.navItemContainer.setBackgroundResource(R.color.colorLightBlue);
        else if (position < mNavigationItems.size() - 1)
            holder.navItemContainer.setBackgroundResource(R.color.colorLightGray);
        else if (position == mNavigationItems.size() - 1) {
            holder.navItemContainer.setBackgroundResource(R.drawable.bottom_corner_style_gray);
            holder.seperatorView.setVisibility(View.INVISIBLE);
        }

        holder.ivUnregister.setVisibility(View.INVISIBLE);
        // The user is loaded through UserDao on every bind of row 4, so the icon reflects the
        // login state at bind time.
        if (position == 4 && !UserDao.getInstance().load(mContext).getLoginState().equals(Constants.LOGIN_STATE_SUCCESS)) {
            holder.ivUnregister.setVisibility(View.VISIBLE);
        }

        handleItemVisibilityAndClickEvent(position, holder);

    }

    /**
     * Alpha and clickability are set on every path, not only the dimmed one, so a recycled holder
     * that was dimmed comes back fully enabled. A disabled guest row returns before a listener is
     * attached and depends on setClickable(false) to ignore taps. Each listener captures the index
     * it was bound with.
     */
    private void handleItemVisibilityAndClickEvent(final int itemIndex, final ViewHolder holder) {
        if (mContext instanceof MainActivity) {
            if (((MainActivity)mContext).isUserGuestType()) {

                if (listOfDisabledItemIndicesForGuestUser.contains(itemIndex)) {
                    holder.navItemContainer.setAlpha(0.5f);
                    holder.navItemContainer.setClickable(false);
                    return;
                }
                holder.navItemContainer.setAlpha(1.0f);
                holder.navItemContainer.setClickable(true);
            } else {
                holder.navItemContainer.setAlpha(1.0f);
                holder.navItemContainer.setClickable(true);
            }

            holder.navItemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mClickListener != null)
                        mClickListener.onItemClick(itemIndex);
                }
            });
        }
    }

    private void addDisabledItemIndicesForGuestUser() {
        listOfDisabledItemIndicesForGuestUser.add(1);
        listOfDisabledItemIndicesForGuestUser.add(2);
        listOfDisabledItemIndicesForGuestUser.add(3);
        listOfDisabledItemIndicesForGuestUser.add(4);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows until setNavigationItems is called.
        if (mNavigationItems != null)
            return mNavigationItems.size();
        return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleTextView;
        View seperatorView, navItemContainer, ivUnregister;

        ViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.title_text);
            seperatorView = itemView.findViewById(R.id.seperator);
            navItemContainer = itemView.findViewById(R.id.navItemContainer);
            ivUnregister = itemView.findViewById(R.id.iv_unregister);
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
