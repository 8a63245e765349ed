/*
 * Declares the photo view and switch button of the news image layout, together with the bound
 * Notice; a subclass supplies setItem. The inflate overloads build the layout from
 * R.layout.fragment_news_image through ViewDataBinding.inflateInternal, and bind wraps an existing
 * view. Each overload falls back to the default binding component when none is given.
 */
package jp.co.welroro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.co.welroro.R;
import jp.co.welroro.data.model.entity.Notice;

import uk.co.senab.photoview.PhotoView;

public abstract class FragmentNewsImageBinding extends ViewDataBinding {
    @NonNull
    public final PhotoView photoView;
    @NonNull
    public final AppCompatButton switchButton;
    /**
     * Holds the last notice passed to setItem; null until one is set.
     */
    @Bindable
    protected Notice mItem;

    /**
     * Receives the two views already located in the inflated layout.
     */
    protected FragmentNewsImageBinding(Object _bindingComponent, View _root, int _localFieldCount
            , PhotoView photoView
            , AppCompatButton switchButton
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.photoView = photoView;
        this.switchButton = switchButton;
    }

    public abstract void setItem(@Nullable Notice Item);

    @Nullable
    public Notice getItem() {
        return mItem;
    }

    @NonNull
    public static FragmentNewsImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component; attachToRoot decides whether the new root is added
        // to root.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FragmentNewsImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return ViewDataBinding.<FragmentNewsImageBinding>inflateInternal(inflater, R.layout.fragment_news_image, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentNewsImageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FragmentNewsImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Returns an unattached root, because there is no parent and attachToRoot is false.
        return ViewDataBinding.<FragmentNewsImageBinding>inflateInternal(inflater, R.layout.fragment_news_image, null, false, bindingComponent);
    }

    public static FragmentNewsImageBinding bind(@NonNull View view) {
        // Binds an existing view inflated from fragment_news_image instead of inflating a new one.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentNewsImageBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Casts the result of the base bind, so it relies on the view coming from
        // fragment_news_image.
        return (FragmentNewsImageBinding)bind(bindingComponent, view, R.layout.fragment_news_image);
    }
}
