/*
 * Fills the coupon detail screen from two bound variables. A Coupon item drives the image, expiry
 * date, store name and coin text, and a CouponInfo drives the usage count, usage period and terms.
 * Each setter stores its value, sets its own bit in mDirtyFlags and requests a rebind.
 * executeBindings later takes and clears those bits under the object lock, reads the getters into
 * locals, and writes only the groups whose bits were set, through BindingAdapters and
 * ImageBindingAdapters. invalidateAll sets a third bit that both groups test, so a full refresh
 * rewrites every bound view.
 */
package jp.co.welroro.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.co.welroro.R;
import jp.co.welroro.adapter.BindingAdapters;
import jp.co.welroro.adapter.ImageBindingAdapters;
import jp.co.welroro.data.model.entity.Coupon;
import jp.co.welroro.data.model.entity.CouponInfo;

public class FragmentCouponDetailBindingImpl extends FragmentCouponDetailBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each view id in the layout to its slot in the bindings array; slots 8 to 14 are views
     * reached by id that no expression writes to.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final RelativeLayout rootContainer;
    /**
     * Bit 0x1 marks a new item, 0x2 a new coupon and 0x4 a full refresh. Starting at -1L sets
     * every bit, so hasPendingBindings reports true until the first executeBindings clears it.
     */
    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_title, 8);
        sViewsWithIds.put(R.id.tv_content, 9);
        sViewsWithIds.put(R.id.tv_title_terms, 10);
        sViewsWithIds.put(R.id.tv_title_usage_period, 11);
        sViewsWithIds.put(R.id.tv_title_usage_count, 12);
        sViewsWithIds.put(R.id.couponReservePlaceHolder, 13);
        sViewsWithIds.put(R.id.btn_coupon_reserve, 14);
    }

    public FragmentCouponDetailBindingImpl(DataBindingComponent bindingComponent, @NonNull View root) {
        // Locates the 15 views of the inflated layout and passes them on as an array indexed by
        // slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }

    private FragmentCouponDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast must match the view type held in its slot, or construction throws
        // ClassCastException; the argument order follows the base class constructor.
        super(bindingComponent, root, 0
                , (AppCompatButton)bindings[14]
                , (View) bindings[13]
                , (AppCompatImageView) bindings[3]
                , (WebView) bindings[9]
                , (AppCompatTextView) bindings[1]
                , (AppCompatTextView) bindings[5]
                , (AppCompatTextView) bindings[2]
                , (WebView) bindings[8]
                , (AppCompatTextView) bindings[10]
                , (AppCompatTextView) bindings[12]
                , (AppCompatTextView) bindings[11]
                , (AppCompatTextView) bindings[7]
                , (AppCompatTextView) bindings[6]
                , (AppCompatTextView) bindings[4]
        );
        // Clears the tag on each view an expression writes to, and on the root, once mapBindings
        // has located them.
        this.ivCouponImage.setTag(null);
        this.rootContainer = (RelativeLayout) bindings[0];
        this.rootContainer.setTag(null);
        this.tvExpire.setTag(null);
        this.tvGetCoins.setTag(null);
        this.tvStoreName.setTag(null);
        this.tvUsageCount.setTag(null);
        this.tvUsagePeriod.setTag(null);
        this.tvUseTerms.setTag(null);
        setRootTag(root);
        // Schedules the first bind, so the views are filled even if no variable is ever set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs: 0x4 alone matches both the 0x5 and 0x6 masks in
            // executeBindings, so every bound view is rewritten.
            mDirtyFlags = 0x4L;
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
        // Ids 2 and 1 are the values the setters pass to notifyPropertyChanged; any other id
        // returns false, so the caller knows the variable does not belong to this layout.
        if (2 == variableId) {
            setItem((Coupon) variable);
        } else if (1 == variableId) {
            setCoupon((CouponInfo) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setItem(@Nullable Coupon Item) {
        this.mItem = Item;
        synchronized (this) {
            // Sets only the item bit, so on the next pass the coupon views keep their current
            // text.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    public void setCoupon(@Nullable CouponInfo Coupon) {
        this.mCoupon = Coupon;
        synchronized (this) {
            // Sets only the coupon bit; setItem and setCoupon can run in either order and are
            // merged into one pass.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Takes and clears the flags in one locked step, so a setter that runs during this
            // pass flags a fresh rebind instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Coupon Item = mItem;
        CouponInfo Coupon = mCoupon;
        String itemValidTo = null;
        Integer itemPriseCoin = null;
        String itemImageFilePath = null;
        String itemStoreName = null;
        String couponValidTo = null;
        String couponValidFrom = null;
        String stringValueOfCouponUsageCountTvUsageCountAndroidStringTimeOnly = null;
        String itemStringValueOfItemPriseCoinTvGetCoinsAndroidStringGetCoins = null;
        Integer couponUsageLimit = null;
        String couponUseTerms = null;
        String itemStringValueOfItemPriseCoinTvGetCoinsAndroidStringPurchaseProduct = null;

        // 0x5 means the item changed or a full refresh is pending. After only setItem the flags
        // are 0x1: 0x1 & 0x5 is nonzero but 0x1 & 0x6 is zero, so the coupon group is skipped.
        if ((dirtyFlags & 0x5L) != 0) {

                // The coin line is the purchase_product string, then the coin count, then the
                // get_coins string, so a count of 50 gives purchase_product + "50" + get_coins.
                // With a null item every local stays null, and String.valueOf writes the null
                // count as the text null.
                if (Item != null) {
                    // read Item.validTo
                    itemValidTo = Item.getValidTo();
                    // read Item.imageFilePath
                    itemImageFilePath = Item.getImageFilePath();
                    // read Item.storeName
                    itemStoreName = Item.getStoreName();
                    // read Item.priseCoin
                    itemPriseCoin = Item.getPriseCoin();
                }


                // read String.valueOf(Item.priseCoin)
                itemStringValueOfItemPriseCoinTvGetCoinsAndroidStringPurchaseProduct = String.valueOf(itemPriseCoin);
                // read tvGetCoins.getResources().getString(R.string.purchase_product) + String.valueOf(Item.priseCoin)
                itemStringValueOfItemPriseCoinTvGetCoinsAndroidStringPurchaseProduct = this.tvGetCoins.getResources().getString(R.string.purchase_product) + itemStringValueOfItemPriseCoinTvGetCoinsAndroidStringPurchaseProduct;
                // read (tvGetCoins.getResources().getString(R.string.purchase_product) + String.valueOf(Item.priseCoin)) + tvGetCoins.getResources().getString(R.string.get_coins)
                itemStringValueOfItemPriseCoinTvGetCoinsAndroidStringGetCoins = (itemStringValueOfItemPriseCoinTvGetCoinsAndroidStringPurchaseProduct) + (tvGetCoins.getResources().getString(R.string.get_coins));
        }
        // 0x6 means the coupon changed or a full refresh is pending. The usage line is the limit
        // followed by the time_only string, so a limit of 3 becomes "3" plus that string; with a
        // null coupon the limit renders as null.
        if ((dirtyFlags & 0x6L) != 0) {

                if (Coupon != null) {
                    // read Coupon.validFrom
                    couponValidFrom = Coupon.getValidFrom();
                    // read Coupon.usageLimit
                    couponUsageLimit = Coupon.getUsageLimit();
                    // read Coupon.useTerms
                    couponUseTerms = Coupon.getUseTerms();
                    // read Coupon.validTo
                    couponValidTo = Coupon.getValidTo();
                }


                // read String.valueOf(Coupon.usageLimit)
                stringValueOfCouponUsageCountTvUsageCountAndroidStringTimeOnly = String.valueOf(couponUsageLimit);
                // read String.valueOf(Coupon.usageLimit) + tvUsageCount.getResources().getString(R.string.time_only)
                stringValueOfCouponUsageCountTvUsageCountAndroidStringTimeOnly = stringValueOfCouponUsageCountTvUsageCountAndroidStringTimeOnly + this.tvUsageCount.getResources().getString(R.string.time_only);
        }

        // Values are read in the blocks above and written here, so every value is computed before
        // any view changes; the same masks choose which group to write.
        if ((dirtyFlags & 0x5L) != 0) {

            ImageBindingAdapters.setImageUrl(this.ivCouponImage, itemImageFilePath);
            // tvExpire takes its date from the item, while tvUsagePeriod below uses the coupon's
            // own validFrom and validTo.
            BindingAdapters.setValidTo(this.tvExpire, itemValidTo);
            BindingAdapters.setText(this.tvGetCoins, itemStringValueOfItemPriseCoinTvGetCoinsAndroidStringGetCoins);
            BindingAdapters.setText(this.tvStoreName, itemStoreName);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            BindingAdapters.setText(this.tvUsageCount, stringValueOfCouponUsageCountTvUsageCountAndroidStringTimeOnly);
            BindingAdapters.setPublishDate(this.tvUsagePeriod, couponValidFrom, couponValidTo);
            BindingAdapters.setText(this.tvUseTerms, couponUseTerms);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
