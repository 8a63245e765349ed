package jp.co.welroro.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

    @Test
    public void cardScreenGoesToFullBrightnessAndOtherScreensBackToTheSystemLevel() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        AppUtil.setBrightness(activity, 1);
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        AppUtil.setBrightness(activity, 0);
        assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void storeTextSpansBecomeSmallAndBigTagsWithTheirColourKept() {
        assertEquals("a&lt;span style=&quot; color: red;&quot;&gt;&lt;SMALL&gt;b&lt;/SMALL&gt;&lt;/span&gt;c",
                AppUtil.fontsizeTagConverter("a&lt;span style=&quot;font-size: 12px; color: red&quot;&gt;b&lt;/span&gt;c"));
        // A 14px span inside a big one closes BIG for its text and opens it again after.
        assertEquals("&lt;BIG&gt;x&lt;/BIG&gt;y&lt;BIG&gt;z&lt;/BIG&gt;",
                AppUtil.fontsizeTagConverter("&lt;span style=&quot;font-size: 18px&quot;&gt;x"
                        + "&lt;span style=&quot;font-size: 14px&quot;&gt;y&lt;/span&gt;z&lt;/span&gt;"));
        // Also when a plain span lies between them.
        assertEquals("&lt;BIG&gt;a&lt;span&gt;b&lt;/BIG&gt;c&lt;BIG&gt;d&lt;/span&gt;e&lt;/BIG&gt;",
                AppUtil.fontsizeTagConverter("&lt;span style=&quot;font-size: 18px&quot;&gt;a&lt;span&gt;b"
                        + "&lt;span style=&quot;font-size: 14px&quot;&gt;c&lt;/span&gt;d&lt;/span&gt;e&lt;/span&gt;"));
        // Text after the 100th tag is kept.
        String many = "&lt;span&gt;x&lt;/span&gt;".repeat(60) + "tail";
        assertEquals(many, AppUtil.fontsizeTagConverter(many));
    }
}
