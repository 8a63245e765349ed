package jp.co.welroro.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import jp.co.welroro.R;
import jp.co.welroro.common.FirebaseLogConstants;
import jp.co.welroro.fragment.LotteryFragment;
import jp.co.welroro.util.FirebaseAnalyticsLog;

/**
 * Shows a lottery win: the title, contents and image given in the arguments (the keys of
 * LotteryFragment). OK answers RESULT_OK to the target fragment.
 */
public class LotteryResultDialogFragment extends DialogFragment {

    public static DialogFragment newInstance() {
        return new LotteryResultDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AlertDialogTheme)
                .setTitle(args.getString(LotteryFragment.KEY_TITLE))
                .setMessage(args.getString(LotteryFragment.KEY_CONTENTS))
                .setPositiveButton(R.string.dialog_button_ok, (dialog, which) -> {
                    Fragment target = getTargetFragment();
                    if (target != null) {
                        target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                    }
                });
        String imagePath = args.getString(LotteryFragment.KEY_IMAGE_FILE_PATH);
        if (imagePath != null && !imagePath.isEmpty()) {
            ImageView imageView = new ImageView(requireActivity());
            imageView.setAdjustViewBounds(true);
            Picasso.get().load(imagePath).into(imageView);
            builder.setView(imageView);
        }
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        FirebaseAnalyticsLog.getInstance().sendScreenViewLogEvent(getActivity(), FirebaseLogConstants.EVG_LOTTERY_WINNING_SCREEN);
    }
}
