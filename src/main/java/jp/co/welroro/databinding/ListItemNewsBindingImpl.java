/*
 * Fills a notice row from a Notice. Five values are taken from the item: the thumbnail path goes
 * to ivNewsImage, isNew controls the visibility of a second image view, publishAt goes to tvExpire
 * through setPublishDate, and the store name and title go to their text views. Updates are
 * deferred: setItem and invalidateAll mark mDirtyFlags and request a rebind, and executeBindings
 * applies all five values together whenever either low bit is set. A null item sends null to every
 * adapter.
 */
package jp.co.welroro.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.co.welroro.R;
import jp.co.welroro.data.model.entity.Notice;

public class ListItemNewsBindingImpl extends ListItemNewsBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Slots 6 and 7 come from these ids. Slots 0 to 5 hold the root, the second image view, the
   * three text views and ivNewsImage.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.newsContainer, 6);
    sViewsWithIds.put(R.id.imageContainer, 7);
  }

  // views
  @NonNull
  private final RelativeLayout mboundView0;

  @NonNull
  private final AppCompatImageView mboundView1;

  public ListItemNewsBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }

  private ListItemNewsBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slot order differs from constructor order: tvTitle is 2, tvExpire 3, tvStoreName 4 and
    // ivNewsImage 5.
    super(bindingComponent, root, 0
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[5]
        , (androidx.cardview.widget.CardView) bindings[6]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
        );
    this.ivNewsImage.setTag(null);
    this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (androidx.appcompat.widget.AppCompatImageView) bindings[1];
    this.mboundView1.setTag(null);
    this.tvExpire.setTag(null);
    this.tvStoreName.setTag(null);
    this.tvTitle.setTag(null);
    setRootTag(root);
    // Called after all fields and tags are set, so the first pass has every view reference it
    // needs.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Either bit causes the same full rebind, so replacing a pending 0x1 here is harmless.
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
        setItem((Notice) variable);
      }
      else {
        variableSet = false;
      }
    return variableSet;
  }

  @Override
  public void setItem(@Nullable Notice Item) {
    // Storing the item before raising the flag guarantees that the pass triggered by bit 0x1 reads
    // this item. Several calls before the pass collapse into one bit.
    this.mItem = Item;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(2);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are registered, since the local field count is 0, so this is never
    // asked to rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // The flags are taken and cleared in one locked step, so a setItem during the pass leaves
      // its bit set for a later pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.Integer itemIsNew = null;
    java.lang.String itemPublishAt = null;
    java.lang.String itemStoreName = null;
    java.lang.String itemTitle = null;
    Notice item = mItem;
    java.lang.String itemThumbnailFilePath = null;

    // For example, flags of 0x1 after setItem give 0x1 & 0x3 = 1, so all five values are read and
    // pushed; flags of 0 skip both blocks.
    if ((dirtyFlags & 0x3L) != 0) {



        if (item != null) {
          // read item.isNew
          itemIsNew = item.getIsNew();
          // read item.storeName
          itemStoreName = item.getStoreName();
          // read item.title
          itemTitle = item.getTitle();
          // read item.thumbnailFilePath
          itemThumbnailFilePath = item.getThumbnailFilePath();
          // read item.publishAt
          itemPublishAt = item.getPublishAt();
        }
    }
    // batch finished
    if ((dirtyFlags & 0x3L) != 0) {

      jp.co.welroro.adapter.ImageBindingAdapters.setImageUrl(this.ivNewsImage, itemThumbnailFilePath);
      jp.co.welroro.adapter.BindingAdapters.setVisibility(this.mboundView1, itemIsNew);
      jp.co.welroro.adapter.BindingAdapters.setPublishDate(this.tvExpire, itemPublishAt);
      jp.co.welroro.adapter.BindingAdapters.setText(this.tvStoreName, itemStoreName);
      jp.co.welroro.adapter.BindingAdapters.setText(this.tvTitle, itemTitle);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): item
      flag 1 (0x2L): null
  flag mapping end*/
}
