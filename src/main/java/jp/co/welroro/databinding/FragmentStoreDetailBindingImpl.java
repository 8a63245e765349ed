/*
 * Fills the store detail screen from a StoreInfo item: name, address, phone number, opening hours
 * and a flyer link button. The constructor maps the layout's views into a 15-slot array, passes
 * them to the parent in its parameter order and calls invalidateAll, so the first pass runs even
 * with no item set. setItem and setVariable mark bit 0x1, and invalidateAll sets bit 0x2.
 * executeBindings snapshots and clears these bits, reads all item values at once and then hands
 * them to the adapters, so a single pass updates all five views together.
 */
package jp.co.welroro.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import jp.co.welroro.R;

public class FragmentStoreDetailBindingImpl extends FragmentStoreDetailBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Views found by id take slots 6 to 14. Slots 0 to 5 come from binding tags: 0 is the
        // scroll root, 1 the flyer button, 2 the store name, 3 the address, 4 the opening hours
        // and 5 the phone. That is why mapBindings is given 15 slots.
        sViewsWithIds.put(R.id.my_store_button, 6);
        sViewsWithIds.put(R.id.register_container, 7);
        sViewsWithIds.put(R.id.btnRegisterMyStore, 8);
        sViewsWithIds.put(R.id.delete_container, 9);
        sViewsWithIds.put(R.id.btnDeleteMyStore, 10);
        sViewsWithIds.put(R.id.up_container, 11);
        sViewsWithIds.put(R.id.btn_go_up, 12);
        sViewsWithIds.put(R.id.iv_up, 13);
        sViewsWithIds.put(R.id.map_view, 14);
    }

    public FragmentStoreDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private FragmentStoreDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each slot is cast to the parameter in its position in the parent constructor; for
        // example, slot 10 becomes btnDeleteMyStore and slot 0 the NestedScrollView root. An index
        // that does not match either fails with ClassCastException or binds the wrong view.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatButton) bindings[10]
            , (androidx.appcompat.widget.AppCompatButton) bindings[1]
            , (androidx.appcompat.widget.AppCompatButton) bindings[12]
            , (androidx.appcompat.widget.AppCompatButton) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[9]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[13]
            , (androidx.core.widget.NestedScrollView) bindings[0]
            , (com.google.android.gms.maps.MapView) bindings[14]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[11]
            );
        // Only the six tag-mapped views carry binding tags, so only those six are cleared.
        this.btnFlyerDetails.setTag(null);
        this.mainScroll.setTag(null);
        this.tvAddress.setTag(null);
        this.tvOpeningHr.setTag(null);
        this.tvPhoneNo.setTag(null);
        this.tvStoreName.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 lies inside the 0x3 mask in executeBindings, so after this call the next
                // pass refreshes all five bound views.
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
        // The cast throws ClassCastException if id 2 is given anything other than a StoreInfo or
        // null.
        if (2 == variableId) {
            setItem((jp.co.welroro.data.model.entity.StoreInfo) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable jp.co.welroro.data.model.entity.StoreInfo Item) {
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Property id 2 is the id that setVariable accepts, so listeners for the item are told of
        // the change, and then a rebind is scheduled.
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
        // Reading the field once means every value in this pass comes from the same item, even if
        // setItem runs in the meantime.
        jp.co.welroro.data.model.entity.StoreInfo mItem = this.mItem;
        java.lang.String itemAddress = null;
        java.lang.String itemSalesTimeHoliday = null;
        java.lang.String javaLangStringStoreOpeningHour = null;
        jp.co.welroro.data.model.entity.Flyer itemGetFlyerDataVal = null;
        java.lang.String itemTelJavaLangStringTel = null;
        java.lang.String itemName = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // With no item, all five item values stay null and the adapters below receive
                // null.
                if (mItem != null) {
                    // read item.address
                    itemAddress = mItem.getAddress();
                    // read item.tel
                    itemTelJavaLangStringTel = mItem.getTel();
                    // read item.getSalesTimeHoliday()
                    itemSalesTimeHoliday = mItem.getSalesTimeHoliday();
                    // read item.name
                    itemName = mItem.getName();
                    // read item.getFlyerData(0)
                    itemGetFlyerDataVal = mItem.getFlyerData(0);
                }


                // read @string/store_opening_hour
                javaLangStringStoreOpeningHour = tvOpeningHr.getResources().getString(R.string.store_opening_hour);


                // read @string/store_opening_hour + item.getSalesTimeHoliday()
                javaLangStringStoreOpeningHour = javaLangStringStoreOpeningHour + itemSalesTimeHoliday;
        }
        // Both blocks test mask 0x3, so either a new item (0x1) or invalidateAll (0x2) refreshes
        // every view; for example, 0x1 & 0x3 = 0x1, which is nonzero.
        if ((dirtyFlags & 0x3L) != 0) {

            jp.co.welroro.adapter.BindingAdapters.setOnClickListenerGoFlyer(this.btnFlyerDetails, itemGetFlyerDataVal);
            jp.co.welroro.adapter.BindingAdapters.setText(this.tvAddress, itemAddress);
            jp.co.welroro.adapter.BindingAdapters.setText(this.tvOpeningHr, javaLangStringStoreOpeningHour);
            jp.co.welroro.adapter.BindingAdapters.setPhoneNumber(this.tvPhoneNo, itemTelJavaLangStringTel);
            jp.co.welroro.adapter.BindingAdapters.setStoreName(this.tvStoreName, itemName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): null
    flag mapping end*/
}
