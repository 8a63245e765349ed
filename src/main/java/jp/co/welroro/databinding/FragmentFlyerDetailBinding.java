/*
 * Declares the views and the bound Flyer for the flyer detail layout; setItem is left to a
 * subclass that turns mItem into view content. Every static factory ends in
 * ViewDataBinding.inflateInternal or bind with R.layout.fragment_flyer_detail. The overloads
 * without a component fall back to DataBindingUtil.getDefaultComponent.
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
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.co.welroro.R;
import jp.co.welroro.data.model.entity.Flyer;

import uk.co.senab.photoview.PhotoView;

public abstract class FragmentFlyerDetailBinding extends ViewDataBinding {
    @NonNull
    public final PhotoView photoView;
    @NonNull
    public final AppCompatButton switchButton;
    @NonNull
    public final RelativeLayout titleContainer;
    @NonNull
    public final AppCompatTextView tvTitle;
    /**
     * Written only through the subclass's setItem, and read back by getItem and during each
     * rebind; null until an item is set.
     */
    @Bindable
    protected Flyer mItem;

    /**
     * The views arrive already located in the inflated layout, and _localFieldCount tells the base
     * class how many observable fields to track.
     */
    protected FragmentFlyerDetailBinding(Object _bindingComponent, View _root, int _localFieldCount
            , PhotoView photoView
            , AppCompatButton switchButton
            , RelativeLayout titleContainer
            , AppCompatTextView tvTitle
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.photoView = photoView;
        this.switchButton = switchButton;
        this.titleContainer = titleContainer;
        this.tvTitle = tvTitle;
    }

    public abstract void setItem(@Nullable Flyer Item);

    @Nullable
    public Flyer getItem() {
        return mItem;
    }

    @NonNull
    public static FragmentFlyerDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component; attachToRoot decides whether the new root is added
        // to root.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FragmentFlyerDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return ViewDataBinding.<FragmentFlyerDetailBinding>inflateInternal(inflater, R.layout.fragment_flyer_detail, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentFlyerDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FragmentFlyerDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Inflates with no parent and attachToRoot false, so the returned root is not added to any
        // view group.
        return ViewDataBinding.<FragmentFlyerDetailBinding>inflateInternal(inflater, R.layout.fragment_flyer_detail, null, false, bindingComponent);
    }

    public static FragmentFlyerDetailBinding bind(@NonNull View view) {
        // Wraps a view already inflated from fragment_flyer_detail instead of inflating a new one.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentFlyerDetailBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Casts the result of the base bind, so it relies on the view coming from
        // fragment_flyer_detail.
        return (FragmentFlyerDetailBinding)bind(bindingComponent, view, R.layout.fragment_flyer_detail);
    }
}
