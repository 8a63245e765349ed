/*
 * Declares the contract for a saved-store list row built from the list_item_my_store layout. It
 * holds final references to five views, including the delete button, and a bindable Favorite that
 * subclasses apply through setItem. Static inflate and bind factories build or attach the binding.
 * The overloads without a component argument use DataBindingUtil's default component and delegate
 * to the deprecated overloads that take one.
 */
package jp.co.welroro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import jp.co.welroro.R;
import jp.co.welroro.data.model.entity.Favorite;

public abstract class ListItemMyStoreBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout btnContainer;

  @NonNull
  public final AppCompatButton btnDeleteMyStore;

  @NonNull
  public final ConstraintLayout buttonContainer;

  @NonNull
  public final View seperator;

  @NonNull
  public final AppCompatTextView titleText;

  /**
   * Set only through the subclass's setItem, so getItem returns null until an item is bound.
   */
  @Bindable
  protected Favorite mItem;

  /**
   * _localFieldCount goes straight to ViewDataBinding; the view fields are final and assigned once
   * here.
   */
  protected ListItemMyStoreBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout btnContainer, AppCompatButton btnDeleteMyStore,
      ConstraintLayout buttonContainer, View seperator, AppCompatTextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnContainer = btnContainer;
    this.btnDeleteMyStore = btnDeleteMyStore;
    this.buttonContainer = buttonContainer;
    this.seperator = seperator;
    this.titleText = titleText;
  }

  public abstract void setItem(@Nullable Favorite Item);

  @Nullable
  public Favorite getItem() {
    return mItem;
  }

  @NonNull
  public static ListItemMyStoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // If attachToRoot is false, root only supplies layout parameters and the row is not attached.
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListItemMyStoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates list_item_my_store via inflateInternal and returns the binding already typed.
    return androidx.databinding.ViewDataBinding.<ListItemMyStoreBinding>inflateInternal(inflater, R.layout.list_item_my_store, root, attachToRoot, component);
  }

  @NonNull
  public static ListItemMyStoreBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and attachToRoot false, so the returned row is detached.
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListItemMyStoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return androidx.databinding.ViewDataBinding.<ListItemMyStoreBinding>inflateInternal(inflater, R.layout.list_item_my_store, null, false, component);
  }

  @NonNull
  public static ListItemMyStoreBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListItemMyStoreBinding bind(@NonNull View view, @Nullable Object component) {
    // Attaches to an existing view inflated from list_item_my_store and casts to this type.
    return (ListItemMyStoreBinding) androidx.databinding.ViewDataBinding.bind(component, view, R.layout.list_item_my_store);
  }
}
