/*
 * Fills a coupon list row from a Coupon item: image path, a "new" marker image, coin count,
 * validity date and store name. The constructor maps 12 view slots, keeps two views without public
 * fields privately, clears their binding tags and invalidates everything. Item changes set bit 0x1
 * and invalidateAll sets bit 0x2. executeBindings copies and clears the flags under the lock,
 * reads the item's fields and passes them to the image and text adapters in one pass.
 */
package jp.co.welroro.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import jp.co.welroro.R;

public class ListItemCouponBindingImpl extends ListItemCouponBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 6 to 11 are filled by id. Slots 0 to 5 come from binding tags: 0 is the root
        // RelativeLayout, 1 the coupon image, 2 the store name, 3 the coin count, 4 the expiry and
        // 5 the marker image. That gives 12 slots in total.
        sViewsWithIds.put(R.id.couponContainer, 6);
        sViewsWithIds.put(R.id.tvTitle, 7);
        sViewsWithIds.put(R.id.coinContainer, 8);
        sViewsWithIds.put(R.id.ivCoin, 9);
        sViewsWithIds.put(R.id.tvCoin, 10);
        sViewsWithIds.put(R.id.btnCouponDetails, 11);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * The marker image in slot 5 has no public field; executeBindings passes it to the visibility
     * adapter with item.isNew.
     */
    @NonNull
    private final androidx.appcompat.widget.AppCompatImageView mboundView5;

    public ListItemCouponBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ListItemCouponBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the parent's alphabetical parameter order; for example, slot 11 is
        // btnCouponDetails and slot 7 is the WebView.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatButton) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (androidx.cardview.widget.CardView) bindings[6]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[9]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (android.webkit.WebView) bindings[7]
            );
        // Only the tag-mapped views (slots 0 to 5) are cleared; the views found by id had no
        // binding tag.
        this.couponImage.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView5 = (androidx.appcompat.widget.AppCompatImageView) bindings[5];
        this.mboundView5.setTag(null);
        this.tvCoinCount.setTag(null);
        this.tvExpire.setTag(null);
        this.tvStoreName.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Setting only 0x2 still passes the 0x3 check in executeBindings, so all five
                // adapters run on the next pass.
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
        // Any id other than 2 returns false without touching the item; a non-Coupon value for id 2
        // throws ClassCastException.
        if (2 == variableId) {
            setItem((jp.co.welroro.data.model.entity.Coupon) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable jp.co.welroro.data.model.entity.Coupon Item) {
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Property id 2 matches setVariable, so listeners bound to the item are notified before
        // the rebind is scheduled.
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
            mDirtyFlags = 0;
        }
        // A local copy keeps all five reads in this pass on one item even if setItem is called
        // concurrently.
        jp.co.welroro.data.model.entity.Coupon mItem = this.mItem;
        java.lang.String javaLangStringValueOfItemPriseCoin = null;
        java.lang.String itemValidTo = null;
        java.lang.String itemStoreName = null;
        java.lang.String itemImageFilePath = null;

        java.lang.Integer itemIsNew = null;
        java.lang.Integer itemPriseCoin = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null item, the image path, store name, validity and isNew all stay null,
                // and the adapters receive null.
                if (mItem != null) {
                    // read item.isNew
                    itemIsNew = mItem.getIsNew();
                    // read item.validTo
                    itemValidTo = mItem.getValidTo();
                    // read item.storeName
                    itemStoreName = mItem.getStoreName();
                    // read item.imageFilePath
                    itemImageFilePath = mItem.getImageFilePath();
                    // read item.priseCoin
                    itemPriseCoin = mItem.getPriseCoin();
                }


                // read String.valueOf(item.priseCoin), a missing value counting as 0
                javaLangStringValueOfItemPriseCoin = java.lang.String.valueOf(ViewDataBinding.safeUnbox(itemPriseCoin));
        }
        // For example, priseCoin 25 gives the coin count text "25", while a null item gives "0",
        // so that text is never null.
        if ((dirtyFlags & 0x3L) != 0) {

            jp.co.welroro.adapter.ImageBindingAdapters.setImageUrl(this.couponImage, itemImageFilePath);
            // The isNew Integer is passed as is, still possibly null, so the adapter decides what
            // a missing value means.
            jp.co.welroro.adapter.BindingAdapters.setVisibility(this.mboundView5, itemIsNew);
            jp.co.welroro.adapter.BindingAdapters.setText(this.tvCoinCount, javaLangStringValueOfItemPriseCoin);
            jp.co.welroro.adapter.BindingAdapters.setValidTo(this.tvExpire, itemValidTo);
            jp.co.welroro.adapter.BindingAdapters.setText(this.tvStoreName, itemStoreName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): null
    flag mapping end*/
}
