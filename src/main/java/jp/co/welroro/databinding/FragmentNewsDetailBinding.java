/*
 * Declares the twelve views of the news detail layout and the bound Notice; a subclass decides how
 * setItem writes the notice into them. The static inflate overloads go through
 * ViewDataBinding.inflateInternal with R.layout.fragment_news_detail, and bind wraps an existing
 * view. Overloads without a component use DataBindingUtil.getDefaultComponent.
 */
package jp.co.welroro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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

import jp.co.welroro.R;
import jp.co.welroro.data.model.entity.Notice;

public abstract class FragmentNewsDetailBinding extends ViewDataBinding {
    /**
     * Every view field is final and assigned once in the constructor, so references to it stay
     * valid for the binding's lifetime.
     */
    @NonNull
    public final AppCompatButton btnGoUp;
    @NonNull
    public final AppCompatButton btnNewsDetails;
    @NonNull
    public final AppCompatImageView ivNewsImage;
    @NonNull
    public final AppCompatImageView ivUp;
    @NonNull
    public final NestedScrollView mainScroll;
    @NonNull
    public final RelativeLayout titleContainer;
    @NonNull
    public final AppCompatTextView tvEntryDate;
    @NonNull
    public final AppCompatTextView tvStoreName;
    @NonNull
    public final AppCompatTextView tvTitle;
    @NonNull
    public final ConstraintLayout upContainer;
    @NonNull
    public final LinearLayout upContainerLayout;
    @NonNull
    public final WebView wvBody;
    /**
     * Written by the subclass's setItem; getItem returns the last value set, which may be null.
     */
    @Bindable
    protected Notice mItem;

    /**
     * The parameter order is fixed, and a subclass must pass its views in exactly this sequence,
     * so adding a view changes this signature and every call to it.
     */
    protected FragmentNewsDetailBinding(Object _bindingComponent, View _root, int _localFieldCount
            , AppCompatButton btnGoUp
            , AppCompatButton btnNewsDetails
            , AppCompatImageView ivNewsImage
            , AppCompatImageView ivUp
            , NestedScrollView mainScroll
            , RelativeLayout titleContainer
            , AppCompatTextView tvEntryDate
            , AppCompatTextView tvStoreName
            , AppCompatTextView tvTitle
            , ConstraintLayout upContainer
            , LinearLayout upContainerLayout
            , WebView wvBody
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnGoUp = btnGoUp;
        this.btnNewsDetails = btnNewsDetails;
        this.ivNewsImage = ivNewsImage;
        this.ivUp = ivUp;
        this.mainScroll = mainScroll;
        this.titleContainer = titleContainer;
        this.tvEntryDate = tvEntryDate;
        this.tvStoreName = tvStoreName;
        this.tvTitle = tvTitle;
        this.upContainer = upContainer;
        this.upContainerLayout = upContainerLayout;
        this.wvBody = wvBody;
    }

    public abstract void setItem(@Nullable Notice Item);

    @Nullable
    public Notice getItem() {
        return mItem;
    }

    @NonNull
    public static FragmentNewsDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component; attachToRoot decides whether the new root is added
        // to root.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FragmentNewsDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return ViewDataBinding.<FragmentNewsDetailBinding>inflateInternal(inflater, R.layout.fragment_news_detail, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentNewsDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FragmentNewsDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Inflates with no parent and attachToRoot false, so the root view is returned unattached.
        return ViewDataBinding.<FragmentNewsDetailBinding>inflateInternal(inflater, R.layout.fragment_news_detail, null, false, bindingComponent);
    }

    public static FragmentNewsDetailBinding bind(@NonNull View view) {
        // Wraps a view already inflated from fragment_news_detail instead of inflating a new one.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentNewsDetailBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Casts the result of the base bind, so it relies on the view coming from
        // fragment_news_detail.
        return (FragmentNewsDetailBinding)bind(bindingComponent, view, R.layout.fragment_news_detail);
    }
}
