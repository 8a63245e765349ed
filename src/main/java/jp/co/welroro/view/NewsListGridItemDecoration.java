package jp.co.welroro.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class NewsListGridItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public NewsListGridItemDecoration(int getSpace) {
        this.space = getSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        //Get the position of the item
        int position = parent.getChildAdapterPosition(view);

        //Get the span index
        int spanSize = ((StaggeredGridLayoutManager.LayoutParams)view.getLayoutParams()).getSpanIndex();

        //Get the total item count
        int totalItemCount = parent.getAdapter().getItemCount();

        int listSize = totalItemCount;

        // && binds tighter than ||, so position 0 is zeroed even with an empty adapter. --listSize
        // compares against the last index, e.g. 10 items → position 9.
        if (totalItemCount > 0 && position == (--listSize) || position == 0) {
            //first and last item offset to zero
            outRect.left = 0;
            outRect.right = 0;
        } else if (spanSize == 0) {
            outRect.left = space;
            outRect.right = 0;
        } else {
            //Items in the other span have right space
            outRect.right = space;
            outRect.left = 0;
        }

        // Vertical offsets are always zero; only horizontal spacing is applied.
        outRect.top = 0;
        outRect.bottom = 0;
    }
}
