/*
 * Shows the signed-in user's favorite stores in a list split between two tabs, lets the user
 * delete a favorite after a confirmation dialog, and opens the store list screen to add one.
 * onResume fetches favorites through AppRepository when the fragment holds none; otherwise it
 * reloads them from the list cached in MyApplication. Both the fetch and a delete write the
 * current list back to that cache. Every change to the list or tab ends in setStoreList, which
 * filters by store type for the selected tab and disables the add button at three favorites. The
 * user must be loaded in onCreateView before onResume starts any request.
 */
package jp.co.welroro.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeoutException;

import jp.co.welroro.R;
import jp.co.welroro.activity.MainActivity;
import jp.co.welroro.adapter.MyShopAdapter;
import jp.co.welroro.client.Api;
import jp.co.welroro.client.ApiClient;
import jp.co.welroro.common.FirebaseLogConstants;
import jp.co.welroro.common.MyApplication;
import jp.co.welroro.data.dao.UserDao;
import jp.co.welroro.data.dto.ApiDto;
import jp.co.welroro.data.dto.FavoriteDto;
import jp.co.welroro.data.model.entity.Favorite;
import jp.co.welroro.data.model.entity.StoreBody;
import jp.co.welroro.data.model.entity.User;
import jp.co.welroro.data.repository.AppRepository;
import jp.co.welroro.util.AppUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the click listener itself, so the add button and both tab buttons share one onClick
 * that switches on the view id.
 */
public class MyShopFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Loaded from UserDao in onCreateView; its uuid goes into both the fetch and the delete
     * request.
     */
    private User user;
    private UserDao userDao = UserDao.getInstance();

    private Api api;
    /**
     * Full favorite list across both tabs, held on this instance across view recreation and null
     * until the first successful fetch; the adapter only ever receives a filtered copy.
     */
    private List<Favorite> myStoreList;

    /**
     * Set in onSubscribe of the fetch and disposed in onPause, so a pending fetch stops delivering
     * once the fragment pauses.
     */
    private Disposable subscription;

    private Button mAddShopBtn;
    private ConstraintLayout mAddShopBtnContainer;
    private MyShopAdapter adapter;
    private Button btnEvergreenDelicious;
    private Button btnEvergreenEightmerton;
    /**
     * View id of the selected tab button; setStoreList filters by it and onClick ignores a tap on
     * the tab already selected.
     */
    private int selectedBtnId;

    /**
     * The Delicious tab is the starting selection, so the first filtered list is the Delicious
     * one.
     */
    public MyShopFragment(){
        this.api = ApiClient.getInstance();
        selectedBtnId = R.id.btnEvergreenDelicious;

    }

    public static MyShopFragment newInstance() {
        return new MyShopFragment();
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The cast assumes MainActivity hosts this fragment; the start date is reset each time the
        // view is created.
        MainActivity activity = (MainActivity) getActivity();
        activity.setStartDate(new Date());
        // Loaded here because onResume runs afterwards and needs the user for the fetch.
        user = userDao.load(getContext());
        activity.setSupportActionBar(getResources().getString(R.string.menu_list_my_stores));
        View view = inflater.inflate(R.layout.fragment_my_shop_list, container, false);
        final RecyclerView recyclerView = view.findViewById(R.id.list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter reports delete taps through this listener, which leads to the confirmation
        // dialog.
        adapter = new MyShopAdapter(myStoreAdapterListener);
        recyclerView.setAdapter(adapter);

        mAddShopBtnContainer = view.findViewById(R.id.button_container);
        mAddShopBtn = view.findViewById(R.id.add_shop);
        mAddShopBtn.setOnClickListener(this);
        btnEvergreenDelicious = view.findViewById(R.id.btnEvergreenDelicious);
        btnEvergreenDelicious.setOnClickListener(this);
        btnEvergreenEightmerton = view.findViewById(R.id.btnEvergreenEightmerton);
        btnEvergreenEightmerton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // An empty list is fetched again, so a user with no favorites hits the server on every
        // resume; a non-empty list is replaced by the application cache, which the fetch and the
        // delete keep up to date.
        if (myStoreList == null || myStoreList.size() == 0) {//If no my store is registered
            getFavoriteStoreList();
        } else {
            myStoreList = ((MyApplication) getActivity().getApplication()).getFavoriteList();
            setStoreList();
        }
        this.sendFirebaseLogEventForScreens(getActivity(), FirebaseLogConstants.EVG_MY_SHOP_LIST_SCREEN);
    }

    /**
     * Rebuilds the adapter content from myStoreList; a null list clears the adapter and leaves the
     * add button untouched.
     */
    private void setStoreList() {
        if (myStoreList == null) {
            adapter.setMyStoreList(null, false);
            return;
        }
        // The total across both tabs counts, so two Delicious favorites and one Eightmerton
        // favorite already disable adding.
        if (myStoreList.size() >= 3) {
            AppUtil.disableViewWithButton(mAddShopBtnContainer, mAddShopBtn);
        } else {
            AppUtil.enableViewWithButton(mAddShopBtnContainer, mAddShopBtn, this);
        }
        // The title flag uses the total count, not the filtered one: with one type 2 and one type
        // 1 favorite each tab holds a single row, yet isShowTitle is true.
        boolean isShowTitle = myStoreList.size() > 1;
        // A favorite whose store type is not 1 to 4 matches neither tab and is never shown, though
        // it still counts toward the limit of three.
        List<Favorite> arraylist = new ArrayList<>();
        // Store types 2 and 3 belong to the Delicious tab, 1 and 4 to the Eightmerton tab
        for (Favorite fav : myStoreList ) {
            if( selectedBtnId == R.id.btnEvergreenDelicious &&  (fav.getStoreType().intValue() == 2 ||  fav.getStoreType().intValue() == 3 )) {
                arraylist.add( fav) ;
            } else if( selectedBtnId == R.id.btnEvergreenEightmerton &&  (fav.getStoreType().intValue() == 1 ||  fav.getStoreType().intValue() == 4)) {
                arraylist.add( fav);
            }
        }
        adapter.setMyStoreList(arraylist, isShowTitle);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Once disposed, the fetch sends no onComplete, so the progress indicator is dismissed
        // here directly.
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }
        dismissProgress();
    }

    /**
     * The progress shown here is hidden by onComplete or onError, not by onNext.
     */
    public void getFavoriteStoreList() {
        AppUtil.showInternetStatus();
        showProgress();

        Observer observer = new Observer<FavoriteDto>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Keeps the handle so onPause can cancel this request.
                subscription = d;
            }

            @Override
            public void onNext(FavoriteDto response) {
                MainActivity activity = (MainActivity) getActivity();
                // A request error shows the server message, an auth error logs the user out, and
                // any other status is treated as success.
                switch (ApiDto.Status.toStatus(response.getStatus())) {
                    case REQUEST_ERR:
                        showToast(getString(R.string.error_message) + response.getMessage());
                        AppUtil.showInternetStatus();
                        break;
                    case AUTH_ERR:
                        showToast(getString(R.string.msgi02000002_e));
                        activity.logOut();
                        break;
                    default:
                        // The fetched list becomes both the fragment's list and the shared cache
                        // that onResume reads on later resumes.
                        myStoreList = response.getResult().getFavoriteList();
                        ((MyApplication) getActivity().getApplication()).setFavoriteList(myStoreList);
                        setStoreList();
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                dismissProgress();

                // A detached fragment has no context for strings or toasts, so the error is
                // dropped once progress is hidden.
                if (getActivity() == null) {
                    return;
                }

                // Connection failures and timeouts get their own messages; any other error falls
                // back to the generic message plus the connectivity check.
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

        new AppRepository().favoriteStoreList(user).subscribe(observer);
    }

    /**
     * Sends a delete request for one favorite's id and, on success, drops the matching entry from
     * myStoreList and from the cache.
     */
    private void removeStoreFromFavorite(Favorite favoriteStore) {
        AppUtil.showInternetStatus();
        showProgress();

        StoreBody favoriteStoreRequest = new StoreBody();
        favoriteStoreRequest.setUuid(user.getUuid());
        favoriteStoreRequest.setStoreId(favoriteStore.getId());

        api.deleteFromFavorite(favoriteStoreRequest).enqueue(new Callback<ApiDto>() {
            @Override
            public void onResponse(Call<ApiDto> call, Response<ApiDto> response) {
                dismissProgress();
                if (getActivity() == null) {
                    return;
                }
                // A response with an error HTTP code passes over both branches and only hides the
                // progress indicator.
                if (response.isSuccessful()) {
                    ApiDto storeResponse = response.body();
                    switch (ApiDto.Status.toStatus(storeResponse.getStatus())) {
                        case REQUEST_ERR:
                            showToast(getString(R.string.error_message));
                            AppUtil.showInternetStatus();
                            break;
                        case AUTH_ERR:
                            showToast(getString(R.string.msgi02000002_e));
                            MainActivity activity = (MainActivity) getActivity();
                            activity.logOut();
                            break;
                        default:
                            MyApplication application = (MyApplication) getActivity().getApplication();
                            if (!AppUtil.isEmpty(myStoreList)) {
                                Favorite myStore = null;
                                // Matches by id rather than by reference, so the entry removed is
                                // the one held in myStoreList.
                                for (Favorite favorite : myStoreList) {
                                    if (favorite.getId().equals(favoriteStore.getId())) {
                                        myStore = favorite;
                                        break;
                                    }
                                }
                                myStoreList.remove(myStore);
                                application.setFavoriteList(myStoreList);
                            }
                            // Refreshing re-enables the add button when the count drops below
                            // three: deleting one of three favorites leaves two and reaches
                            // enableViewWithButton.
                            setStoreList();
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiDto> call, Throwable t) {
                // A transport failure hides the progress indicator and shows an error message.
                dismissProgress();
                if (getActivity() == null) {
                    return;
                }
                showToast(getString(R.string.error_message));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_shop:
                sendFirebaseLogEventForButtons(getActivity(), FirebaseLogConstants.EVG_2201_REGISTER_STORE_BUTTON);
                // Adds rather than replaces, so this fragment stays in place beneath the store
                // list; the back-stack entry lets Back pop the store list off.
                FragmentTransaction transaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();

                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right,
                        R.anim.slide_in_right, R.anim.slide_out_right);
                transaction.add(R.id.container, StoreListFragment.newInstance());
                transaction.addToBackStack(getResources().getString(R.string.menu_list_stores));
                transaction.commit();
                break;
            case R.id.btnEvergreenDelicious:
                // A tap on the tab already selected returns early, skipping the restyling and
                // refiltering.
                if( v.getId() == selectedBtnId ) return;
                selectedBtnId = v.getId();
                selectEvergreenDelicious();
                break;
            case R.id.btnEvergreenEightmerton:
                if( v.getId() == selectedBtnId ) return;
                selectedBtnId = v.getId();
                selectEvergreenEightmerton();
                break;
            default:
                break;
        }
    }

    /**
     * Gives the chosen tab the white background with dark green text and the other tab the
     * reverse, then refilters for the new selectedBtnId.
     */
    private void selectEvergreenDelicious() {
        btnEvergreenDelicious.setBackgroundResource(R.drawable.top_corner_style_white);
        btnEvergreenDelicious.setTextColor( getResources().getColor(R.color.colorDarkGreen));

        btnEvergreenEightmerton.setBackgroundResource(R.drawable.layout_top_corner_style);
        btnEvergreenEightmerton.setTextColor( getResources().getColor(R.color.colorWhite));
        setStoreList();
    }

    /**
     * Mirror of selectEvergreenDelicious with the two tabs swapped.
     */
    private void selectEvergreenEightmerton() {
        btnEvergreenDelicious.setBackgroundResource(R.drawable.layout_top_corner_style);
        btnEvergreenDelicious.setTextColor( getResources().getColor(R.color.colorWhite));

        btnEvergreenEightmerton.setBackgroundResource(R.drawable.top_corner_style_white);
        btnEvergreenEightmerton.setTextColor( getResources().getColor(R.color.colorDarkGreen));
        setStoreList();
    }

    /**
     * Routes the adapter's delete action into the confirmation dialog, so a row never deletes a
     * favorite without the user confirming.
     */
    private MyShopAdapter.MyStoreAdapterListener myStoreAdapterListener = new MyShopAdapter.MyStoreAdapterListener() {
        @Override
        public void onDeleteMyStore(Favorite favorite) {
            onClickDeleteMyStore(favorite);
        }
    };

    /**
     * Logs the delete tap, then asks for confirmation; only the positive button starts the server
     * request.
     */
    public void onClickDeleteMyStore(Favorite favoriteStore) {
        sendFirebaseLogEventForButtons(getActivity(), FirebaseLogConstants.EVG_2201_DELETE_STORE_BUTTON);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        builder.setMessage(getString(R.string.delete_my_store_confirm_message));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(getString(R.string.delete_my_store_confirm_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                removeStoreFromFavorite(favoriteStore);
            }
        });
        builder.setNegativeButton(getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

}
