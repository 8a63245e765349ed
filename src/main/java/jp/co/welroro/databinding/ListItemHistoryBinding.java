/*
 * Declares the contract for a coin-history list row built from the list_item_history layout. It
 * holds final references to seven views and a bindable CoinHistory that subclasses must apply
 * through setItem. Static factories either inflate the layout or attach to a view that is already
 * inflated. Every overload without a component argument fills in DataBindingUtil's default
 * component and forwards to the overload that takes one.
 */
package jp.co.welroro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import jp.co.welroro.R;
import jp.co.welroro.data.model.entity.CoinHistory;

public abstract class ListItemHistoryBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout btnContainer;

  @NonNull
  public final LinearLayout llHistoryListItem;

  @NonNull
  public final View seperator;

  @NonNull
  public final AppCompatTextView tvCoinDp;

  @NonNull
  public final AppCompatTextView tvCouponDp;

  @NonNull
  public final AppCompatTextView tvDate;

  @NonNull
  public final AppCompatTextView tvLotteryDp;

  /**
   * Written only by the subclass's setItem; getItem returns it unchanged and can return null
   * before any item is set.
   */
  @Bindable
  protected CoinHistory mItem;

  /**
   * The view references are fixed at construction, so they can never point at a different row.
   * _localFieldCount is handed straight to ViewDataBinding.
   */
  protected ListItemHistoryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout btnContainer, LinearLayout llHistoryListItem, View seperator,
      AppCompatTextView tvCoinDp, AppCompatTextView tvCouponDp, AppCompatTextView tvDate,
      AppCompatTextView tvLotteryDp) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnContainer = btnContainer;
    this.llHistoryListItem = llHistoryListItem;
    this.seperator = seperator;
    this.tvCoinDp = tvCoinDp;
    this.tvCouponDp = tvCouponDp;
    this.tvDate = tvDate;
    this.tvLotteryDp = tvLotteryDp;
  }

  public abstract void setItem(@Nullable CoinHistory Item);

  @Nullable
  public CoinHistory getItem() {
    return mItem;
  }

  @NonNull
  public static ListItemHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, a non-null root is used only to supply layout parameters and the
    // row is not added to it.
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListItemHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout through the given component and returns the binding
    // typed as ListItemHistoryBinding.
    return androidx.databinding.ViewDataBinding.<ListItemHistoryBinding>inflateInternal(inflater, R.layout.list_item_history, root, attachToRoot, component);
  }

  @NonNull
  public static ListItemHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the layout parameters of the row's root element get no parent to
    // resolve against.
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListItemHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return androidx.databinding.ViewDataBinding.<ListItemHistoryBinding>inflateInternal(inflater, R.layout.list_item_history, null, false, component);
  }

  @NonNull
  public static ListItemHistoryBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListItemHistoryBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view that is already inflated, matched against list_item_history, and casts the
    // result to this type.
    return (ListItemHistoryBinding) androidx.databinding.ViewDataBinding.bind(component, view, R.layout.list_item_history);
  }
}
