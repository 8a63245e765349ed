/*
 * Hosts the tutorial in one fragment container and routes the tutorial listener callbacks. A fresh
 * start adds a TutorialHomeFragment under the tag and back-stack name "TutorialHomeFragment".
 * Click callbacks forward to it, the membership callback stacks a LoginConfirmationFragment over
 * it, and registration or login hands off to MainActivity. Toolbar visibility carries state: over
 * the home fragment, a shown toolbar makes back step inside the fragment through onClickPrevious,
 * while a hidden one lets back pop or close. Every back-stack change reruns shouldDisplayHomeUp to
 * fix the toolbar, and one progress dialog at a time is tracked in mProgressDialog.
 */
package jp.co.welroro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.co.welroro.R;
import jp.co.welroro.common.Constants;
import jp.co.welroro.common.FirebaseLogConstants;
import jp.co.welroro.data.dao.TutorialDao;
import jp.co.welroro.fragment.LoginConfirmationFragment;
import jp.co.welroro.fragment.ProgressDialogFragment;
import jp.co.welroro.fragment.TutorialHomeFragment;
import jp.co.welroro.listener.TutorialEventListener;

public class TutorialActivity extends BaseActivity implements TutorialEventListener, FragmentManager.OnBackStackChangedListener {

    /**
     * Set in onCreate; every other method uses it, so none may run before onCreate.
     */
    private FragmentManager mFragmentManager;
    private static final String DIALOG_TAG = "dialog";
    /**
     * Non-null from showProgress until dismissProgress clears it; while it is set, further
     * showProgress calls add nothing.
     */
    private DialogFragment mProgressDialog;
    /**
     * Set by the fresh add or by the tag lookup on recreation; the click callbacks check it for
     * null before forwarding.
     */
    private TutorialHomeFragment tutorialHomeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Toolbar toolbar;

        setContentView(R.layout.activity_tutorial);


        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // The toolbar starts hidden and is shown only when setSupportActionBar(String) receives a
        // non-empty title.
        getSupportActionBar().hide();

        mFragmentManager = getSupportFragmentManager();
        mFragmentManager.addOnBackStackChangedListener(this);

        // The on-screen back button matches onBackPressed, except that over the home fragment with
        // the toolbar hidden it pops the back stack rather than finishing.
        findViewById(R.id.back_button).setOnClickListener((v) -> {
            Fragment detailsFragment =
                    mFragmentManager.findFragmentById(R.id.container);
            if (detailsFragment instanceof TutorialHomeFragment) {
                if (getSupportActionBar().isShowing()) {
                    tutorialHomeFragment.onClickPrevious();
                } else {
                    mFragmentManager.popBackStack();
                }
            } else {
                mFragmentManager.popBackStack();
            }
        });

        // A recreated screen keeps the home fragment and back stack that were restored. A spinner
        // restored with it belongs to the work of the screen before, which can't dismiss it, so it
        // is removed.
        if (savedInstanceState != null) {
            tutorialHomeFragment = (TutorialHomeFragment) mFragmentManager.findFragmentByTag("TutorialHomeFragment");
            Fragment restoredProgress = mFragmentManager.findFragmentByTag(DIALOG_TAG);
            if (restoredProgress instanceof ProgressDialogFragment) {
                mFragmentManager.beginTransaction().remove(restoredProgress).commit();
            }
            return;
        }

        // The tag given here is the one the recreation branch looks up, so the two must stay
        // equal.
        tutorialHomeFragment = TutorialHomeFragment.newInstance();
        final FragmentTransaction mfragmentTransaction = mFragmentManager.beginTransaction();
        mfragmentTransaction.add(R.id.container, tutorialHomeFragment, "TutorialHomeFragment");
        mfragmentTransaction.addToBackStack("TutorialHomeFragment");
        mfragmentTransaction.commit();


    }

    /**
     * Sets the toolbar title and ties visibility to it: an empty title clears the text and hides
     * the bar, and any other title shows it. The title must be non-null since isEmpty is called on
     * it.
     */
    public void setSupportActionBar(String title) {
        TextView titleText = findViewById(R.id.title_text);
        if (title.isEmpty()){
            titleText.setText("");
            getSupportActionBar().hide();
        } else {
            titleText.setText(title);
            getSupportActionBar().show();
        }
    }


    @Override
    public void onClickReg() {
        if (tutorialHomeFragment != null) {
            tutorialHomeFragment.onClickNext();
        }
    }

    @Override
    public void onClickGuest() {
        if (tutorialHomeFragment != null) {
            tutorialHomeFragment.onClickGuest();
        }
    }

    @Override
    public void onClickPrevious() {
        if (tutorialHomeFragment != null) {
            tutorialHomeFragment.onClickPrevious();
        }
    }

    /**
     * Adds rather than replaces, so the home fragment stays underneath and back returns to it; the
     * resulting back-stack change gives the toolbar the login title.
     */
    @Override
    public void onClickMembershipInfo() {
        sendFirebaseLogEventForButtons(this, FirebaseLogConstants.EVG_EXISTING_MEMBER_BUTTON);
        LoginConfirmationFragment fragment = LoginConfirmationFragment.newInstance(0);
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(
                R.anim.slide_in_right, R.anim.slide_out_right,
                R.anim.slide_in_right, R.anim.slide_out_right);
        fragmentTransaction.add(R.id.container, fragment);
        fragmentTransaction.addToBackStack("");
        fragmentTransaction.commit();
    }

    /**
     * Stores true through saveNonDisplay before leaving and tells MainActivity that registration
     * completed; finish removes the tutorial from the task.
     */
    @Override
    public void onDoRegistration() {
        TutorialDao.getInstance().saveNonDisplay(TutorialActivity.this, true);
        Intent intent = new Intent(TutorialActivity.this, MainActivity.class);
        intent.putExtra(Constants.KEY_PUT_EXTRA_REGISTRATION_COMPLETED, true);
        startActivity(intent);
        finish();
    }

    @Override
    public void onDoLogin() {
        TutorialDao.getInstance().saveNonDisplay(TutorialActivity.this, true);
        Intent intent1 = new Intent(TutorialActivity.this, MainActivity.class);
        startActivity(intent1);
        finish();
    }

    /**
     * Over the home fragment, a shown toolbar steps back inside it and a hidden one closes the
     * activity; over any other fragment, the default behaviour pops the back stack.
     */
    @Override
    public void onBackPressed() {
        Fragment tutorialFragment =
                mFragmentManager.findFragmentById(R.id.container);
        if (tutorialFragment instanceof TutorialHomeFragment) {
            if (getSupportActionBar().isShowing()) {
                tutorialHomeFragment.onClickPrevious();
            } else {
                this.finish();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackStackChanged() {
        shouldDisplayHomeUp();
    }

    /**
     * Over the home fragment it only hides the toolbar, and only when canBack is false, leaving it
     * as is otherwise. The login fragment gets its title, and any other fragment leaves the
     * toolbar unchanged.
     */
    public void shouldDisplayHomeUp() {
        Fragment fragment =
                mFragmentManager.findFragmentById(R.id.container);
        if (fragment instanceof TutorialHomeFragment) {
            if (!tutorialHomeFragment.canBack()) {
                setSupportActionBar("");
            }
        } else if (fragment instanceof LoginConfirmationFragment) {
            setSupportActionBar(getResources().getString(R.string.login_screen_title));
        }

    }

    public void showProgress() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialogFragment.newInstance();
            final FragmentTransaction mfragmentTransaction = mFragmentManager.beginTransaction();
            mfragmentTransaction.add(mProgressDialog, DIALOG_TAG);
            // Allowing state loss lets this run after the state is saved, where a plain commit
            // would throw.
            mfragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * A dismiss that throws, such as after the state is saved, falls back to dismissing with state
     * loss. Either way the field is cleared, so the next showProgress adds a new dialog.
     */
    public void dismissProgress() {
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        } catch (Exception e) {
            if (mProgressDialog != null) {
                mProgressDialog.dismissAllowingStateLoss();
                mProgressDialog = null;
            }
        }
    }

    public void showProgress(long sec) {
        // If a dialog is already up, this adds nothing but still schedules a dismiss, so it can
        // close a dialog opened by an earlier showProgress call.
        showProgress();
        // A value of 3 gives 3000 ms. The wait runs on a new thread, and an interrupt only
        // shortens it, because the dismiss still follows, on the UI thread.
        final long millis = sec * 1000;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(millis);
                } catch (InterruptedException e) {
                    Log.e("Runnable", "InterruptedException");
                }
                runOnUiThread(TutorialActivity.this::dismissProgress);
            }
        };

        new Thread(runnable).start();

    }



}
