/*
 * Shows a terms screen whose scrollable text joins the card-use policy, terms of service and
 * privacy policy sections, with each title and body sized from dimension resources. The
 * registration and guest buttons start dimmed and unresponsive. Toggling the terms checkbox
 * switches both buttons between that locked state and a live one that routes clicks to onClick.
 * onClick forwards each button to the host activity's TutorialEventListener, which onAttach
 * captures, so the host must implement that interface. Checkbox changes and each resume also send
 * analytics events through the inherited BaseFragment helpers.
 */
package jp.co.welroro.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import jp.co.welroro.R;
import jp.co.welroro.common.FirebaseLogConstants;
import jp.co.welroro.listener.TutorialEventListener;

/**
 * This class show terms of service before registration
 *
 */
public class TermsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Host activity cast in onAttach; it receives the registration and guest choices.
     */
    private TutorialEventListener mCallback;
    private CheckBox mCheckBoxTerms;
    /**
     * Both buttons are looked up again on each onCreateView and stay locked until the checkbox is
     * checked.
     */
    private Button mButtonReg;
    private Button mButtonGuest;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casting here makes a host without the interface fail at attach time rather than on the
        // first button click. The rethrown exception names the host.
        try {
            mCallback = (TutorialEventListener) context;
        } catch (ClassCastException ex) {
            throw new ClassCastException(context.toString()
                    + " must implement TutorialEventListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_terms,
                container, false);

        // Button Registration
        mButtonReg = rootView.findViewById(R.id.btn_reg);
        // The locked state is disabled, not clickable, half alpha and no listener. The checkbox
        // listener sets and clears all four settings together, so a change to one must be mirrored
        // there and in the guest block below.
        mButtonReg.setEnabled(false);
        mButtonReg.setClickable(false);
        mButtonReg.setAlpha(0.5f);
        mButtonReg.setOnClickListener(null);

        // Button Guest
        mButtonGuest = rootView.findViewById(R.id.btn_guest);
        mButtonGuest.setEnabled(false);
        mButtonGuest.setClickable(false);
        mButtonGuest.setAlpha(0.5f);
        mButtonGuest.setOnClickListener(null);

        // This one TextView holds all eight styled pieces built below.
        TextView detailsMessage = rootView.findViewById(R.id.terms_details_msg);

        // getDimensionPixelSize returns whole pixels, which matches the single-argument
        // AbsoluteSizeSpan constructor that reads its size as pixels rather than dip.
        int mTermsOfServiceTitleTextSize = getResources().getDimensionPixelSize(R.dimen.terms_of_service_title_text_size);
        int mTermsOfServiceBodyTextSize = getResources().getDimensionPixelSize(R.dimen.terms_of_service_body_text_size);
        String cardusePolicy1 = getString(R.string.card_use_policy_title_1);
        String cardusePolicyContent1 = getString(R.string.card_use_policy_content_1);
        String cardusePolicy2 = getString(R.string.card_use_policy_title_2);
        String cardusePolicyContent2 = getString(R.string.card_use_policy_content_2);
        String termsServices = getString(R.string.terms_of_service_title);
        String termsServicesContent = getString(R.string.terms_of_service_content);
        String privacyPolicy = getString(R.string.privacy_policy_title);
        String privacyPolicyContent = getString(R.string.privacy_policy_content);

        SpannableString cardusePolicy1Spannable = new SpannableString(cardusePolicy1);
        // Each span runs from 0 to the string's length, so it covers the whole piece.
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from taking this size.
        cardusePolicy1Spannable.setSpan(new AbsoluteSizeSpan(mTermsOfServiceTitleTextSize), 0, cardusePolicy1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString cardusePolicyContent1Spannable = new SpannableString(cardusePolicyContent1);
        cardusePolicyContent1Spannable.setSpan(new AbsoluteSizeSpan(mTermsOfServiceBodyTextSize), 0, cardusePolicyContent1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString cardusePolicySpannable2 = new SpannableString(cardusePolicy2);
        cardusePolicySpannable2.setSpan(new AbsoluteSizeSpan(mTermsOfServiceTitleTextSize), 0, cardusePolicy2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString cardusePolicyContentSpannable2 = new SpannableString(cardusePolicyContent2);
        cardusePolicyContentSpannable2.setSpan(new AbsoluteSizeSpan(mTermsOfServiceBodyTextSize), 0, cardusePolicyContent2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString termsOfServiceTitle = new SpannableString(termsServices);
        termsOfServiceTitle.setSpan(new AbsoluteSizeSpan(mTermsOfServiceTitleTextSize), 0, termsServices.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString termsOfService = new SpannableString(termsServicesContent);
        termsOfService.setSpan(new AbsoluteSizeSpan(mTermsOfServiceBodyTextSize), 0, termsServicesContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString privacyPolicyTitle = new SpannableString(privacyPolicy);
        privacyPolicyTitle.setSpan(new AbsoluteSizeSpan(mTermsOfServiceTitleTextSize), 0, privacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString privacyPolicySpannable = new SpannableString(privacyPolicyContent);
        privacyPolicySpannable.setSpan(new AbsoluteSizeSpan(mTermsOfServiceBodyTextSize), 0, privacyPolicyContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // TextUtils.concat keeps each piece's spans and adds no separators, so any line breaks
        // between sections must come from the string resources. The order is card-use policy one
        // and two, then terms of service, then privacy policy, each title before its body.
        detailsMessage.setText(TextUtils.concat(cardusePolicy1Spannable, cardusePolicyContent1Spannable, cardusePolicySpannable2, cardusePolicyContentSpannable2, termsOfServiceTitle, termsOfService, privacyPolicyTitle, privacyPolicySpannable));
        // Without a movement method the long text would be cut off rather than scroll inside the
        // TextView.
        detailsMessage.setMovementMethod(new ScrollingMovementMethod());

        // CheckBox Terms
        mCheckBoxTerms = rootView.findViewById(R.id.cb_terms);
        // Checking sends the acceptance event and unlocks both buttons. Unchecking sends a
        // different event and restores exactly the locked state set up above.
        mCheckBoxTerms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sendFirebaseLogEventForButtons(getActivity(), FirebaseLogConstants.EVG_1105_TERMS_ACCEPTED_CHECK_BUTTON);
                    mButtonReg.setEnabled(true);
                    mButtonReg.setClickable(true);
                    mButtonReg.setAlpha(1.0f);
                    // TermsFragment.this is needed because a plain this here would be the
                    // anonymous checkbox listener.
                    mButtonReg.setOnClickListener(TermsFragment.this);
                    // guest
                    mButtonGuest.setEnabled(true);
                    mButtonGuest.setClickable(true);
                    mButtonGuest.setAlpha(1.0f);
                    mButtonGuest.setOnClickListener(TermsFragment.this);
                } else {
                    sendFirebaseLogEventForButtons(getActivity(), FirebaseLogConstants.EVG_1105_WALKTHROUGH_NEXT_BUTTON);
                    mButtonReg.setEnabled(false);
                    mButtonReg.setClickable(false);
                    mButtonReg.setOnClickListener(null);
                    mButtonReg.setAlpha(0.5f);
                    // guest
                    mButtonGuest.setEnabled(false);
                    mButtonGuest.setClickable(false);
                    mButtonGuest.setOnClickListener(null);
                    mButtonGuest.setAlpha(0.5f);
                }

            }
        });
        return rootView;
    }

    /**
     * Only reachable after the checkbox has attached this fragment as the buttons' listener. It
     * tells the buttons apart by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reg:
                if (mCallback != null) {
                    mCallback.onClickReg();
                }
                break;

            case R.id.btn_guest:
                if (mCallback != null) {
                    mCallback.onClickGuest();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, so coming back to this screen counts as another view.
        sendFirebaseLogEventForScreens(getActivity(), FirebaseLogConstants.EVG_TERMS_AND_CONDITION_SCREEN);
    }
}
