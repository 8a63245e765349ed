/*
 * Shows one notice: the notice passed in the arguments is bound at once, then the notice info API
 * fetches its full record, which replaces it and has its HTML contents rendered in a WebView. A
 * scroll listener on the main scroll view reveals the go-to-top button once the content can
 * scroll, and onDestroyView removes that listener from the window's observer.
 */
package jp.co.welroro.fragment;

import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import jp.co.welroro.R;
import jp.co.welroro.activity.MainActivity;
import jp.co.welroro.client.Api;
import jp.co.welroro.client.ApiClient;
import jp.co.welroro.common.FirebaseLogConstants;
import jp.co.welroro.data.dao.UserDao;
import jp.co.welroro.data.dto.ApiDto;
import jp.co.welroro.data.dto.NoticeInfoDto;
import jp.co.welroro.data.model.entity.Notice;
import jp.co.welroro.data.model.entity.NoticeBody;
import jp.co.welroro.data.model.entity.User;
import jp.co.welroro.databinding.FragmentNewsDetailBinding;
import jp.co.welroro.util.AppUtil;

import org.parceler.Parcels;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsDetailFragment extends BaseFragment {

    /**
     * Key shared by newInstance, which stores the wrapped notice, and onCreateView, which reads it
     * back.
     */
    private static final String EXTRA_NOTICE = "notice";
    private FragmentNewsDetailBinding binding;
    private Api api;
    private Notice notice;
    /**
     * Kept in a field so onDestroyView can remove the same listener it added.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;

    public NewsDetailFragment() {
        this.api = ApiClient.getInstance();
    }

    public static NewsDetailFragment newInstance() {
        return new NewsDetailFragment();
    }


    public static NewsDetailFragment newInstance(Notice notice) {
        NewsDetailFragment fragment = new NewsDetailFragment();
        Bundle args = new Bundle();
        // Parcels.wrap turns the notice into a Parcelable for the arguments Bundle; onCreateView
        // unwraps it under the same key.
        args.putParcelable(EXTRA_NOTICE, Parcels.wrap(notice));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).setSupportActionBar(getResources().getString(R.string.title_campaign_details));
        binding = FragmentNewsDetailBinding.inflate(inflater);
        notice = Parcels.unwrap(getArguments().getParcelable(EXTRA_NOTICE));
        // The scroll is posted so it runs on the UI queue after the click handling finishes.
        binding.btnGoUp.setOnClickListener(view -> {
            this.sendFirebaseLogEventForButtons(getActivity(), FirebaseLogConstants.EVG_1304_GOTO_TOP_BUTTON);
            binding.mainScroll.post(() -> AppUtil.scrollToTop(binding.mainScroll));
        });

        // Binding the passed notice first lets its fields show before the detail request returns.
        binding.setItem(notice);
        getNewsDetails();

        scrollChangedListener =
                new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        // canScrollVertically(1) tests downward and -1 upward, so the button
                        // appears once the content is taller than the view; nothing here hides it
                        // again.
                        boolean isScrollVisibility = binding.mainScroll.canScrollVertically(1) || binding.mainScroll.canScrollVertically(-1);

                        if (isScrollVisibility) {
                            binding.upContainerLayout.setVisibility(View.VISIBLE);
                        }
                    }
                };
        binding.mainScroll.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
        return binding.getRoot();
    }


    private void getNewsDetails() {
        AppUtil.showInternetStatus();
        showProgress();
        // The request carries the stored user's uuid and the id of the notice taken from the
        // arguments.
        User user = UserDao.getInstance().load(getContext());
        NoticeBody body = new NoticeBody();
        body.setUuid(user.getUuid());
        body.setNoticeId(notice.getId());
        api.noticeInfo(body).enqueue(new Callback<NoticeInfoDto>() {
            @Override
            public void onResponse(Call<NoticeInfoDto> call, Response<NoticeInfoDto> response) {
                dismissProgress();

                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    NoticeInfoDto body = response.body();
                    switch (ApiDto.Status.toStatus(body.getStatus())) {
                        case REQUEST_ERR:
                            showToast(getString(R.string.error_message) + body.getMessage());
                            AppUtil.showInternetStatus();
                            break;
                        // An auth error only shows a message on this screen; no logout follows.
                        case AUTH_ERR:
                            showToast(getString(R.string.msgi02000002_e));
                            break;
                        default:
                            Notice result = body.getResult();
                            // A missing result leaves the notice from the arguments on screen.
                            if (result != null) {
                                notice = result;
                                if (notice.getContents() != null) {
                                    // The div with word-break:break-all lets long unbroken text
                                    // wrap within the WebView width.
                                    String htmlEnc = "<div style= 'word-break:break-all'>" + notice.getContents() + "</div>";
                                    byte[] arr = htmlEnc.getBytes();
                                    // Passing Base64 with the base64 encoding keeps characters
                                    // such as # and % in the HTML from being read as URL syntax;
                                    // getBytes uses Android's default UTF-8, matching the declared
                                    // charset.
                                    htmlEnc = Base64.encodeToString(arr, Base64.DEFAULT);
                                    binding.wvBody.loadData(htmlEnc, "text/html; charset=UTF-8", "base64");
                                }
                                binding.setItem(notice);
                            }
                            break;
                    }
                } else {
                    // An HTTP error code shows the generic message and runs the connectivity
                    // check.
                    showToast(getString(R.string.error_message));
                    AppUtil.showInternetStatus();
                }
            }

            @Override
            public void onFailure(Call<NoticeInfoDto> call, Throwable t) {
                dismissProgress();

                if (getActivity() == null) {
                    return;
                }

                // Connection failures and timeouts get their own messages; any other failure shows
                // the generic one and checks connectivity.
                if (t instanceof ConnectException) {
                    showToast(getString(R.string.msgi00000008_w));
                } else if (t instanceof TimeoutException || t instanceof SocketTimeoutException) {
                    showToast(getString(R.string.timeout_error_message));
                } else {
                    showToast(getString(R.string.error_message));
                    AppUtil.showInternetStatus();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The instanceof check skips the call when another activity hosts this fragment.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).isNestedChildFragmentShowing(true);
        }
        this.sendFirebaseLogEventForScreens(getActivity(), FirebaseLogConstants.EVG_NEWS_DETAIL_SCREEN);
    }

    @Override
    public void onDestroyView() {
        // The view is already out of the window here, so its own observer is a new, empty one: the
        // listener went into the window's observer when the view was attached.
        ViewTreeObserver observer = requireActivity().getWindow().getDecorView().getViewTreeObserver();
        // A ViewTreeObserver that is no longer alive throws IllegalStateException on removal, so
        // the call is guarded.
        if (observer.isAlive()) {
            observer.removeOnScrollChangedListener(scrollChangedListener);
        }
        super.onDestroyView();
    }
}
