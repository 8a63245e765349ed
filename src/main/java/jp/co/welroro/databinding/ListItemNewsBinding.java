/*
 * Declares the contract for a notice list row built from the list_item_news layout. It holds final
 * references to six views and a bindable Notice that subclasses apply through setItem. Static
 * factories inflate the layout or bind an existing view. The overloads without a component
 * argument fill in DataBindingUtil's default component and forward to the deprecated overloads
 * that accept one.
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
import androidx.databinding.ViewDataBinding;

import jp.co.welroro.R;
import jp.co.welroro.data.model.entity.Notice;

public abstract class ListItemNewsBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout imageContainer;

  @NonNull
  public final AppCompatImageView ivNewsImage;

  @NonNull
  public final CardView newsContainer;

  @NonNull
  public final AppCompatTextView tvExpire;

  @NonNull
  public final AppCompatTextView tvStoreName;

  @NonNull
  public final AppCompatTextView tvTitle;

  /**
   * Assigned only by the subclass's setItem; getItem returns null until then.
   */
  @Bindable
  protected Notice mItem;

  /**
   * The six view references are captured once and never change for this row. _localFieldCount goes
   * straight to ViewDataBinding.
   */
  protected ListItemNewsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout imageContainer, AppCompatImageView ivNewsImage, CardView newsContainer,
      AppCompatTextView tvExpire, AppCompatTextView tvStoreName, AppCompatTextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageContainer = imageContainer;
    this.ivNewsImage = ivNewsImage;
    this.newsContainer = newsContainer;
    this.tvExpire = tvExpire;
    this.tvStoreName = tvStoreName;
    this.tvTitle = tvTitle;
  }

  public abstract void setItem(@Nullable Notice Item);

  @Nullable
  public Notice getItem() {
    return mItem;
  }

  @NonNull
  public static ListItemNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // A non-null root with attachToRoot false supplies layout parameters without attaching the
    // row.
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListItemNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates list_item_news through inflateInternal and returns it already typed.
    return androidx.databinding.ViewDataBinding.<ListItemNewsBinding>inflateInternal(inflater, R.layout.list_item_news, root, attachToRoot, component);
  }

  @NonNull
  public static ListItemNewsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the row comes back detached and its root layout parameters have no parent to
    // resolve against.
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListItemNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return androidx.databinding.ViewDataBinding.<ListItemNewsBinding>inflateInternal(inflater, R.layout.list_item_news, null, false, component);
  }

  @NonNull
  public static ListItemNewsBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListItemNewsBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view already inflated from list_item_news and casts the result to this type.
    return (ListItemNewsBinding) androidx.databinding.ViewDataBinding.bind(component, view, R.layout.list_item_news);
  }
}
