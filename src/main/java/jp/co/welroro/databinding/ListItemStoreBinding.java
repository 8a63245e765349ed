/*
 * Binds one store list row: it holds the row's container, arrow icon, my-store button, seperator
 * and title text views, plus the Store shown in that row. The static inflate methods build the row
 * from the list_item_store layout, and the bind methods attach to a view that already exists.
 * Overloads without a component pass DataBindingUtil's default component. Subclasses supply
 * setItem, which stores the Store in mItem so that getItem can return it.
 */
package jp.co.welroro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.co.welroro.R;
import jp.co.welroro.data.model.entity.Store;

/**
 * The view fields are fixed here while the binding logic lives in a subclass; callers get
 * instances through inflate or bind.
 */
public abstract class ListItemStoreBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout btnContainer;

  @NonNull
  public final AppCompatImageView ivArrow;

  @NonNull
  public final AppCompatTextView myStoreButton;

  @NonNull
  public final View seperator;

  @NonNull
  public final AppCompatTextView titleText;

  @Bindable
  protected Store mItem;

  /**
   * Receives the views already found in the row layout and keeps them in final fields, so they
   * stay the same for the life of the binding.
   */
  protected ListItemStoreBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout btnContainer, AppCompatImageView ivArrow, AppCompatTextView myStoreButton,
      View seperator, AppCompatTextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnContainer = btnContainer;
    this.ivArrow = ivArrow;
    this.myStoreButton = myStoreButton;
    this.seperator = seperator;
    this.titleText = titleText;
  }

  public abstract void setItem(@Nullable Store item);

  @Nullable
  public Store getItem() {
    return mItem;
  }

  /**
   * When attachToRoot is false, root only supplies layout parameters and the row is not added to
   * it.
   */
  @NonNull
  public static ListItemStoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, jp.co.welroro.R.layout.list_item_store, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static ListItemStoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ListItemStoreBinding>inflateInternal(inflater, R.layout.list_item_store, root, attachToRoot, component);
  }

  /**
   * Inflates a row with no parent, so it stays detached until the caller adds it somewhere.
   */
  @NonNull
  public static ListItemStoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, jp.co.welroro.R.layout.list_item_store, null, false, component)
   */
  @NonNull
  @Deprecated
  public static ListItemStoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ListItemStoreBinding>inflateInternal(inflater, R.layout.list_item_store, null, false, component);
  }

  /**
   * The view must come from list_item_store, because the binding is looked up by that layout id.
   */
  public static ListItemStoreBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static ListItemStoreBinding bind(@NonNull View view, @Nullable Object component) {
    return (ListItemStoreBinding)bind(component, view, R.layout.list_item_store);
  }
}
