/*
 * Lists Area names in plain rows with a divider between them. Tapping a row passes its Area to the
 * select listener. setAreaList replaces the list and redraws every row.
 */
package jp.co.welroro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.co.welroro.R;
import jp.co.welroro.data.model.entity.Area;

public class RegionAdapter extends RecyclerView.Adapter<RegionAdapter.ViewHolder> {

    /**
     * Starts as an empty list, so the count is 0 before setAreaList is called.
     */
    private List<Area> areaList = new ArrayList<>();
    private AreaSelectListener areaSelectListener = null;

    public RegionAdapter(final AreaSelectListener areaSelectListener) {
        this.areaSelectListener = areaSelectListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.list_item_store_area, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.tvAreaName.setText(areaList.get(position).getName());

        // The divider is reset to visible first because holders are recycled. It is then hidden
        // (GONE) only on the last row, so a holder reused from the last row gets its divider back.
        holder.divider.setVisibility(View.VISIBLE);

        if (areaList.size() - 1 == position) {
            holder.divider.setVisibility(View.GONE);
        }

        // The position is captured at bind time and the list is read again at tap time.
        holder.itemView.setOnClickListener(view -> {
            if (areaSelectListener != null) {
                areaSelectListener.onAreaSelected(areaList.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        // Guards against setAreaList having been called with null.
        if (areaList != null)
            return areaList.size();
        return 0;
    }

    public void setAreaList(List<Area> areaList) {
        this.areaList = areaList;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvAreaName;
        View divider;

        ViewHolder(View itemView) {
            super(itemView);
            tvAreaName = itemView.findViewById(R.id.tvName);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    public interface AreaSelectListener {
        void onAreaSelected(Area area);
    }
}
