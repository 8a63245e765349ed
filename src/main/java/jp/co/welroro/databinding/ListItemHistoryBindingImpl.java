/*
 * Fills a coin-history row from a CoinHistory. Four numeric or text fields feed four text views
 * through BindingAdapters.setText. Binding is deferred: setItem and invalidateAll mark bits in
 * mDirtyFlags and request a rebind, and executeBindings reads the item once, converts the three
 * counts to strings and sets all four texts whenever either bit is set. No observable fields are
 * tracked, so changes made inside the item show up only after another setItem or invalidateAll.
 */
package jp.co.welroro.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.co.welroro.R;

public class ListItemHistoryBindingImpl extends ListItemHistoryBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Ids for the two unbound views, stored in slots 5 and 6. Slots 0 to 4 hold the root container
   * and the four text views.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.ll_history_list_item, 5);
    sViewsWithIds.put(R.id.seperator, 6);
  }

  public ListItemHistoryBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  private ListItemHistoryBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slot order does not follow constructor order: tvDate is slot 1, tvCoinDp 2, tvLotteryDp 3
    // and tvCouponDp 4.
    super(bindingComponent, root, 0
        , (android.widget.RelativeLayout) bindings[0]
        , (android.widget.LinearLayout) bindings[5]
        , (android.view.View) bindings[6]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
        );
    this.btnContainer.setTag(null);
    this.tvCoinDp.setTag(null);
    this.tvCouponDp.setTag(null);
    this.tvDate.setTag(null);
    this.tvLotteryDp.setTag(null);
    setRootTag(root);
    // Scheduled last so that the first bind runs only after every view field has been assigned.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Plain assignment, not OR. A pending 0x1 bit is dropped harmlessly, because either bit
      // triggers the same full rebind.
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
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // An unknown id returns false and leaves the binding unchanged instead of throwing.
    boolean variableSet = true;
      // 2 is the id of the "item" variable
      if (2 == variableId) {
        setItem((jp.co.welroro.data.model.entity.CoinHistory) variable);
      }
      else {
        variableSet = false;
      }
    return variableSet;
  }

  @Override
  public void setItem(@Nullable jp.co.welroro.data.model.entity.CoinHistory Item) {
    // The item is stored before the flag is set, so the next pass always reads this reference.
    this.mItem = Item;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(2);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Always false: with zero local fields, no observable ever reports changes here.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // The lock keeps a setItem that arrives mid-pass from being cleared unseen; its bit survives
    // for the next pass.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
      jp.co.welroro.data.model.entity.CoinHistory item = mItem;
    java.lang.String itemCouponDpGetValue = null;
    java.lang.String itemDateGetValue = null;
    java.lang.String itemLotteryDpGetValue = null;
    java.lang.String itemCoinDpGetValue = null;

    if ((dirtyFlags & 0x3L) != 0) {



        int itemCouponDp = 0;
        int itemLotteryDp = 0;
        int itemCoinDp = 0;
                // With a null item the three counts stay 0, so String.valueOf turns them into "0"
                // and each count view shows "0", while tvDate gets null.
                if (item != null) {
                  // read item.couponDp
                  itemCouponDp = item.getCouponDp();
                  // read item.date
                  itemDateGetValue = item.getDate();
                  // read item.lotteryDp
                  itemLotteryDp = item.getLotteryDp();
                  // read item.coinDp
                  itemCoinDp = item.getCoinDp();
                }


                // read String.valueOf(item.couponDp)
                itemCouponDpGetValue = java.lang.String.valueOf(itemCouponDp);
                // read String.valueOf(item.lotteryDp)
                itemLotteryDpGetValue = java.lang.String.valueOf(itemLotteryDp);
                // read String.valueOf(item.coinDp)
                itemCoinDpGetValue = java.lang.String.valueOf(itemCoinDp);
    }
    // batch finished
    if ((dirtyFlags & 0x3L) != 0) {

      jp.co.welroro.adapter.BindingAdapters.setText(this.tvCoinDp, itemCoinDpGetValue);
      jp.co.welroro.adapter.BindingAdapters.setText(this.tvCouponDp, itemCouponDpGetValue);
      jp.co.welroro.adapter.BindingAdapters.setText(this.tvDate, itemDateGetValue);
      jp.co.welroro.adapter.BindingAdapters.setText(this.tvLotteryDp, itemLotteryDpGetValue);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): item
      flag 1 (0x2L): null
  flag mapping end*/
}
