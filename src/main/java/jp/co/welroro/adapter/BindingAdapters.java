/*
 * Data-binding adapters that turn raw strings and entities into TextView text and click behaviour.
 * The date adapters share one parser for "yyyy-MM-dd HH:mm:ss" input and two output patterns, and
 * treat a failed parse like a missing date. The flyer and notice click adapters find the hosting
 * MainActivity through mainActivityOf and, on each click, log an event and open a screen chosen by
 * display type. Type 1 is a PDF, shown in-app from Lollipop on and otherwise handed to an external
 * viewer; type 2 is a dedicated fragment; any other value is a web view. Each screen is added over
 * the container and pushed on the back stack.
 */
package jp.co.welroro.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.BindingAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.welroro.R;
import jp.co.welroro.activity.MainActivity;
import jp.co.welroro.common.FirebaseLogConstants;
import jp.co.welroro.data.model.entity.Flyer;
import jp.co.welroro.data.model.entity.Notice;
import jp.co.welroro.fragment.BaseFragment;
import jp.co.welroro.fragment.FlyerDetailFragment;
import jp.co.welroro.fragment.NewsImageFragment;
import jp.co.welroro.fragment.PDFRendererFragment;
import jp.co.welroro.fragment.WebViewFragment;
import jp.co.welroro.util.AppUtil;
import jp.co.welroro.util.FirebaseAnalyticsLog;
import jp.co.welroro.util.PicassoImageGetter;

public class BindingAdapters {
    /**
     * Shared static formatters using the default locale and time zone; SimpleDateFormat is not
     * thread-safe, so these must only be used from one thread at a time.
     */
    private static final SimpleDateFormat INPUT_YMDHm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat MMDD_TT_JP = new SimpleDateFormat("MM/dd HH:mm");
    private static final SimpleDateFormat MMDD_JP = new SimpleDateFormat("MM/dd");

    /**
     * Underlines the whole text; a null value leaves whatever the view already shows.
     */
    @BindingAdapter(value = "android:underlineText")
    public static void setUnderlineText(TextView view, String text) {
        if (text == null) {
            return;
        }
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
        UnderlineSpan span = new UnderlineSpan();
        spannable.setSpan(span, 0, text.length(), spannable.getSpanFlags(span));
        view.setText(spannable, TextView.BufferType.SPANNABLE);
    }

    /**
     * Zero or negative hides the view but keeps its space (INVISIBLE, not GONE); null or positive
     * shows it. For example, 0 gives INVISIBLE and null gives VISIBLE.
     */
    @BindingAdapter(value = "android:flexibleVisibility")
    public static void setVisibility(View view, Integer visibility) {
        if (visibility != null && visibility <= 0) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs the value through AppUtil.fromHtml and keeps only its string, so any spans from that
     * result are dropped; null leaves the view unchanged.
     */
    @BindingAdapter(value = "android:shortText")
    public static void setText(TextView view, String value) {
        if (value == null) {
            return;
        }
        view.setText(AppUtil.fromHtml(value).toString());
    }

    /**
     * Converts with AppUtil.fromHtml to a plain string first, then parses that string again with
     * Html.fromHtml, passing a PicassoImageGetter on this view as the image getter and no tag
     * handler.
     */
    @BindingAdapter(value = "android:htmlText")
    public static void setHtmlText(TextView view, String value) {
        if (value == null) {
            return;
        }
        PicassoImageGetter picassoImageGetter = new PicassoImageGetter(view);
        String sb = AppUtil.fromHtml(value).toString();
        // The overload taking FROM_HTML_MODE_LEGACY exists only from API 24 (N); older devices use
        // the flag-less one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view.setText(Html.fromHtml(sb, Html.FROM_HTML_MODE_LEGACY, picassoImageGetter, null));
        } else {
            view.setText(Html.fromHtml(sb, picassoImageGetter, null));
        }
    }

    /**
     * Builds a range from two optional timestamps. Both give "MM/dd HH:mm~MM/dd HH:mm", only the
     * start gives "MM/dd HH:mm~", and only the end gives "~MM/dd HH:mm". Neither (null or
     * unparseable) sets null text, which clears the view.
     */
    @BindingAdapter(value = {"android:startPublishAt", "android:endPublishAt"})
    public static void setPublishDate(TextView view, String startPublishAtIn, String endPublishAtIn) {
        Date startPublishAt = null;
        if (startPublishAtIn != null) {
            try {
                startPublishAt = INPUT_YMDHm.parse(startPublishAtIn);
            } catch (Exception e) {
                // A failed parse leaves the date null, the same as a missing value.
                ;
            }
        }
        String startPublishAtOut = null;
        if (startPublishAt != null) {
            startPublishAtOut = MMDD_TT_JP.format(startPublishAt) + "~";
        }
        Date endPublishAt = null;
        if (endPublishAtIn != null) {
            try {
                endPublishAt = INPUT_YMDHm.parse(endPublishAtIn);
            } catch (Exception e) {
                ;
            }
        }
        String publishDate = startPublishAtOut;
        if (endPublishAt != null) {
            publishDate = (publishDate != null ? publishDate : "~") + MMDD_TT_JP.format(endPublishAt);
        }

        view.setText(publishDate);
    }

    /**
     * The view's context when it is MainActivity, or the base context of a single ContextWrapper
     * when that is MainActivity; null otherwise.
     */
    static MainActivity mainActivityOf(View view) {
        if (view.getContext() instanceof MainActivity) {
            return (MainActivity) view.getContext();
        }
        if (view.getContext() instanceof ContextWrapper
                && ((ContextWrapper) view.getContext()).getBaseContext() instanceof MainActivity) {
            return (MainActivity) ((ContextWrapper) view.getContext()).getBaseContext();
        }
        return null;
    }

    @BindingAdapter("bind:onClickGoFlyerDetails")
    public static void setOnClickListenerGoFlyer(View view, Flyer flyerData) {
        // The event is logged when the view is clicked, not when the binding runs.
        if (flyerData == null) {
            return;
        }
        // Any context that doesn't resolve to MainActivity sets no listener.
        final MainActivity activity = mainActivityOf(view);
        if (activity == null) {
            return;
        }
        // The listener captures this flyer and activity at bind time; a later binding of the same
        // view replaces it.
        view.setOnClickListener((view1) -> {
            FirebaseAnalyticsLog.getInstance().sendButtonClickLogEvent(activity, FirebaseLogConstants.EVG_2102_VIEW_FLYER_BUTTON);
            BaseFragment nextFragment = null;
            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(
                    R.anim.slide_in_right, R.anim.slide_out_right,
                    R.anim.slide_in_right, R.anim.slide_out_right);
            if (flyerData.getDisplayType() == 1) {
                // Below Lollipop no fragment is used: it tries an external PDF viewer, then an
                // HTML viewer, then shows a toast. Each exit returns before the transaction is
                // committed, so nothing is pushed on the back stack.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    nextFragment = PDFRendererFragment.newInstance(flyerData.getDisplayResource(), flyerData.getTitle(), FirebaseLogConstants.EVG_FLYER_DETAIL_SCREEN);
                } else {
                    try {
                        Uri uri = Uri.parse(flyerData.getDisplayResource());
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "application/pdf");
                        activity.startActivity(intent);
                        return;
                    } catch (ActivityNotFoundException anf) {
                        try {
                            Uri uri = Uri.parse(flyerData.getDisplayResource());
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(uri, "text/html");
                            activity.startActivity(intent);
                            return;
                        } catch (ActivityNotFoundException anfe) {
                            Toast.makeText(activity, activity.getString(R.string.no_pdf_view), Toast.LENGTH_SHORT).show();
                            return;
                        } catch (Exception e) {

                        }
                        // Reached only when the HTML attempt failed with something other than
                        // ActivityNotFoundException; the first failure is printed and the click
                        // ends.
                        anf.printStackTrace();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
            } else if (flyerData.getDisplayType() == 2) {
                nextFragment = FlyerDetailFragment.newInstance(flyerData);
            } else {
                nextFragment = WebViewFragment.newInstance(flyerData.getDisplayResource(), null, flyerData.getTitle(), FirebaseLogConstants.EVG_FLYER_DETAIL_SCREEN);
            }
            // With no fragment, nothing is added and the toolbar is left alone.
            if (nextFragment == null) return;
            // Adds over the current content instead of replacing it, so back returns to what was
            // shown before.
            fragmentTransaction.add(R.id.container, nextFragment);
            fragmentTransaction.addToBackStack(activity.getResources().getString(R.string.title_fragment_flyer_details));
            fragmentTransaction.commit();
            // Type 2 keeps the toolbar as it is; the other types show the flyer-details title.
            if (flyerData.getDisplayType() != 2) {
                activity.setSupportActionBar(activity.getResources().getString(R.string.title_fragment_flyer_details));
            }
        });
    }

    /**
     * Wraps the whole name in a ClickableSpan whose click does nothing, so the name is drawn in
     * the link colour set here, and LinkMovementMethod makes the span take touches. A null name
     * leaves the view unchanged.
     */
    @BindingAdapter("bind:setStoreName")
    public static void setStoreName(TextView view, String storeName) {
        if (storeName == null) {
            return;
        }
        SpannableString spannableString = new SpannableString(storeName);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
            }
        };
        spannableString.setSpan(clickableSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setLinkTextColor(view.getContext().getResources().getColor(R.color.colorDarkGreen));
        view.setText(spannableString);
    }

    /**
     * Prefixes the store-phone label string and spans only the number after it. For a 4-character
     * label and a 10-digit number the span covers 4 to 14. A null number gives an empty span from
     * 4 to 4, so only the label shows.
     */
    @BindingAdapter("bind:phoneNo")
    public static void setPhoneNumber(TextView view, String phoneNo) {
        String storePhoneNo = view.getContext().getResources().getString(R.string.store_phone_no);
        SpannableString spannableString = new SpannableString(storePhoneNo + (phoneNo != null ? phoneNo : ""));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
            }
        };
        spannableString.setSpan(clickableSpan, storePhoneNo.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setLinkTextColor(view.getContext().getResources().getColor(R.color.colorDarkGreen));

        view.setText(spannableString);
    }

    /**
     * Unlike the two-argument form, a null input leaves the view unchanged, while an unparseable
     * one sets null text and clears it.
     */
    @BindingAdapter(value = "publishAt")
    public static void setPublishDate(TextView view, String publishAtIn) {
        if (publishAtIn == null) {
            return;
        }
        Date publishAt = null;
        try {
            publishAt = INPUT_YMDHm.parse(publishAtIn);
        } catch (Exception e) {
            ;
        }

        view.setText(publishAt != null ? MMDD_TT_JP.format(publishAt) : null);
    }


    /**
     * Same rules as publishAt, but shows only month and day.
     */
    @BindingAdapter(value = "publishAtDate")
    public static void setPublishAtDate(TextView view, String publishAtIn) {
        if (publishAtIn == null) {
            return;
        }
        Date publishAt = null;
        try {
            publishAt = INPUT_YMDHm.parse(publishAtIn);
        } catch (Exception e) {
            ;
        }

        view.setText(publishAt != null ? MMDD_JP.format(publishAt) : null);
    }

    /**
     * Always starts with the expiry label. Null input appends the empty string resource, a parsed
     * date appends "MM/dd HH:mm" and the until string, and an unparseable one leaves the label
     * alone.
     */
    @BindingAdapter(value = "validTo")
    public static void setValidTo(TextView view, String validToIn) {
        String publishAtOut = view.getContext().getString(R.string.expire_date);
        if (validToIn == null) {
            view.setText(publishAtOut + view.getContext().getString(R.string.empty));
            return;
        }
        Date validTo = null;
        try {
            validTo = INPUT_YMDHm.parse(validToIn);
        } catch (Exception e) {

        }
        try {
            if (validTo != null) {
                publishAtOut = publishAtOut + MMDD_TT_JP.format(validTo) + view.getContext().getString(R.string.until);
            }
        } catch (Exception e) {

        }
        view.setText(publishAtOut);
    }

    /**
     * Unlike the flyer adapter, a notice without a display resource also gets no listener.
     */
    @BindingAdapter("bind:onClickGoNewsDetails")
    public static void setOnClickListenerGoNewsDetails(View view, Notice flyerData) {
        if (flyerData == null || flyerData.getDisplayResource() == null) {
            return;
        }
        final MainActivity activity = mainActivityOf(view);
        if (activity == null) {
            return;
        }

        view.setOnClickListener((view1) -> {
            FirebaseAnalyticsLog.getInstance().sendButtonClickLogEvent(activity, FirebaseLogConstants.EVG_1304_VIEW_DETAILS_LINK_BUTTON);
            BaseFragment nextFragment = null;
            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(
                    R.anim.slide_in_right, R.anim.slide_out_right,
                    R.anim.slide_in_right, R.anim.slide_out_right);
            // Without a display type, fall back to the web view
            if (flyerData.getDisplayType() == null) {
                // Writes type 3 into the bound notice itself, so the fallback stays for later
                // clicks and for any other holder of this object.
                flyerData.setDisplayType(3);
            }
            if (flyerData.getDisplayType() == 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    nextFragment = PDFRendererFragment.newInstance(flyerData.getDisplayResource(), flyerData.getTitle(), FirebaseLogConstants.EVG_NEWS_WEB_SCREEN);
                } else {
                    // Same pre-Lollipop fallback as for flyers: PDF viewer, then HTML viewer, then
                    // a toast, each returning before anything is committed.
                    try {
                        Uri uri = Uri.parse(flyerData.getDisplayResource());
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "application/pdf");
                        activity.startActivity(intent);
                        return;
                    } catch (ActivityNotFoundException anf) {
                        try {
                            Uri uri = Uri.parse(flyerData.getDisplayResource());
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(uri, "text/html");
                            activity.startActivity(intent);
                            return;
                        } catch (ActivityNotFoundException anfe) {
                            Toast.makeText(activity, activity.getString(R.string.no_pdf_view), Toast.LENGTH_SHORT).show();
                            return;
                        } catch (Exception e) {

                        }
                        anf.printStackTrace();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
            } else if (flyerData.getDisplayType() == 2) {
                nextFragment = NewsImageFragment.newInstance(flyerData);
            } else {
                // Type 3 and any other unrecognised value open the resource in a web view.
                nextFragment = WebViewFragment.newInstance(flyerData.getDisplayResource(), FirebaseLogConstants.EVG_NEWS_WEB_SCREEN, true);
            }
            if (nextFragment == null) return;
            fragmentTransaction.add(R.id.container, nextFragment);
            fragmentTransaction.addToBackStack(activity.getResources().getString(R.string.title_campaign_details));
            fragmentTransaction.commit();
            {
                // Unlike flyers, every notice type gets the campaign-details title, type 2
                // included.
                activity.setSupportActionBar(activity.getResources().getString(R.string.title_campaign_details));
            }
        });
    }
}
