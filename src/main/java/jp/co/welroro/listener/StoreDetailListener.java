package jp.co.welroro.listener;

/**
 * The store detail view that StoreDetailPresenter forwards its clicks to.
 */
public interface StoreDetailListener {
    void callConfirmationDialog();

    void registerConfirmationDialog();

    void deleteConfirmationDialog();
}
