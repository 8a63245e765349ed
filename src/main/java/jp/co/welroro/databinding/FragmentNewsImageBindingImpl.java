/*
 * Binds a Notice item to a news image layout by passing the item's display resource to an image
 * adapter for the PhotoView. Setters and invalidateAll only set bits in mDirtyFlags and request a
 * rebind. executeBindings later takes and clears those bits under the object lock and applies the
 * values, so the views change only during that pass.
 */
package jp.co.welroro.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import jp.co.welroro.R;

public class FragmentNewsImageBindingImpl extends FragmentNewsImageBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The switch button is found by id and goes into slot 2 of the bindings array; slots 0 and
        // 1 come from the views' binding tags, which is why the constructor asks mapBindings for 3
        // slots.
        sViewsWithIds.put(R.id.switch_button, 2);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public FragmentNewsImageBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private FragmentNewsImageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (uk.co.senab.photoview.PhotoView) bindings[1]
            , (androidx.appcompat.widget.AppCompatButton) bindings[2]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // Once mapping is done, the binding tags on the root and the PhotoView are cleared, since
        // they served only to locate these views.
        this.mboundView0.setTag(null);
        this.photoView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns the flags rather than ORing them. Bit 0x2 alone still falls inside
                // the 0x3 mask that executeBindings checks, so every binding is reapplied.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 2 is the item variable, the same id that setItem announces; any other id is left
        // unset and reported with false.
        if (2 == variableId) {
            setItem((jp.co.welroro.data.model.entity.Notice) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable jp.co.welroro.data.model.entity.Notice Item) {
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Because the flags are cleared under the lock, a setItem that arrives during this
            // pass sets fresh bits and schedules another pass instead of being lost.
            mDirtyFlags = 0;
        }
        jp.co.welroro.data.model.entity.Notice mItem = this.mItem;
        java.lang.String itemDisplayResourceJava60UkCoSenabPhotoviewPhotoView = null;

        if ((dirtyFlags & 0x3L) != 0) {



                if (mItem != null) {
                    // read item.getDisplayResource()
                    itemDisplayResourceJava60UkCoSenabPhotoviewPhotoView = mItem.getDisplayResource();
                }
        }
        // When the item is null, as on the first pass after construction (flags 0x2), the adapter
        // is called with null.
        if ((dirtyFlags & 0x3L) != 0) {

            jp.co.welroro.adapter.ImageBindingAdapters.setImageUrl(this.photoView, itemDisplayResourceJava60UkCoSenabPhotoviewPhotoView);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): null
    flag mapping end*/
}
