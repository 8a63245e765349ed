/*
 * Shows a flyer image. setItem stores the Flyer, flags it dirty and requests a rebind.
 * executeBindings then reads the flyer's display resource and loads it into the PhotoView through
 * ImageBindingAdapters. mDirtyFlags is shared by the setter, invalidateAll and executeBindings
 * under the object lock.
 */
package jp.co.welroro.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.co.welroro.R;
import jp.co.welroro.adapter.ImageBindingAdapters;
import jp.co.welroro.data.model.entity.Flyer;

import uk.co.senab.photoview.PhotoView;

public class FragmentFlyerDetailBindingImpl extends FragmentFlyerDetailBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final FrameLayout rootContainer;
    /**
     * Bit 0x1 marks a new item and 0x2 a full refresh; -1L sets every bit, so the binding reports
     * pending work until its first pass.
     */
    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The title container, title and switch button are located by id only; no expression
        // writes to them.
        sViewsWithIds.put(R.id.title_container, 2);
        sViewsWithIds.put(R.id.tv_title, 3);
        sViewsWithIds.put(R.id.switch_button, 4);
    }

    public FragmentFlyerDetailBindingImpl(DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: slot 0 is the root FrameLayout, slot 1 the bound photo view, and slots 2 to
        // 4 the views listed in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private FragmentFlyerDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (PhotoView) bindings[1]
                , (AppCompatButton)bindings[4]
                , (RelativeLayout) bindings[2]
                , (AppCompatTextView) bindings[3]
        );
        this.rootContainer = (FrameLayout) bindings[0];
        this.rootContainer.setTag(null);
        // Only the root and the bound photo view have their tags cleared.
        this.photoView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 falls inside the 0x3 mask, so a full refresh reloads the image even without a
            // new flyer.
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
        // Only id 2 is handled; any other id returns false.
        if (2 == variableId) {
            setItem((Flyer) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setItem(@Nullable Flyer Item) {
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
            // Takes and clears the flags under the lock, so a setItem during this pass is kept for
            // the next one.
            mDirtyFlags = 0;
        }
        Flyer Item = mItem;
        String itemDisplayResource = null;

        // Mask 0x3 covers both a new item and a full refresh, so either reloads the image. With a
        // null item the display resource stays null, and setImageUrl receives null.
        if ((dirtyFlags & 0x3L) != 0) {

                if (Item != null) {
                    // read Item.displayResource
                    itemDisplayResource = Item.getDisplayResource();
                }
        }

        if ((dirtyFlags & 0x3L) != 0) {

            ImageBindingAdapters.setImageUrl(this.photoView, itemDisplayResource);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
