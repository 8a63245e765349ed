/*
 * Gives screens RxJava streams over the Api client's calls. Each method wraps one call, subscribes
 * on a background scheduler and delivers results on the Android main thread. loadDataCompleted is
 * the only method that combines two calls and the only one that reads the user and storeBody
 * fields; the others take their input as parameters.
 */
package jp.co.welroro.data.repository;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import jp.co.welroro.client.Api;
import jp.co.welroro.client.ApiClient;
import jp.co.welroro.data.dto.ApiDto;
import jp.co.welroro.data.dto.CategoryDto;
import jp.co.welroro.data.dto.CouponDto;
import jp.co.welroro.data.dto.FavoriteDto;
import jp.co.welroro.data.dto.FlyerDto;
import jp.co.welroro.data.dto.MemberDto;
import jp.co.welroro.data.dto.NoticeDto;
import jp.co.welroro.data.dto.StoreDto;
import jp.co.welroro.data.model.entity.CouponBody;
import jp.co.welroro.data.model.entity.FlyerBody;
import jp.co.welroro.data.model.entity.NoticeBody;
import jp.co.welroro.data.model.entity.StoreBody;
import jp.co.welroro.data.model.entity.User;

public class AppRepository {
    private Api api;
    private User user;
    private StoreBody storeBody;

    /**
     * With this constructor the user field stays null, and loadDataCompleted passes that null to
     * favoriteList.
     */
    public AppRepository() {
        this.api = ApiClient.getInstance();
    }

    public AppRepository(User user) {
        this.api = ApiClient.getInstance();
        this.user = user;
    }

    /**
     * Must be called before loadDataCompleted, because storeBody is read when that method builds
     * the stream, not when the stream is subscribed.
     */
    public void setStoreBody(StoreBody storeBody) {
        this.storeBody = storeBody;
    }

    public Observable<List<ApiDto>> loadDataCompleted() {
        // zip waits for one result from each call and pairs them, so each emitted list holds
        // exactly two items: favourites first, then stores. An error from either call ends the
        // stream.
        return Observable.zip(api.favoriteList(user), api.storeList(storeBody), (dto, dto1) -> {
            dto.setType(ApiDto.Type.FAVORITE);
            dto1.setType(ApiDto.Type.STORE);
            List<ApiDto> list = new ArrayList<>();
            list.add(dto);
            list.add(dto1);
            return list;
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Uses the user argument, not the user field.
     */
    public Observable<CategoryDto> categoryDtoObservable(User user) {
        return api.categories(user)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<NoticeDto> noticeDtoObservable(NoticeBody noticeBody) {
        return api.noticeList(noticeBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<CouponDto> couponDtoObservable(CouponBody couponBody) {
        return api.couponList(couponBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<FlyerDto> flyerDtoObservable(FlyerBody flyerBody) {
        return api.flyerList(flyerBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<StoreDto> storeDtoObservable(StoreBody storeBody) {
        return api.storeList(storeBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<MemberDto> memberInfo(User user) {
        return api.memberInfo(user)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<FavoriteDto> favoriteStoreList(User user) {
        return api.favoriteList(user)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
