/*
 * Gives typed access to the views of the fragment_coupon_detail layout and to two bindable
 * variables: a Coupon item and a CouponInfo coupon. The views are fixed by the constructor. The
 * variables are set later through abstract setters left to a subclass, and the getters return
 * whatever is held in mItem and mCoupon. Static inflate and bind methods create the binding or
 * attach it to views of this layout, with the same overload pattern and default component as the
 * other layout bindings.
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
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.co.welroro.R;
import jp.co.welroro.data.model.entity.Coupon;
import jp.co.welroro.data.model.entity.CouponInfo;

public abstract class FragmentCouponDetailBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton btnCouponReserve;

  @NonNull
  public final View couponReservePlaceHolder;

  @NonNull
  public final AppCompatImageView ivCouponImage;

  /**
   * This is a WebView, not a text view, so the content is shown as web content rather than set as
   * plain text.
   */
  @NonNull
  public final WebView tvContent;

  @NonNull
  public final AppCompatTextView tvExpire;

  @NonNull
  public final AppCompatTextView tvGetCoins;

  @NonNull
  public final AppCompatTextView tvStoreName;

  /**
   * The title is also a WebView, like tvContent.
   */
  @NonNull
  public final WebView tvTitle;

  @NonNull
  public final AppCompatTextView tvTitleTerms;

  @NonNull
  public final AppCompatTextView tvTitleUsageCount;

  @NonNull
  public final AppCompatTextView tvTitleUsagePeriod;

  @NonNull
  public final AppCompatTextView tvUsageCount;

  @NonNull
  public final AppCompatTextView tvUsagePeriod;

  @NonNull
  public final AppCompatTextView tvUseTerms;

  /**
   * Stays null until a value is set, and getItem returns it as held.
   */
  @Bindable
  protected Coupon mItem;

  /**
   * Held separately from mItem; either variable may stay null.
   */
  @Bindable
  protected CouponInfo mCoupon;

  /**
   * The views arrive in the same order as the fields, and _localFieldCount is passed to
   * ViewDataBinding unchanged.
   */
  protected FragmentCouponDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton btnCouponReserve, View couponReservePlaceHolder,
      AppCompatImageView ivCouponImage, WebView tvContent, AppCompatTextView tvExpire,
      AppCompatTextView tvGetCoins, AppCompatTextView tvStoreName, WebView tvTitle,
      AppCompatTextView tvTitleTerms, AppCompatTextView tvTitleUsageCount,
      AppCompatTextView tvTitleUsagePeriod, AppCompatTextView tvUsageCount,
      AppCompatTextView tvUsagePeriod, AppCompatTextView tvUseTerms) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCouponReserve = btnCouponReserve;
    this.couponReservePlaceHolder = couponReservePlaceHolder;
    this.ivCouponImage = ivCouponImage;
    this.tvContent = tvContent;
    this.tvExpire = tvExpire;
    this.tvGetCoins = tvGetCoins;
    this.tvStoreName = tvStoreName;
    this.tvTitle = tvTitle;
    this.tvTitleTerms = tvTitleTerms;
    this.tvTitleUsageCount = tvTitleUsageCount;
    this.tvTitleUsagePeriod = tvTitleUsagePeriod;
    this.tvUsageCount = tvUsageCount;
    this.tvUsagePeriod = tvUsagePeriod;
    this.tvUseTerms = tvUseTerms;
  }

  /**
   * Accepts null, as the annotation allows.
   */
  public abstract void setItem(@Nullable Coupon item);

  @Nullable
  public Coupon getItem() {
    return mItem;
  }

  public abstract void setCoupon(@Nullable CouponInfo coupon);

  @Nullable
  public CouponInfo getCoupon() {
    return mCoupon;
  }

  @NonNull
  public static FragmentCouponDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component. With attachToRoot false, the views are inflated using root's
    // layout parameters but are not added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static FragmentCouponDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentCouponDetailBinding>inflateInternal(inflater, R.layout.fragment_coupon_detail, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentCouponDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, through the form that takes an Object component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static FragmentCouponDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentCouponDetailBinding>inflateInternal(inflater, R.layout.fragment_coupon_detail, null, false, component);
  }

  /**
   * The view must come from a fragment_coupon_detail layout.
   */
  public static FragmentCouponDetailBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  public static FragmentCouponDetailBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id selects the binding class, so the object returned is the concrete subclass,
    // cast to this type.
    return (FragmentCouponDetailBinding)bind(component, view, R.layout.fragment_coupon_detail);
  }
}
