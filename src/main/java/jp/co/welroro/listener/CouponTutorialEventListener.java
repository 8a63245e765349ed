package jp.co.welroro.listener;

/**
 * Events of the coupon tutorial pages, answered by the fragment that hosts them.
 */
public interface CouponTutorialEventListener {
    void onClickNext();

    void onClickClose();
}
