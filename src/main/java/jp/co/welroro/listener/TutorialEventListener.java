package jp.co.welroro.listener;

/**
 * Events of the tutorial pages, answered by the activity that hosts them.
 */
public interface TutorialEventListener {
    void onClickReg();

    void onClickGuest();

    void onClickPrevious();

    void onClickMembershipInfo();

    /**
     * The sign-up web page has finished a registration.
     */
    void onDoRegistration();

    void onDoLogin();
}
