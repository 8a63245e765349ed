package jp.co.welroro;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.welroro.databinding.ActivityMainBindingImpl;
import jp.co.welroro.databinding.FragmentCouponDetailBindingImpl;
import jp.co.welroro.databinding.FragmentFlyerDetailBindingImpl;
import jp.co.welroro.databinding.FragmentNewsDetailBindingImpl;
import jp.co.welroro.databinding.FragmentNewsImageBindingImpl;
import jp.co.welroro.databinding.FragmentStoreDetailBindingImpl;
import jp.co.welroro.databinding.ListItemCouponBindingImpl;
import jp.co.welroro.databinding.ListItemFlyerBindingImpl;
import jp.co.welroro.databinding.ListItemHistoryBindingImpl;
import jp.co.welroro.databinding.ListItemMyStoreBindingImpl;
import jp.co.welroro.databinding.ListItemNewsBindingImpl;
import jp.co.welroro.databinding.ListItemStoreBindingImpl;

/**
 * Maps the app's data-binding layouts to their binding classes. Each layout's root carries the
 * tag "layout/&lt;name&gt;_0".
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    private static final SparseIntArray LAYOUT_IDS = new SparseIntArray();
    private static final HashMap<String, Integer> TAGS = new HashMap<>();
    private static final SparseArray<String> BR_NAMES = new SparseArray<>();

    static {
        add(R.layout.activity_main, "activity_main");
        add(R.layout.fragment_coupon_detail, "fragment_coupon_detail");
        add(R.layout.fragment_flyer_detail, "fragment_flyer_detail");
        add(R.layout.fragment_news_detail, "fragment_news_detail");
        add(R.layout.fragment_news_image, "fragment_news_image");
        add(R.layout.fragment_store_detail, "fragment_store_detail");
        add(R.layout.list_item_coupon, "list_item_coupon");
        add(R.layout.list_item_flyer, "list_item_flyer");
        add(R.layout.list_item_history, "list_item_history");
        add(R.layout.list_item_my_store, "list_item_my_store");
        add(R.layout.list_item_news, "list_item_news");
        add(R.layout.list_item_store, "list_item_store");
        BR_NAMES.put(BR._all, "_all");
        BR_NAMES.put(BR.coupon, "coupon");
        BR_NAMES.put(BR.item, "item");
    }

    private static void add(int layoutId, String name) {
        LAYOUT_IDS.put(layoutId, 1);
        TAGS.put("layout/" + name + "_0", layoutId);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (LAYOUT_IDS.get(layoutId) == 0) {
            return null;
        }
        Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        Integer tagged = TAGS.get(tag);
        if (tagged == null || tagged != layoutId) {
            throw new IllegalArgumentException("The tag for "
                    + view.getResources().getResourceEntryName(layoutId) + " is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.activity_main) {
            return new ActivityMainBindingImpl(component, view);
        } else if (layoutId == R.layout.fragment_coupon_detail) {
            return new FragmentCouponDetailBindingImpl(component, view);
        } else if (layoutId == R.layout.fragment_flyer_detail) {
            return new FragmentFlyerDetailBindingImpl(component, view);
        } else if (layoutId == R.layout.fragment_news_detail) {
            return new FragmentNewsDetailBindingImpl(component, view);
        } else if (layoutId == R.layout.fragment_news_image) {
            return new FragmentNewsImageBindingImpl(component, view);
        } else if (layoutId == R.layout.fragment_store_detail) {
            return new FragmentStoreDetailBindingImpl(component, view);
        } else if (layoutId == R.layout.list_item_coupon) {
            return new ListItemCouponBindingImpl(component, view);
        } else if (layoutId == R.layout.list_item_flyer) {
            return new ListItemFlyerBindingImpl(component, view);
        } else if (layoutId == R.layout.list_item_history) {
            return new ListItemHistoryBindingImpl(component, view);
        } else if (layoutId == R.layout.list_item_my_store) {
            return new ListItemMyStoreBindingImpl(component, view);
        } else if (layoutId == R.layout.list_item_news) {
            return new ListItemNewsBindingImpl(component, view);
        } else {
            return new ListItemStoreBindingImpl(component, view);
        }
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No layout of the app has a merge root.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        Integer layoutId = tag == null ? null : TAGS.get(tag);
        return layoutId == null ? 0 : layoutId;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return BR_NAMES.get(localId);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        List<DataBinderMapper> result = new ArrayList<>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }
}
