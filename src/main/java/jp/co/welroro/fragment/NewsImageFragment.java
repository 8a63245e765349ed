/*
 * Shows the details of one Notice through data binding. newInstance(Notice) stores the notice in
 * the arguments with Parceler, and onCreateView unwraps it. Each resume logs a screen event.
 */
package jp.co.welroro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.welroro.R;
import jp.co.welroro.activity.MainActivity;
import jp.co.welroro.common.FirebaseLogConstants;
import jp.co.welroro.data.model.entity.Notice;
import jp.co.welroro.databinding.FragmentNewsImageBinding;

import org.parceler.Parcels;

public class NewsImageFragment extends BaseFragment {

    /**
     * Key under which the wrapped Notice is stored in the arguments.
     */
    private static final String EXTRA_NEWS = "news";

    public static NewsImageFragment newInstance() {
        return new NewsImageFragment();
    }

    public static NewsImageFragment newInstance(Notice news) {
        NewsImageFragment fragment = new NewsImageFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_NEWS, Parcels.wrap(news));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity mainActivity = (MainActivity) getActivity();
        // The cast assumes a MainActivity host. The title is set each time the view is created.
        mainActivity.setSupportActionBar(getResources().getString(R.string.title_campaign_details));
        FragmentNewsImageBinding binding = FragmentNewsImageBinding.inflate(inflater);
        // The item comes from the arguments set by newInstance(Notice). The no-argument factory
        // sets none, so no item is bound.
        if (getArguments() != null) {
            binding.setItem(((Notice) Parcels.unwrap(getArguments().getParcelable(EXTRA_NEWS))));
        }
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including a return from the back stack.
        sendFirebaseLogEventForScreens(getActivity(), FirebaseLogConstants.EVG_NEWS_WEB_SCREEN);
    }
}
