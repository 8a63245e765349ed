package jp.co.welroro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.welroro.R;
import jp.co.welroro.fragment.HomeFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public StandIns standIns = new StandIns();

    @Test
    public void opensTheCard() {
        StandIns.loginHanako();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIns.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        StandIns.waitFor(() -> ((android.widget.LinearLayout) home.getView().findViewById(R.id.coinContainer)).getChildCount() > 0);
        assertEquals(HomeFragment.class, home.getClass());
    }
}
