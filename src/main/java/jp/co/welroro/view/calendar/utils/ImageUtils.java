/*
 * Sets an ImageView's picture from either a Drawable or an Integer drawable resource id, which is
 * resolved against the view's own context.
 */
package jp.co.welroro.view.calendar.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

public class ImageUtils {
    private ImageUtils() {
    }

    public static void loadImage(ImageView mImageView, Object mIcon) {
        if (mIcon == null) return;

        Drawable mDrawable = null;
        if (mIcon instanceof Drawable) {
            mDrawable = (Drawable) mIcon;
        } else if (mIcon instanceof Integer) {
            int resId = (int) mIcon;
            Context mContext = mImageView.getContext();
            mDrawable = ContextCompat.getDrawable(mContext, resId);
        }

        // mDrawable is still null here when mIcon is any other type or the resource lookup returns
        // null; the view then keeps its current image.
        if (mDrawable == null) return;

        mImageView.setImageDrawable(mDrawable);
    }
}
