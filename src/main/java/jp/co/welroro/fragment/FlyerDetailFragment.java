/*
 * Shows a single flyer by binding it to the data-binding layout and sets the activity's toolbar
 * title; the flyer arrives through the fragment arguments wrapped with Parceler. On resume it
 * tells MainActivity that a nested child screen is showing and logs a screen view event.
 */
package jp.co.welroro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.welroro.R;
import jp.co.welroro.activity.MainActivity;
import jp.co.welroro.common.FirebaseLogConstants;
import jp.co.welroro.data.model.entity.Flyer;
import jp.co.welroro.databinding.FragmentFlyerDetailBinding;

import org.parceler.Parcels;

public class FlyerDetailFragment extends BaseFragment {
    private static final String EXTRA_FLYER = "flyer";

    public static FlyerDetailFragment newInstance() {
        return new FlyerDetailFragment();
    }

    /**
     * Stores the flyer under EXTRA_FLYER as a Parceler wrapper, which onCreateView unwraps with
     * Parcels.unwrap.
     */
    public static FlyerDetailFragment newInstance(Flyer flyer) {

        FlyerDetailFragment fragment = new FlyerDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_FLYER, Parcels.wrap(flyer));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity activity = ((MainActivity) getActivity());
        activity.setSupportActionBar(getResources().getString(R.string.title_fragment_flyer_details));

        FragmentFlyerDetailBinding binding = FragmentFlyerDetailBinding.inflate(inflater);
        Flyer flyer = Parcels.unwrap(getArguments().getParcelable(EXTRA_FLYER));

        if (flyer != null) {
            // A null or zero-length title hides the whole title container instead of showing an
            // empty row, so "" hides it while "Sale" shows it.
            if (flyer.getTitle() == null || flyer.getTitle().length() <= 0) {
                binding.titleContainer.setVisibility(View.GONE);
            } else {
                binding.titleContainer.setVisibility(View.VISIBLE);
                binding.tvTitle.setText(flyer.getTitle());
            }
        }
        // The flyer is bound even when it is null, so the layout's bindings receive a null item in
        // that case.
        binding.setItem(flyer);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The instanceof check lets the screen resume under another activity without a cast
        // failure; it only skips the nested-child flag there.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).isNestedChildFragmentShowing(true);
        }

        sendFirebaseLogEventForScreens(getActivity(), FirebaseLogConstants.EVG_FLYER_DETAIL_SCREEN);
    }
}
