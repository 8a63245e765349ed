/*
 * Fills the news detail screen from one Notice. setItem stores it, sets bit 0x1 and requests a
 * rebind. executeBindings reads the image path, store name, title and publish time into locals
 * before writing them to the views, and in the same pass hands the whole notice to the details
 * button's click adapter. The scroll view in slot 0 is the layout root, so there is no separate
 * root field.
 */
package jp.co.welroro.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.co.welroro.R;
import jp.co.welroro.adapter.BindingAdapters;
import jp.co.welroro.adapter.ImageBindingAdapters;
import jp.co.welroro.data.model.entity.Notice;

public class FragmentNewsDetailBindingImpl extends FragmentNewsDetailBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * Bit 0x1 marks a new item and 0x2 a full refresh; the initial -1L keeps hasPendingBindings
     * true until the first pass.
     */
    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Six views found only by id, with no expressions: the title container, the body web view,
        // the scroll-up containers, the arrow image and the go-up button.
        sViewsWithIds.put(R.id.titleContainer, 6);
        sViewsWithIds.put(R.id.wv_body, 7);
        sViewsWithIds.put(R.id.up_container_layout, 8);
        sViewsWithIds.put(R.id.up_container, 9);
        sViewsWithIds.put(R.id.iv_up, 10);
        sViewsWithIds.put(R.id.btnGoUp, 11);
    }

    public FragmentNewsDetailBindingImpl(DataBindingComponent bindingComponent, @NonNull View root) {
        // Twelve slots: 0 to 5 hold the root and the bound views, and 6 to 11 the id-only views
        // listed above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private FragmentNewsDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // mainScroll is bindings[0], the root itself, so the scroll view is both a public field
        // and the root view.
        super(bindingComponent, root, 0
                , (AppCompatButton)bindings[11]
                , (AppCompatButton)bindings[5]
                , (AppCompatImageView)bindings[3]
                , (AppCompatImageView)bindings[10]
                , (NestedScrollView) bindings[0]
                , (RelativeLayout) bindings[6]
                , (AppCompatTextView)bindings[1]
                , (AppCompatTextView)bindings[2]
                , (AppCompatTextView)bindings[4]
                , (ConstraintLayout)bindings[9]
                , (LinearLayout)bindings[8]
                , (WebView)bindings[7]
        );
        // Clears the tag on each view an expression writes to, and on the root scroll view.
        this.btnNewsDetails.setTag(null);
        this.ivNewsImage.setTag(null);
        this.mainScroll.setTag(null);
        this.tvEntryDate.setTag(null);
        this.tvStoreName.setTag(null);
        this.tvTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 falls inside the 0x3 mask, so a full refresh rewrites every bound view even
            // without a new notice.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Id 2 is the item; any other id is rejected with false.
        if (2 == variableId) {
            setItem((Notice) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setItem(@Nullable Notice Item) {
        this.mItem = Item;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Takes and clears the flags in one locked step, so a setItem during this pass
            // triggers another one.
            mDirtyFlags = 0;
        }
        Notice Item = mItem;
        String itemImageFilePath = null;
        String itemStoreName = null;
        String itemTitle = null;
        String itemPublishAt = null;

        // After setItem alone the flags are 0x1, and 0x1 & 0x3 is nonzero, so all five views are
        // rewritten. A null notice leaves every local null.
        if ((dirtyFlags & 0x3L) != 0) {

                if (Item != null) {
                    // read Item.imageFilePath
                    itemImageFilePath = Item.getImageFilePath();
                    // read Item.storeName
                    itemStoreName = Item.getStoreName();
                    // read Item.title
                    itemTitle = Item.getTitle();
                    // read Item.publishAt
                    itemPublishAt = Item.getPublishAt();
                }
        }

        if ((dirtyFlags & 0x3L) != 0) {

            // Passes the notice object itself rather than one of its fields, on every pass, so the
            // button always gets the current notice, null included.
            BindingAdapters.setOnClickListenerGoNewsDetails(this.btnNewsDetails, Item);
            ImageBindingAdapters.setImageUrl(this.ivNewsImage, itemImageFilePath);
            // tvEntryDate is filled from publishAt through setPublishAtDate, not through setText
            // like the other text views.
            BindingAdapters.setPublishAtDate(this.tvEntryDate, itemPublishAt);
            BindingAdapters.setText(this.tvStoreName, itemStoreName);
            BindingAdapters.setText(this.tvTitle, itemTitle);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
