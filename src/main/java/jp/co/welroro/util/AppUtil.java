/*
 * Static helpers for views, text and device state: null-safe checks, number parsing with
 * fallbacks, HTML conversion, scroll and fade animations, brightness, URL and network checks,
 * button toggling and an email intent. The largest, fontsizeTagConverter, rewrites entity-escaped
 * span tags into SMALL and BIG tags. It repeatedly finds the earliest tag and tracks open spans on
 * a stack, using parseInt to read pixel sizes. The methods share no state, and several reach the
 * application context through MyApplication.getContext().
 */
package jp.co.welroro.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.co.welroro.R;
import jp.co.welroro.common.MyApplication;

public class AppUtil {

    /**
     * Returns a new empty ArrayList for null and the same list otherwise, so callers can iterate
     * without a null check.
     */
    public static <T> List<T> emptyIfNull(List<T> value) {
        return value == null ? new ArrayList<T>() : value;
    }

    public static boolean isEmpty(List list) {
        return (list == null || list.isEmpty());
    }

    /**
     * Null and zero length both count as empty; a string of only spaces does not.
     */
    public static boolean isEmpty(String str) {
        return (str == null || str.length() == 0);
    }

    /**
     * 文字列を Long キャストして返却する。
     * 文字列のキャストに失敗する場合は null
     *
     * @param src
     * @return
     */
    public static Long parseLongOrNull(String src) {
        try {
            // Null input, non-numeric text and values outside the long range all make
            // Long.parseLong throw NumberFormatException, so each of them yields null.
            return Long.parseLong(src);
        } catch(NumberFormatException e) {
            return null;
        }
    }

    public static Spanned fromHtml(String html) {
        // API 24 and later take a flags argument, where 0 selects the legacy mode; older versions
        // only have the one-argument form.
        return Build.VERSION.SDK_INT >= 24
                ? Html.fromHtml(html, 0)
                : Html.fromHtml(html);
    }

    public static Point getDisplaySize(Activity activity) {
        Display disp = activity.getWindowManager().getDefaultDisplay();
        // Fills a new Point with the default display's width as x and height as y, in pixels.
        Point size = new Point();
        disp.getSize(size);
        return size;
    }

    /**
     * 段落のフォントサイズ変更タグ(span style)を独自タグ(SMALL / BIG)に置換する。
     *
     * @param paramHTML
     * @return
     */
    public static String fontsizeTagConverter(final String paramHTML) {
        // Works on text whose tags are entity-escaped (&lt; and &gt;). Each pass finds the
        // earliest meta, bare span, styled span or closing span, copies the text before it,
        // handles the tag and trims it from targetHTML. Example: 'a&lt;span style=&quot;font-size:
        // 10px;&quot;&gt;b&lt;/span&gt;c' becomes 'a&lt;SMALL&gt;b&lt;/SMALL&gt;c'. Because 10 is
        // below 14, SMALL opens and type 0 is pushed; the closing span pops type 0 and writes the
        // SMALL close; 'c' is copied once no tag remains.
        StringBuilder result = new StringBuilder();
        fromHtml(paramHTML);
        String targetHTML = paramHTML;
        //リッチテキスト内はスパンタグが行の中で2重になることが考えられる。
        // これをスタック構造で処理する。
        Integer[] stack = new Integer[100];
        Integer stackHead = 0;
        // スタックに積むタグの種別
        Integer tagType = 0;
        // At most 100 tags are handled. Text remaining after the 100th iteration is appended
        // to the result unconverted.
        int i;
        for (i = 0; i < 100; i++) {
            Integer posPostFamilyFont = targetHTML.indexOf("&lt;meta ");
            // A missing tag becomes 999999 so any tag that is found compares as earlier; 999999 or
            // more means not found in the checks below.
            if (posPostFamilyFont < 0) posPostFamilyFont = 999999;
            Integer posSpan = targetHTML.indexOf("&lt;span&gt;");
            if (posSpan < 0) posSpan = 999999;
            Integer posSpanStyle = targetHTML.indexOf("&lt;span style=&quot;");
            if (posSpanStyle < 0) posSpanStyle = 999999;
            Integer posEndSpan = targetHTML.indexOf("&lt;/span&gt;");
            if (posEndSpan < 0) posEndSpan = 999999;

            // Spans are still open but no closing tag remains, so the rest is copied unconverted
            // and the scan stops.
            if (stackHead > 0 && posEndSpan >= 999999) {
                System.out.println("fontsizeTagConverter HTML 不正 (</span> が足りないケース)");
                result.append(targetHTML);
                break;
            }
            // No span tag of any kind remains, so the rest is copied and the scan ends; a leftover
            // meta tag on its own is kept in the output.
            if (posSpanStyle >= 999999 && posSpan >= 999999 && posEndSpan >= 999999) {
                result.append(targetHTML);
                break;
            }

            Integer fPos;
            //meta タグは読み飛ばす
            if (posPostFamilyFont >= 0 && posPostFamilyFont < posSpan && posPostFamilyFont < posSpanStyle && posPostFamilyFont < posEndSpan) {
                // A meta tag is dropped from the output up to and including its first '&gt;',
                // which is 4 characters long.
                fPos = targetHTML.indexOf("&gt;");
                if (fPos < 0) {
                    System.out.println("fontsizeTagConverter HTML 不正 (> が足りないケース)");
                    result.append(targetHTML);
                    break;
                }
                result.append(targetHTML.substring(0, posPostFamilyFont));
                targetHTML = targetHTML.substring(posPostFamilyFont);
                fPos = targetHTML.indexOf("&gt;");
                targetHTML = targetHTML.substring(fPos + 4);
                //tag なし
            } else if (posSpan >= 0 && posSpan < posSpanStyle && posSpan < posEndSpan) {
                // A bare span is copied as it stands and recorded as type 6, so its closing tag is
                // also copied unchanged.
                result.append(targetHTML.substring(0, posSpan) + "&lt;span&gt;");
                // 12 is the length of "&lt;span&gt;".
                targetHTML = targetHTML.substring(posSpan + 12);
                tagType = 6; //"6" はスパンのみの意味
                for (Integer i2 = stackHead; i2 > 0; i2--) {
                    stack[i2] = stack[i2 - 1];
                }
                stack[0] = tagType;
                stackHead++;
                //span タグ
            } else if (posSpanStyle >= 0 && posSpanStyle < posEndSpan) {
                fPos = targetHTML.indexOf("&quot;&gt;");
                if (fPos < 0) {
                    System.out.println("fontsizeTagConverter HTML 不正 (\"> が足りないケース)");
                    result.append(targetHTML);
                    break;
                }
                result.append(targetHTML.substring(0, posSpanStyle));
                // 21 is the length of "&lt;span style=&quot;". The style text runs up to
                // "&quot;&gt;".
                targetHTML = targetHTML.substring(posSpanStyle + 21);
                fPos = targetHTML.indexOf("&quot;&gt;");
                String style = targetHTML.substring(0, fPos);
                // Declarations are split on ';'. An entry containing 'font-size: ' sets the size,
                // and one containing 'color:' but not 'background-color:' sets the text color; if
                // several entries match, the last one wins.
                String[] attr = style.split(";", 0);

                String fontSizeStyle = "";
                String fontColorStyle = "";
                for (String s : attr) {
                    if (s.indexOf("font-size: ") >= 0) {
                        fontSizeStyle = s.replaceAll("^ ", "");
                    }
                    if (s.indexOf("background-color:") == -1 && /* font color のみ */ s.indexOf("color:") >= 0) {
                        fontColorStyle = s;
                    }
                }
                // A span is converted only if it has a px font size or a text color; any other
                // styled span goes to the else branch below and is copied unchanged as type 6.
                if ((fontSizeStyle != "" && fontSizeStyle.indexOf("px") >= 0) || fontColorStyle != "") {
                    // 色を開始するタグは前に出力する
                    Boolean isColorFontTag = false;
                    if (fontColorStyle != "") {
                        isColorFontTag = true;
                        // The color is reopened as a span holding only that declaration. Types 1,
                        // 3 and 5 and a color-only type 6 close it again at their closing tag.
                        result.append("&lt;span style=&quot;" + fontColorStyle + ";&quot;&gt;");
                    }

                    if (fontSizeStyle != "" && fontSizeStyle.indexOf("px") >= 0) {
                        /* px で取得 */
                        String sizeStr = fontSizeStyle.substring("font-size: ".length(), fontSizeStyle.indexOf("px"));
                        Integer size = parseInt(sizeStr, 14);
                        if (size.intValue() < 14) {
                            result.append("&lt;SMALL&gt;");
                            tagType = isColorFontTag ? 1 : 0;
                        } else if (size.intValue() > 14) {
                            result.append("&lt;BIG&gt;");
                            tagType = isColorFontTag ? 3 : 2;
                        } else {
                            // Size 14 cancels enclosing SMALL and BIG tags. Walking from the
                            // newest entry, each open SMALL or BIG is closed until an earlier
                            // size-14 entry is reached, because that entry already closed the ones
                            // beneath it; type 6 entries are passed over.
                            for (Integer k = 0; k < stackHead; k++) {
                                if (stack[k] == 0 || stack[k] == 1) {
                                    /* case 0:      小のみ */
                                    /* case 1:      小（かつ色）*/
                                    result.append("&lt;/SMALL&gt;");
                                } else if (stack[k] == 2 || stack[k] == 3) {
                                    /* case 2:      大のみ */
                                    /* case 3:      大（かつ色） */
                                    result.append("&lt;/BIG&gt;");
                                } else if (stack[k] == 4 ||  stack[k] == 5) {
                                    /* case 4:      標準サイズのみ */
                                    /* case 5:      標準サイズ（かつ色） */
                                    break;
                                } else {
                                    if (stack[0] != 6)
                                        System.out.println("fontsizeTagConverter STACK ERROR ");

                                }
                            }
                            tagType = isColorFontTag ? 5 : 4;
                        }
                    } else if (Boolean.valueOf(isColorFontTag)) {
                        tagType = 6; //"6" はスパンのみの意味
                    }

                    // Pushes the new type on top by shifting every entry up one place.
                    for (Integer i2 = stackHead; i2 > 0; i2--) {
                        stack[i2] = stack[i2 - 1];
                    }
                    stack[0] = tagType;
                    stackHead++;
                    // 10 is the length of "&quot;&gt;".
                    targetHTML = targetHTML.substring(fPos + 10);
                } else {
                    // The styled span is copied unchanged up to and including its '&quot;&gt;',
                    // then pushed as type 6.
                    result.append("&lt;span style=&quot;" + targetHTML.substring(0, targetHTML.indexOf("&quot;&gt;") + 10));
                    targetHTML = targetHTML.substring(targetHTML.indexOf("&quot;&gt;") + 10);
                    tagType = 6; //"6" はスパンのみの意味
                    for (Integer i2 = stackHead; i2 > 0; i2--) {
                        stack[i2] = stack[i2 - 1];
                    }
                    stack[0] = tagType;
                    stackHead++;
                }
                //endspan タグ
            } else if (posEndSpan >= 0) {
                // A closing span with nothing open is malformed, so the rest is copied unconverted
                // and the scan stops.
                if (stackHead == 0) {
                    System.out.println("fontsizeTagConverter HTML 不正 (</span> が余ったケース)");
                    result.append(targetHTML);
                    break;
                }
                result.append(targetHTML.substring(0, posEndSpan));
                // 13 is the length of "&lt;/span&gt;".
                targetHTML = targetHTML.substring(posEndSpan + 13);
                // The newest entry decides what a closing span writes. Types 0 to 3 close SMALL or
                // BIG, and the color variants 1 and 3 also close the color span written when they
                // opened.
                if (stack[0] == 0) result.append("&lt;/SMALL&gt;");
                else if (stack[0] == 1) {
                    result.append("&lt;/SMALL&gt;");
                    result.append("&lt;/span&gt;");
                } else if (stack[0] == 2) {
                    result.append("&lt;/BIG&gt;");
                } else if (stack[0] == 3) {
                    result.append("&lt;/BIG&gt;");
                    result.append("&lt;/span&gt;");
                } else if (stack[0] == 4 || stack[0] == 5) {
                    /* case 4:      標準サイズのみ */
                    /* case 5:      標準サイズ（かつ色） */
                    Integer j = 1;
                    // Closing a size-14 span restores the SMALL and BIG tags it cancelled. Entries
                    // below it are counted up to the next size-14 entry, then reopened from the
                    // oldest to the newest. Example: stack [4, 0], a size-14 span inside a 10px
                    // span, gives specialCount 1 and reopens SMALL for the rest of the outer span.
                    Integer specialCount = 0;
                    for (j = 1; j < stackHead; j++) {
                        if ((stack[j] >= 0 && stack[j] <= 3) || stack[j] == 6) {
                            specialCount++;
                        } else if (stack[j] == 4 || stack[j] == 5) {
                            break;
                        } else {
                            System.out.println("fontsizeTagConverter STACK ERROR ");
                            break;
                        }
                    }
                    for (Integer k = specialCount; k > 0; k--) {
                        if (stack[k] == 0 || stack[k] == 1) {
                            /* case 0:      小のみ */
                            /* case 1:      小（かつ色）*/
                            result.append("&lt;SMALL&gt;");
                        } else if (stack[k] == 2 || stack[k] == 3) {
                            /* case 2:      大のみ */
                            /* case 3:      大（かつ色） */
                            result.append("&lt;BIG&gt;");
                        } else if (stack[k] == 4 ||  stack[k] == 5) {
                            /* case 4:      標準サイズのみ */
                            /* case 5:      標準サイズ（かつ色） */
                            System.out.println("fontsizeTagConverter STACK ERROR ");
                        } else {
                            if (stack[0] != 6)
                                System.out.println("fontsizeTagConverter STACK ERROR ");

                        }
                    }
                    // Type 5 also closes the color span it opened.
                    if (stack[0] == 5) {
                        /* case 5:      標準サイズ（かつ色） */
                        result.append("&lt;/span&gt;");
                    }
                } else if (stack[0] == 6) { /* "6" はスパンのみの意味 */
                    result.append("&lt;/span&gt;");
                } else {
                    result.append("&lt;/span&gt;");
                    System.out.println("fontsizeTagConverter STACK ERROR ");
                }
                // Pops the top entry by shifting the remaining entries down one place.
                for (Integer j = 0; j < stackHead - 1; j++) {
                    stack[j] = stack[j + 1];
                }
                stackHead--;
            }
        }
        if (i >= 100) result.append(targetHTML);
        return result.toString();
    }

    public static int parseInt(String str, int defaultValue) {
        // The default is kept whenever parsing fails, including for null input; for example
        // parseInt("12px", 14) returns 14.
        int nRet = defaultValue;
        try {
            nRet = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            /* パースエラーの場合は変更なし */
        }
        return nRet;
    }

    /**
     * DPをピクセルに変換する
     *
     * @param dp
     * @param context
     * @return
     */
    public static float convertDpToPixel(float dp, Context context) {
        // Scales by densityDpi against the 160 dpi baseline: at 480 dpi, 10 dp gives 30 px.
        float px = dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
        return px;

    }

    public static void scrollToTop(final NestedScrollView scrollView) {
        // Animates scrollX and scrollY back to 0 together over 1000 ms; the listener's callbacks
        // do nothing.
        ObjectAnimator x = ObjectAnimator.ofInt(scrollView, "scrollX", 0);
        ObjectAnimator y = ObjectAnimator.ofInt(scrollView, "scrollY", 0);
        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.setDuration(1000);
        animSetXY.playTogether(x, y);
        animSetXY.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        animSetXY.start();
    }

    public static void scrollToTop(final NestedScrollView scrollView, int newsCount) {
        // Runs the same animation as the one-argument version, with the duration chosen from the
        // item count.
        long scrollDurationTmp = 1500;
        // Counts of 5 or less keep 1500 ms. 6–49 take 2000 ms, 50–99 take 3000 ms and 100 or more
        // take 4000 ms.
        if (newsCount > 5 && newsCount < 50){
            scrollDurationTmp =  2000;
        } else if (newsCount >= 50 && newsCount < 100){
            scrollDurationTmp =  3000;
        } else if (newsCount >= 100){
            scrollDurationTmp =  4000;
        }
        ObjectAnimator x = ObjectAnimator.ofInt(scrollView, "scrollX", 0);
        ObjectAnimator y = ObjectAnimator.ofInt(scrollView, "scrollY", 0);
        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.setDuration(scrollDurationTmp);
        animSetXY.playTogether(x, y);

        animSetXY.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        animSetXY.start();

    }
    public static void setBrightness(Activity activity, float brightness) {
        // Any value other than 1 is replaced by the system SCREEN_BRIGHTNESS setting (0 to 255),
        // scaled to the window's 0 to 1. If that setting is missing, the passed value is kept.
        if (brightness != 1) {
            try {
                brightness = Settings.System.getInt(MyApplication.getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255f;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Keeps the screen on, writes screenBrightness into the window attributes and sets them
        // back so the window applies the change. For example, a system setting of 128 gives about
        // 0.502.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowManager.LayoutParams layout = activity.getWindow().getAttributes();
        layout.screenBrightness = brightness;
        activity.getWindow().setAttributes(layout);
    }

    public static boolean isValidUrl(String urlString) {
        // A URL passes only if it is non-empty, can be built as a java.net.URL, satisfies
        // URLUtil.isValidUrl and fully matches Patterns.WEB_URL. Any exception on the way counts
        // as invalid.
        boolean bRet = true;
        
        if(urlString == null || urlString.length() == 0) {
            bRet = false;
        } else {
            try {
                new URL(urlString);
                bRet = URLUtil.isValidUrl(urlString) && Patterns.WEB_URL.matcher(urlString).matches();
            }catch(Exception e) {
                // 不正な URL の場合
                bRet = false;
            }
        }

        return bRet;
    }


    public static void fadeOutCharacter(ImageView view) {
        // Hides the view at once and attaches a 2000 ms accelerating fade from full opacity to
        // none.
        view.setVisibility(View.INVISIBLE);
        final Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
        fadeOutAnimation.setDuration(2000);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(fadeOutAnimation);
        view.setAnimation(animationSet);

    }

    public static void getDeviceResolution(Context context) {
        // Only logs the density bucket. Exactly 0.75 is LDPI, 1.0 up to but not including 1.5 is
        // MDPI, exactly 1.5 is HDPI, up to 2.0 is XHDPI and up to 3.0 is XXHDPI. Any other value,
        // including anything above 3.0, is logged as XXXHDPI.
        float density = context.getResources().getDisplayMetrics().density;
        if (density == 0.75f) {
            Log.d(AppUtil.class.getName(), "Resolution  : LDPI");
        } else if (density >= 1.0f && density < 1.5f) {
            Log.d(AppUtil.class.getName(), "Resolution  : MDPI");
        } else if (density == 1.5) {
            Log.d(AppUtil.class.getName(), "Resolution  : HDPI");
        } else if (density > 1.5 && density <= 2.0) {
            Log.d(AppUtil.class.getName(), "Resolution  : XHDPI");
        } else if (density > 2.0 && density <= 3.0) {
            Log.d(AppUtil.class.getName(), "Resolution  : XXHDPI");
        } else {
            Log.d(AppUtil.class.getName(), "Resolution  : XXXHDPI");
        }


    }

    /**
     * 指定のコンテキストがネットワークに接続しているか否かを判定する。
     *
     * @param context (p) コンテキスト
     * @return ネットワークに接続しているか否か
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Counts only a connected network, so a network still connecting returns false, unlike in
        // ConnectionReceiver; a null active network also returns false.
        return connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    public static boolean isLocationEnabled(Context context) {
        // API 19 and later read the location mode, where a missing setting counts as disabled.
        // Older versions treat any non-empty list of allowed providers as enabled.
        if (Build.VERSION.SDK_INT >= 19) {
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {

            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    public static void showInternetStatus() {
        // Uses the application context, so no activity is needed; the toast appears only when the
        // device is offline.
        if (!isNetworkConnected(MyApplication.getContext())) {
            Toast.makeText(MyApplication.getContext(), MyApplication.getContext().getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        }
    }

    public static boolean isTablet(Context context) {
        // Compares only the screen-size bits of screenLayout, so large and xlarge screens both
        // count as tablets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void disableButton(Button button) {
        // Disables the button, removes its click listener and dims the button itself to half
        // opacity.
        if (button != null) {
            button.setEnabled(false);
            button.setClickable(false);
            button.setOnClickListener(null);
            button.setAlpha(0.5f);
        }
    }

    public static void enableButton(Button button, View.OnClickListener listener) {
        // Reverses disableButton: it re-enables the button, sets the given listener and restores
        // full opacity.
        if (button != null) {
            button.setEnabled(true);
            button.setClickable(true);
            button.setOnClickListener(listener);
            button.setAlpha(1f);
        }
    }

    public static void disableViewWithButton(View view, Button button) {
        // Unlike disableButton, the dimming goes on the separate view and the button's own alpha
        // is left unchanged; each argument may be null.
        if (view != null) {
            view.setAlpha(0.5f);
        }

        if (button != null) {
            button.setEnabled(false);
            button.setClickable(false);
            button.setOnClickListener(null);
        }
    }

    public static void enableViewWithButton(View view, Button button,
                                            View.OnClickListener listener) {
        // Restores the view's opacity and re-enables the button with the given listener; each
        // argument may be null.
        if (view != null) {
            view.setAlpha(1f);
        }

        if (button != null) {
            button.setEnabled(true);
            button.setClickable(true);
            button.setOnClickListener(listener);
        }
    }

    public static Date addDays(Date date, int days) {
        // Calendar.add rolls over months and years, and negative days move backward in the default
        // time zone. For example, adding 3 days to day 30 of a 31-day month gives day 2 of the
        // next month.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /**
     * 宛先と件名を指定してメール作成画面を開く。
     */
    public static void sendEmail(String to, String subject, Context context) {
        try {
            // Passes to and subject as query parameters of a bare mailto: URI, encoded by
            // Uri.Builder; ACTION_SENDTO with that URI targets apps that handle mailto.
            Uri dummyUri = Uri.parse("mailto:");
            final Uri mailTo = dummyUri.buildUpon()
                    .appendQueryParameter("to", to)
                    .appendQueryParameter("subject", subject)
                    .build();
            context.startActivity(new Intent(Intent.ACTION_SENDTO, mailTo));
        } catch (ActivityNotFoundException e) {
            // When no app can handle the intent, a short toast reports it and the exception goes
            // no further.
            Toast.makeText(context, MyApplication.getContext().getString(R.string.no_email_client_error_message), Toast.LENGTH_SHORT).show();
        }
    }


}
