/*
 * Gives typed access to the views of the activity_main layout through one field per view with an
 * id, each filled once in the constructor. Static inflate and bind methods create the binding or
 * attach it to existing views. Every entry point ends in a ViewDataBinding call with
 * R.layout.activity_main, which picks the concrete binding class for that layout. The overloads
 * without a component argument use DataBindingUtil's default component.
 */
package jp.co.welroro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import jp.co.welroro.R;

public abstract class ActivityMainBinding extends ViewDataBinding {
  /**
   * Each view field is final and set once in the constructor, so the views stay fixed for the life
   * of the binding.
   */
  @NonNull
  public final RelativeLayout activityMain;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final View lineCampaingn;

  @NonNull
  public final View lineCard;

  @NonNull
  public final ConstraintLayout lineContainer;

  @NonNull
  public final View lineCoupon;

  @NonNull
  public final View lineFlyer;

  @NonNull
  public final View lineLottery;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final RecyclerView rvNavigation;

  @NonNull
  public final Toolbar toolBar;

  @NonNull
  public final View topHeader;

  @NonNull
  public final AppCompatTextView tvVersionInfo;

  /**
   * The arguments after _localFieldCount are the layout's views, in the same order as the fields.
   * _localFieldCount is passed to ViewDataBinding unchanged.
   */
  protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout activityMain, BottomNavigationView bottomNavigation, FrameLayout container,
      DrawerLayout drawerLayout, View lineCampaingn, View lineCard, ConstraintLayout lineContainer,
      View lineCoupon, View lineFlyer, View lineLottery, NavigationView navigationView,
      RecyclerView rvNavigation, Toolbar toolBar, View topHeader, AppCompatTextView tvVersionInfo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.activityMain = activityMain;
    this.bottomNavigation = bottomNavigation;
    this.container = container;
    this.drawerLayout = drawerLayout;
    this.lineCampaingn = lineCampaingn;
    this.lineCard = lineCard;
    this.lineContainer = lineContainer;
    this.lineCoupon = lineCoupon;
    this.lineFlyer = lineFlyer;
    this.lineLottery = lineLottery;
    this.navigationView = navigationView;
    this.rvNavigation = rvNavigation;
    this.toolBar = toolBar;
    this.topHeader = topHeader;
    this.tvVersionInfo = tvVersionInfo;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as the four-argument form with the default component. With attachToRoot true, the new
    // views are added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityMainBinding>inflateInternal(inflater, R.layout.activity_main, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the views are inflated detached and the root element's layout
    // attributes have no parent to apply to.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Uses the same null root and false attach as the one-argument form.
    return ViewDataBinding.<ActivityMainBinding>inflateInternal(inflater, R.layout.activity_main, null, false, component);
  }

  /**
   * The view must be the root of an activity_main layout that is already inflated.
   */
  public static ActivityMainBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  public static ActivityMainBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id selects the binding class, and the result is cast to this type.
    return (ActivityMainBinding)bind(component, view, R.layout.activity_main);
  }
}
