package jp.co.welroro.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import jp.co.welroro.R;
import jp.co.welroro.common.Constants;
import jp.co.welroro.common.FirebaseLogConstants;
import jp.co.welroro.fragment.WebViewFragment;
import jp.co.welroro.listener.TutorialEventListener;

/**
 * Lets a guest sign up as a member: shows the sign-up web page. When the page reports the
 * registration, MainActivity is opened with the registration-completed extra.
 */
public class GuestUserSignUpActivity extends BaseActivity implements TutorialEventListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        setSupportActionBar(findViewById(R.id.tool_bar));
        findViewById(R.id.back_button).setOnClickListener(v -> onBackPressed());
        if (savedInstanceState == null) {
            String url = System.getProperty("jp.co.welroro.web.url", "https://service.example/mp/") + "user/SignUp.php?terminaltype=3";
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, WebViewFragment.newInstance(url, FirebaseLogConstants.EVG_SIGNUP_BROWSER_SCREEN, false))
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (!(fragment instanceof WebViewFragment) || !((WebViewFragment) fragment).goToPrevious()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onDoRegistration() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(Constants.KEY_PUT_EXTRA_REGISTRATION_COMPLETED, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClickReg() {
    }

    @Override
    public void onClickGuest() {
    }

    @Override
    public void onClickPrevious() {
    }

    @Override
    public void onClickMembershipInfo() {
    }

    @Override
    public void onDoLogin() {
    }
}
