package jp.co.welroro.data.repository;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import jp.co.welroro.activity.MainActivity;
import jp.co.welroro.activity.StandIns;
import jp.co.welroro.common.MyApplication;
import jp.co.welroro.data.dto.ApiDto;
import jp.co.welroro.data.dto.NoticeDto;
import jp.co.welroro.data.model.entity.Favorite;
import jp.co.welroro.data.model.entity.Notice;
import jp.co.welroro.data.model.entity.NoticeBody;
import jp.co.welroro.data.model.entity.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppRepositoryTest {
    @Rule
    public StandIns standIns = new StandIns();

    /** Results come on the main thread, as the fragments get them. */
    private static <T> T await(Observable<T> observable) throws InterruptedException {
        TestObserver<T> observer = observable.test();
        for (int i = 0; i < 500 && observer.valueCount() == 0 && observer.errorCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        observer.assertNoErrors();
        return observer.values().get(0);
    }

    private static User user() {
        User user = new User();
        user.setUuid(StandIns.HANAKO_UUID);
        user.setCustomerId(StandIns.HANAKO_ID);
        return user;
    }

    @Test
    public void noticeListComesInPagesOfLimitFromOffset() throws Exception {
        AppRepository repository = new AppRepository();
        List<Integer> ids = new ArrayList<>();
        for (int offset = 0; offset < 20; offset += 10) {
            NoticeBody body = new NoticeBody();
            body.setUuid(StandIns.HANAKO_UUID);
            body.setLimit(10);
            body.setOffset(offset);
            NoticeDto page = await(repository.noticeDtoObservable(body));
            assertEquals(ApiDto.Status.SUCCESS, ApiDto.Status.toStatus(page.getStatus()));
            assertEquals(offset == 0 ? 10 : 2, page.getResult().getNoticeList().size());
            for (Notice notice : page.getResult().getNoticeList()) {
                ids.add(notice.getId());
            }
        }
        assertEquals(Arrays.asList(201, 202, 203, 204, 205, 206, 207, 208, 209, 210, 211, 212), ids);
    }

    @Test
    public void resumeRefreshesTheMembersFavoritesAndTheStores() {
        StandIns.loginHanako();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyApplication application = (MyApplication) main.getApplication();
        StandIns.waitFor(() -> application.getStoreList() != null);
        List<Integer> favorites = new ArrayList<>();
        for (Favorite favorite : application.getFavoriteList()) {
            favorites.add(favorite.getId());
        }
        assertEquals(Arrays.asList(1, 3), favorites);
        assertEquals(4, application.getStoreList().size());
    }

    @Test
    public void memberInfoGivesTheLoginMailOfTheDeepLinkMember() throws Exception {
        assertEquals("hanako@example.com", await(new AppRepository().memberInfo(user())).getResult().getEmailAddress());

        User stranger = user();
        stranger.setCustomerId("2900000000025");
        assertEquals(ApiDto.Status.AUTH_ERR, ApiDto.Status.toStatus(await(new AppRepository().memberInfo(stranger)).getStatus()));
    }
}
