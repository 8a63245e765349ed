package jp.co.welroro.fragment;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;

import jp.co.welroro.R;
import jp.co.welroro.activity.MainActivity;
import jp.co.welroro.activity.StandIns;

/** What the job tests do on the main screen as a user: start it, open a drawer row, find a page. */
final class JobScreens {
    private JobScreens() {
    }

    /** Starts MainActivity and waits for its card tab. */
    static MainActivity mainAtHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIns.waitFor(() -> top(main) instanceof HomeFragment);
        return main;
    }

    /** The screen on top in the main container. */
    static Fragment top(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The list of the tab page shown in a tabbed home (news, coupons, flyers). */
    static RecyclerView shownList(Fragment home) {
        StandIns.waitFor(() -> shown(home) != null);
        return shown(home).getView().findViewById(R.id.list_view);
    }

    private static Fragment shown(Fragment home) {
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f.getUserVisibleHint() && f.getView() != null) {
                return f;
            }
        }
        return null;
    }
}
