package jp.co.welroro.activity;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.co.welroro.R;
import jp.co.welroro.client.ApiClient;
import jp.co.welroro.common.MyApplication;
import jp.co.welroro.data.dao.CheckLotteryEntryDao;
import jp.co.welroro.data.dao.UserDao;
import jp.co.welroro.data.model.entity.Favorite;
import jp.co.welroro.data.model.entity.StoreBody;
import jp.co.welroro.data.model.entity.User;
import jp.co.welroro.fragment.LotteryFragment;
import jp.co.welroro.fragment.LotteryResultFragment;

/** Each resume reloads the favourite stores and checks for lottery entries. */
@RunWith(RobolectricTestRunner.class)
public class ResumeJobTest {
    private static final String TARO_UUID = "4e7d2a90-5f61-4b8e-8c0b-6a9d3e2f1b22";

    @Rule
    public StandIns standIns = new StandIns();

    private static List<Integer> favorites(MyApplication application) {
        List<Integer> ids = new ArrayList<>();
        if (application.getFavoriteList() != null) {
            for (Favorite f : application.getFavoriteList()) {
                ids.add(f.getId());
            }
        }
        return ids;
    }

    private static Object lotteryTab(MainActivity main) {
        main.findViewById(R.id.navigation_lottery).performClick();
        StandIns.waitFor(() -> true);
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void resumeReloadsStoresAndTheLotteryCheck() throws Exception {
        StandIns.loginHanako();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        MyApplication application = (MyApplication) main.getApplication();
        // The first resume's favourites and stores are AppRepositoryTest's.
        StandIns.waitFor(() -> favorites(application).equals(Arrays.asList(1, 3)));
        StandIns.waitFor(() -> CheckLotteryEntryDao.getInstance().load(main).isLotteryEntryAvailable());
        assertTrue(lotteryTab(main) instanceof LotteryFragment);

        // A store added on another device is here after the next resume.
        StoreBody add = new StoreBody();
        add.setUuid(StandIns.HANAKO_UUID);
        add.setStoreId(2);
        ApiClient.getInstance().addToFavorite(add).execute();
        controller.pause().resume();
        StandIns.waitFor(() -> favorites(application).equals(Arrays.asList(1, 3, 2)));

        // A member with no lottery entries gets the result page.
        User taro = UserDao.getInstance().load(main);
        taro.setUuid(TARO_UUID);
        UserDao.getInstance().saveUser(main, taro);
        controller.pause().resume();
        StandIns.waitFor(() -> !CheckLotteryEntryDao.getInstance().load(main).isLotteryEntryAvailable());
        StandIns.waitFor(() -> favorites(application).equals(Arrays.asList(2)));
        assertTrue(lotteryTab(main) instanceof LotteryResultFragment);
    }
}
