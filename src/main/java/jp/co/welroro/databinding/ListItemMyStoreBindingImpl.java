/*
 * Shows a Favorite's name in a saved-store row. The constructor maps five views, clears the tags
 * on the two it binds and schedules a first pass. setItem and invalidateAll set bits in
 * mDirtyFlags and request a rebind. executeBindings takes the flags under the lock and, when
 * either low bit is set, passes the item's name, or null for a null item, to titleText through
 * BindingAdapters.setText. btnDeleteMyStore and buttonContainer are only exposed, never bound.
 */
package jp.co.welroro.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.co.welroro.R;
import jp.co.welroro.data.model.entity.Favorite;

public class ListItemMyStoreBindingImpl extends ListItemMyStoreBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Slots 2 to 4 come from these ids. Slot 0 is the root, which doubles as btnContainer, and slot
   * 1 is titleText.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.button_container, 2);
    sViewsWithIds.put(R.id.btnDeleteMyStore, 3);
    sViewsWithIds.put(R.id.seperator, 4);
  }

  public ListItemMyStoreBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private ListItemMyStoreBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.RelativeLayout) bindings[0]
        , (androidx.appcompat.widget.AppCompatButton) bindings[3]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
        , (android.view.View) bindings[4]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
        );
    // Only the two views that are bound have their tags cleared.
    this.btnContainer.setTag(null);
    this.titleText.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Either bit causes a full rebind, so overwriting a pending 0x1 loses nothing.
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
    boolean variableSet = true;
      // 2 is the id of the "item" variable
      if (2 == variableId) {
        setItem((Favorite) variable);
      }
      else {
        variableSet = false;
      }
    return variableSet;
  }

  @Override
  public void setItem(@Nullable Favorite Item) {
    // The field is written before the flag, so a pass that sees bit 0x1 reads this item.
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
      // Clearing inside the lock means a bit set mid-pass by setItem triggers another pass instead
      // of vanishing.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String itemName = null;
    Favorite item = mItem;

    // After construction the flags are 0x2, and 0x2 & 0x3 = 2, so titleText is set, to null, even
    // before an item exists.
    if ((dirtyFlags & 0x3L) != 0) {



        if (item != null) {
          // read item.name
          itemName = item.getName();
        }
    }
    // batch finished
    if ((dirtyFlags & 0x3L) != 0) {

      jp.co.welroro.adapter.BindingAdapters.setText(this.titleText, itemName);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): item
      flag 1 (0x2L): null
  flag mapping end*/
}
