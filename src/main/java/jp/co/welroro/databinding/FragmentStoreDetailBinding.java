/*
 * Declares the store detail screen binding: public final references to the layout's buttons,
 * containers, scroll view, map and text views, plus the bindable StoreInfo item. A subclass
 * supplies setItem and the binding logic; this class only stores the views handed to its
 * constructor and offers static factories. The inflate overloads inflate
 * R.layout.fragment_store_detail, and bind wraps a view that is already inflated. Each falls back
 * to the default DataBindingComponent when no component is given.
 */
package jp.co.welroro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.gms.maps.MapView;

import jp.co.welroro.R;
import jp.co.welroro.data.model.entity.StoreInfo;

public abstract class FragmentStoreDetailBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton btnDeleteMyStore;

  @NonNull
  public final AppCompatButton btnFlyerDetails;

  @NonNull
  public final AppCompatButton btnGoUp;

  @NonNull
  public final AppCompatButton btnRegisterMyStore;

  @NonNull
  public final ConstraintLayout deleteContainer;

  @NonNull
  public final AppCompatImageView ivUp;

  @NonNull
  public final NestedScrollView mainScroll;

  @NonNull
  public final MapView mapView;

  @NonNull
  public final AppCompatTextView myStoreButton;

  @NonNull
  public final ConstraintLayout registerContainer;

  @NonNull
  public final AppCompatTextView tvAddress;

  @NonNull
  public final AppCompatTextView tvOpeningHr;

  @NonNull
  public final AppCompatTextView tvPhoneNo;

  @NonNull
  public final AppCompatTextView tvStoreName;

  @NonNull
  public final ConstraintLayout upContainer;

  /**
   * Holds the item last given to setItem, which may be null; getItem returns it as stored.
   */
  @Bindable
  protected StoreInfo mItem;

  /**
   * The view arguments arrive in alphabetical order, not in the order of the bindings array slots
   * they come from, so a subclass must cast each slot to the parameter in the matching position.
   */
  protected FragmentStoreDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton btnDeleteMyStore, AppCompatButton btnFlyerDetails, AppCompatButton btnGoUp,
      AppCompatButton btnRegisterMyStore, ConstraintLayout deleteContainer,
      AppCompatImageView ivUp, NestedScrollView mainScroll, MapView mapView,
      AppCompatTextView myStoreButton, ConstraintLayout registerContainer, AppCompatTextView tvAddress,
      AppCompatTextView tvOpeningHr, AppCompatTextView tvPhoneNo, AppCompatTextView tvStoreName,
      ConstraintLayout upContainer) {
    // _localFieldCount is the number of observable fields the subclass watches;
    // FragmentStoreDetailBindingImpl passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnDeleteMyStore = btnDeleteMyStore;
    this.btnFlyerDetails = btnFlyerDetails;
    this.btnGoUp = btnGoUp;
    this.btnRegisterMyStore = btnRegisterMyStore;
    this.deleteContainer = deleteContainer;
    this.ivUp = ivUp;
    this.mainScroll = mainScroll;
    this.mapView = mapView;
    this.myStoreButton = myStoreButton;
    this.registerContainer = registerContainer;
    this.tvAddress = tvAddress;
    this.tvOpeningHr = tvOpeningHr;
    this.tvPhoneNo = tvPhoneNo;
    this.tvStoreName = tvStoreName;
    this.upContainer = upContainer;
  }

  /**
   * FragmentStoreDetailBindingImpl stores the item in mItem, marks it dirty and requests a rebind,
   * so the views pick it up on the next binding pass.
   */
  public abstract void setItem(@Nullable StoreInfo Item);

  @Nullable
  public StoreInfo getItem() {
    return mItem;
  }

  @NonNull
  public static FragmentStoreDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument overload with the default component, keeping the caller's
    // choice of parent and whether to attach to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.fragment_store_detail, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static FragmentStoreDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentStoreDetailBinding>inflateInternal(inflater, R.layout.fragment_store_detail, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentStoreDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, through the two-argument overload that takes
    // a component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.fragment_store_detail, null, false, component)
   */
  @NonNull
  @Deprecated
  public static FragmentStoreDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentStoreDetailBinding>inflateInternal(inflater, R.layout.fragment_store_detail, null, false, component);
  }

  public static FragmentStoreDetailBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static FragmentStoreDetailBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the base bind which binding to create for the view; the result is then
    // cast to this type.
    return (FragmentStoreDetailBinding)bind(component, view, R.layout.fragment_store_detail);
  }
}
