package jp.co.welroro.util;

import android.app.ProgressDialog;
import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

public class RxUtil {
    public static <T> Observable<T> manageThread(Observable<T> observable) {
        // Upstream work runs on the IO scheduler, and downstream callbacks are delivered on the
        // main thread.
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<Void> withProgressDialog(final Context context) {
        // The dialog is created and shown on subscribe, on the given screen, since a window needs
        // an activity's token. The disposer dismisses it on completion, error or disposal.
        return Observable.using(new Callable<ProgressDialog>() {
            @Override
            public ProgressDialog call() {
                ProgressDialog dialog = new ProgressDialog(context);
                dialog.show();
                return dialog;
            }
        }, new Function<ProgressDialog, Observable<Void>>() {
            @Override
            public Observable<Void> apply(ProgressDialog progressDialog) throws Exception {
                return Observable.empty();
            }
        }, new Consumer<ProgressDialog>() {
            @Override
            public void accept(ProgressDialog dialog) throws Exception {
                dialog.dismiss();
            }
        });
    }

}
