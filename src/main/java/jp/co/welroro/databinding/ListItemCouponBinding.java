/*
 * Declares the coupon list row binding: public final references to the row's details button, coin
 * views, card, coupon image, expiry and store name text, and a WebView, plus the bindable Coupon
 * item. A subclass implements setItem and the binding logic; this class stores the views and
 * provides static factories. The factories inflate R.layout.list_item_coupon, or bind a view that
 * is already inflated, using the default DataBindingComponent when none is given.
 */
package jp.co.welroro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.co.welroro.R;
import jp.co.welroro.data.model.entity.Coupon;

public abstract class ListItemCouponBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton btnCouponDetails;

  @NonNull
  public final ConstraintLayout coinContainer;

  @NonNull
  public final CardView couponContainer;

  @NonNull
  public final AppCompatImageView couponImage;

  @NonNull
  public final AppCompatImageView ivCoin;

  @NonNull
  public final AppCompatTextView tvCoin;

  @NonNull
  public final AppCompatTextView tvCoinCount;

  @NonNull
  public final AppCompatTextView tvExpire;

  @NonNull
  public final AppCompatTextView tvStoreName;

  /**
   * tvTitle holds a WebView, not a text view; nothing in this class loads content into it.
   */
  @NonNull
  public final WebView tvTitle;

  /**
   * Holds the item last passed to setItem, which may be null; getItem returns it unchanged.
   */
  @Bindable
  protected Coupon mItem;

  /**
   * The parameters follow alphabetical order, so ListItemCouponBindingImpl casts its array slots
   * to match this order rather than slot order.
   */
  protected ListItemCouponBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton btnCouponDetails, ConstraintLayout coinContainer, CardView couponContainer,
      AppCompatImageView couponImage, AppCompatImageView ivCoin, AppCompatTextView tvCoin,
      AppCompatTextView tvCoinCount, AppCompatTextView tvExpire, AppCompatTextView tvStoreName,
      WebView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCouponDetails = btnCouponDetails;
    this.coinContainer = coinContainer;
    this.couponContainer = couponContainer;
    this.couponImage = couponImage;
    this.ivCoin = ivCoin;
    this.tvCoin = tvCoin;
    this.tvCoinCount = tvCoinCount;
    // tvExpire is the view that ListItemCouponBindingImpl hands to the validity-date adapter.
    this.tvExpire = tvExpire;
    this.tvStoreName = tvStoreName;
    this.tvTitle = tvTitle;
  }

  /**
   * ListItemCouponBindingImpl stores the item, marks bit 0x1 dirty and requests a rebind.
   */
  public abstract void setItem(@Nullable Coupon Item);

  @Nullable
  public Coupon getItem() {
    return mItem;
  }

  @NonNull
  public static ListItemCouponBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component, keeping the caller's parent and attach choice.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.list_item_coupon, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static ListItemCouponBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ListItemCouponBinding>inflateInternal(inflater, R.layout.list_item_coupon, root, attachToRoot, component);
  }

  @NonNull
  public static ListItemCouponBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent and attachToRoot false, so the caller must add the root view to
    // a hierarchy itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.list_item_coupon, null, false, component)
   */
  @NonNull
  @Deprecated
  public static ListItemCouponBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ListItemCouponBinding>inflateInternal(inflater, R.layout.list_item_coupon, null, false, component);
  }

  public static ListItemCouponBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static ListItemCouponBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id selects which binding the base bind creates for the view; the result is cast
    // to this type.
    return (ListItemCouponBinding)bind(component, view, R.layout.list_item_coupon);
  }
}
