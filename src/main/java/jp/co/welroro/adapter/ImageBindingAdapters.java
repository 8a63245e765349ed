/*
 * Binding adapters that load images into an ImageView with Picasso, either from a URL-like text
 * attribute or from a drawable resource id, and clear the view when there is no source. A
 * successful URL load is reported to the MainActivity that hosts the view, if one is found.
 */
package jp.co.welroro.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.databinding.BindingAdapter;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import jp.co.welroro.activity.MainActivity;
import jp.co.welroro.util.AppUtil;

public class ImageBindingAdapters {
    @BindingAdapter({"imageUrl"})
    public static void setImageUrl(ImageView view, String url) {
        if (!TextUtils.isEmpty(url)) {
            // The activity is looked up before loading so the callback can reach it later; it may
            // be null, so the callback checks before calling imageLoaded.
            final MainActivity callbackActivity = BindingAdapters.mainActivityOf(view);


            url = AppUtil.fromHtml(url).toString();
            if (url.startsWith("/"))
                url = "file://" + url;
            Picasso.get().load(url).fit().centerInside().into(view, new Callback() {
                @Override
                public void onSuccess() {
                    if (callbackActivity != null)
                        callbackActivity.imageLoaded();
                }

                @Override
                public void onError(Exception e) {
                    // A failed load is only logged, so the view keeps whatever it showed before.
                    Log.d("imageTest", "Exception: " + e);
                }
            });
        } else {
            resetImage(view);
        }
    }

    /**
     * Shows a transparent color resource, so a recycled view shows nothing from a previous
     * binding.
     */
    private static void resetImage(ImageView view) {
        view.setImageResource(android.R.color.transparent);
    }

    @BindingAdapter({"icon"})
    public static void setIcon(ImageView view, Integer iconId) {
        if (iconId != null && iconId != 0) {
            view.setVisibility(View.VISIBLE);
            Picasso.get().load(iconId).into(view);
        } else {
            view.setVisibility(View.GONE);
            resetImage(view);
        }
    }
}
