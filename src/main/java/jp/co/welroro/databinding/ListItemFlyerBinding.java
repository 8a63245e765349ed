/*
 * Declares the flyer list row binding: public final references to the row's card, image, image
 * container, store name, title and validity text views, plus the bindable Flyer item. A subclass
 * supplies setItem, which stores the flyer, and the binding logic. The static factories either
 * inflate R.layout.list_item_flyer or bind an existing view, using the default
 * DataBindingComponent when none is supplied.
 */
package jp.co.welroro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.co.welroro.R;
import jp.co.welroro.data.model.entity.Flyer;

public abstract class ListItemFlyerBinding extends ViewDataBinding {
  @NonNull
  public final CardView flyerContainer;

  @NonNull
  public final AppCompatImageView flyerImage;

  @NonNull
  public final ConstraintLayout imageContainer;

  @NonNull
  public final AppCompatTextView tvStoreName;

  @NonNull
  public final AppCompatTextView tvTitle;

  @NonNull
  public final AppCompatTextView tvValidity;

  /**
   * Holds the flyer last given to setItem, which may be null; getItem returns it as stored.
   */
  @Bindable
  protected Flyer mItem;

  /**
   * The views are taken in alphabetical parameter order, so a subclass must cast each mapped view
   * to the matching position.
   */
  protected ListItemFlyerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardView flyerContainer, AppCompatImageView flyerImage, ConstraintLayout imageContainer,
      AppCompatTextView tvStoreName, AppCompatTextView tvTitle, AppCompatTextView tvValidity) {
    super(_bindingComponent, _root, _localFieldCount);
    this.flyerContainer = flyerContainer;
    this.flyerImage = flyerImage;
    this.imageContainer = imageContainer;
    this.tvStoreName = tvStoreName;
    this.tvTitle = tvTitle;
    this.tvValidity = tvValidity;
  }

  /**
   * An implementation is expected to keep mItem in step with this call so that getItem returns the
   * value just set.
   */
  public abstract void setItem(@Nullable Flyer Item);

  @Nullable
  public Flyer getItem() {
    return mItem;
  }

  @NonNull
  public static ListItemFlyerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the default component, keeping the caller's parent and attach choice.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.list_item_flyer, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static ListItemFlyerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ListItemFlyerBinding>inflateInternal(inflater, R.layout.list_item_flyer, root, attachToRoot, component);
  }

  @NonNull
  public static ListItemFlyerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching, through the two-argument overload.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.list_item_flyer, null, false, component)
   */
  @NonNull
  @Deprecated
  public static ListItemFlyerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ListItemFlyerBinding>inflateInternal(inflater, R.layout.list_item_flyer, null, false, component);
  }

  public static ListItemFlyerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static ListItemFlyerBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the base bind which binding to create; the result is cast to this type.
    return (ListItemFlyerBinding)bind(component, view, R.layout.list_item_flyer);
  }
}
