/*
 * Shows coupons in tabs, one per category. onResume reuses the cached categoryList when it has
 * entries; otherwise getCategories subscribes to the repository's category observable. The result
 * goes through setCategoryList, which keeps only categories with registered coupons, appends an
 * "all" tab and hands the list to CouponPagerAdapter, which builds a CouponListFragment for each
 * page. onPause disposes the subscription, so an unfinished request is dropped, and the next
 * resume asks again while no list is cached.
 */
package jp.co.welroro.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeoutException;

import jp.co.welroro.R;
import jp.co.welroro.common.Constants;
import jp.co.welroro.activity.MainActivity;
import jp.co.welroro.data.dao.UserDao;
import jp.co.welroro.data.dto.ApiDto;
import jp.co.welroro.data.dto.CategoryDto;
import jp.co.welroro.data.model.entity.Category;
import jp.co.welroro.data.model.entity.User;
import jp.co.welroro.data.repository.AppRepository;
import jp.co.welroro.util.AppUtil;
import jp.co.welroro.view.TabLayoutHelper;

public class CouponHomeFragment extends BaseFragment {

  private View view;
  private CouponPagerAdapter mPagerAdapter;
  private Disposable subscription;
  private List<Category> categoryList;

  public static CouponHomeFragment newInstance() {
    return new CouponHomeFragment();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    MainActivity activity = (MainActivity) getActivity();
    activity.setStartDate(new Date());
    activity.setSupportActionBar(getResources().getString(R.string.title_fragment_coupon));

    view = inflater.inflate(R.layout.fragment_coupon_home, container, false);

    ViewPager mViewPager = view.findViewById(R.id.viewPager);
    TabLayout mTabLayout = view.findViewById(R.id.tabLayout);

    mPagerAdapter = new CouponPagerAdapter(getChildFragmentManager());
    mViewPager.setAdapter(mPagerAdapter);
    mTabLayout.setupWithViewPager(mViewPager);
    new TabLayoutHelper(mTabLayout, mViewPager).setAutoAdjustTabModeEnabled(true);

    // After the fixed delay the character image fades out; the Handler posts to the looper of the
    // thread that creates it, here the one running onCreateView.
    final Handler handler = new Handler();
    handler.postDelayed(() -> {
      ImageView mCharacterImage = view.findViewById(R.id.iv_character);
      AppUtil.fadeOutCharacter(mCharacterImage);
    }, Constants.DURATION_CHARACTER_HIDE);

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();

    // The null check covers the first resume. A list that setCategoryList built always holds at
    // least the "all" tab.
    if (categoryList != null && categoryList.size() != 0) {
        mPagerAdapter.setCategoryList(categoryList);
        mPagerAdapter.notifyDataSetChanged();
    } else {
        getCategories();
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    // After dispose the observer gets no more events, so onComplete and onError can't dismiss the
    // progress; it is dismissed here.
    if (subscription != null) {
      subscription.dispose();
      subscription = null;
    }

    dismissProgress();
  }

  public void getCategories() {
    AppUtil.showInternetStatus();

    showProgress();

    Observer<CategoryDto> categoryDtoObserver = new Observer<CategoryDto>() {
      @Override
      public void onSubscribe(Disposable d) {
        subscription = d;
      }

      @Override
      public void onNext(CategoryDto dto) {
        MainActivity activity = ((MainActivity) getActivity());

        // Progress is dismissed only in onComplete or onError, not after each onNext.
        switch (ApiDto.Status.toStatus(dto.getStatus())) {
          case REQUEST_ERR:
            showToast(getString(R.string.error_message) + dto.getMessage());
            AppUtil.showInternetStatus();
            break;
          case AUTH_ERR:
            showToast(getString(R.string.msgi02000002_e));
            activity.logOut();
            break;
          case SUCCESS:
          default:
            // A null result leaves the tabs unchanged.
            if (dto.getResult() != null) {
              CouponHomeFragment.this.setCategoryList(dto.getResult().getCategoryList());
            }
            break;
        }
      }

      @Override
      public void onError(Throwable e) {
        dismissProgress();
        if (getActivity() == null) {
          return;
        }

        if (e instanceof ConnectException) {
          showToast(getString(R.string.msgi00000008_w));
        } else if (e instanceof TimeoutException || e instanceof SocketTimeoutException) {
          showToast(getString(R.string.timeout_error_message));
        } else {
          showToast(getString(R.string.error_message));
          AppUtil.showInternetStatus();
        }
      }

      @Override
      public void onComplete() {
        dismissProgress();
      }
    };

    User user = UserDao.getInstance().load(getContext());
    new AppRepository().categoryDtoObservable(user).subscribe(categoryDtoObserver);
  }

  private void setCategoryList(List<Category> list) {

    // An empty list returns before categoryList is replaced, so no tabs appear, not even "all",
    // and on a first load the list stays null and the next resume fetches again.
    if (list.size() == 0) return;

    categoryList = new ArrayList<>();

    Category all = new Category();
    all.setTitle(getString(R.string.title_tab_all));
    // The null id marks the tab that covers every category. It is added last, so it is the final
    // tab; for example, categories A with 3 coupons, B with 0 and C with null give the tabs A and
    // "all".
    all.setId(null);

    for (int index = 0; index < list.size(); index++) {
        if (list.get(index).getTotal_registered_coupons() != null && list.get(index).getTotal_registered_coupons() > 0) {
            categoryList.add(list.get(index));
        }
    }

    categoryList.add(all);
    mPagerAdapter.setCategoryList(categoryList);
    mPagerAdapter.notifyDataSetChanged();
  }

  /**
   * Pager adapter over the category list; FragmentPagerAdapter calls getItem only for positions
   * whose page fragment it has not created yet.
   */
  public class CouponPagerAdapter extends FragmentPagerAdapter {

    private List<Category> categoryList;

    CouponPagerAdapter(FragmentManager fm) {
      super(fm);
      this.categoryList = new ArrayList<>();
    }

    /**
     * The reference is replaced without copying, and the pager updates only when the caller then
     * calls notifyDataSetChanged, as both callers do.
     */
    void setCategoryList(List<Category> categoryList) {
      this.categoryList = categoryList;
    }

    @Override
    public Fragment getItem(int pos) {
      return CouponListFragment.newInstance(categoryList.get(pos));
    }

    @Override
    public int getCount() {
      return categoryList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return categoryList.get(position).getTitle();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
    }
  }
}
