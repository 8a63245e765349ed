/*
 * Turns store-detail clicks into requests for confirmation dialogs on the attached listener.
 * attachView must be called first, because each handler calls straight through the view field.
 */
package jp.co.welroro.data.presenter;

import android.view.View;

import jp.co.welroro.listener.StoreDetailListener;

public class StoreDetailPresenter extends BasePresenter<StoreDetailListener> {
    public void onPhoneNoClicked(View view) {
        this.view.callConfirmationDialog();
    }


    public void onRegisterStoreClicked(View view) {
        this.view.registerConfirmationDialog();
    }

    public void onDeleteStoreClicked(View view) {
        this.view.deleteConfirmationDialog();
    }
}
