/*
 * Builds a full-screen, transparent, non-cancelable dialog holding a gray-tinted progress bar. A
 * caller can show it while work runs, and it closes only when the code dismisses it.
 */
package jp.co.welroro.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.Objects;

import jp.co.welroro.R;

public class ProgressDialogFragment extends DialogFragment {

    public static ProgressDialogFragment newInstance() {
        return new ProgressDialogFragment();
    }

    public ProgressDialogFragment() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // requireNonNull throws if the fragment is not attached to an activity.
        Dialog dialog = new Dialog(Objects.requireNonNull(getActivity()), R.style.ProgressDialogFragmentStyle);
        // requestFeature must come before setContentView, or Android throws.
        Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The DialogFragment flag and the Dialog flags are both set, so neither back nor an
        // outside touch can close the spinner.
        setCancelable(false);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setContentView(R.layout.fragment_progress_dialog);

        ProgressBar p = dialog.findViewById(R.id.progressBar);
        Drawable drawable = p.getIndeterminateDrawable();
        // MULTIPLY with gray darkens the indeterminate drawable's own colors.
        drawable.setColorFilter(Color.GRAY,  PorterDuff.Mode.MULTIPLY);

        return dialog;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
