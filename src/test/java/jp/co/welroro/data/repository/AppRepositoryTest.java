package jp.co.welroro.data.repository;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import jp.co.welroro.data.dto.ApiDto;
import jp.co.welroro.data.dto.FavoriteDto;
import jp.co.welroro.data.dto.NoticeDto;
import jp.co.welroro.data.dto.StoreDto;
import jp.co.welroro.data.model.entity.Notice;
import jp.co.welroro.data.model.entity.NoticeBody;
import jp.co.welroro.data.model.entity.StoreBody;
import jp.co.welroro.data.model.entity.User;
import stubs.app.AppApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppRepositoryTest {
    private static final String UUID = "9b0c8f64-1d1e-4c5a-9a53-2f3c1e0d7a11";
    private AppApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppApiServer.start(0);
        System.setProperty("jp.co.welroro.api.url", server.apiUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty("jp.co.welroro.api.url");
        server.stop();
    }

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
        user.setUuid(UUID);
        user.setCustomerId("2900000000018");
        return user;
    }

    @Test
    public void noticeListComesInPagesOfLimitFromOffset() throws Exception {
        AppRepository repository = new AppRepository();
        List<Integer> ids = new ArrayList<>();
        for (int offset = 0; offset < 20; offset += 10) {
            NoticeBody body = new NoticeBody();
            body.setUuid(UUID);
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
    public void refreshGivesFavoritesFirstAndStoresSecond() throws Exception {
        AppRepository repository = new AppRepository(user());
        StoreBody body = new StoreBody();
        body.setUuid(UUID);
        body.setStoreTypes(Arrays.asList(2, 3));
        repository.setStoreBody(body);
        List<ApiDto> both = await(repository.loadDataCompleted());

        assertEquals(ApiDto.Type.FAVORITE, both.get(0).getType());
        assertEquals(Arrays.asList(1, 3), Arrays.asList(((FavoriteDto) both.get(0)).getResult().getFavoriteList().get(0).getId(),
                ((FavoriteDto) both.get(0)).getResult().getFavoriteList().get(1).getId()));
        assertEquals(ApiDto.Type.STORE, both.get(1).getType());
        assertEquals(2, ((StoreDto) both.get(1)).getResult().getStoreList().size());
    }

    @Test
    public void memberInfoGivesTheLoginMailOfTheDeepLinkMember() throws Exception {
        assertEquals("hanako@example.com", await(new AppRepository().memberInfo(user())).getResult().getEmailAddress());

        User stranger = user();
        stranger.setCustomerId("2900000000025");
        assertEquals(ApiDto.Status.AUTH_ERR, ApiDto.Status.toStatus(await(new AppRepository().memberInfo(stranger)).getStatus()));
    }
}
