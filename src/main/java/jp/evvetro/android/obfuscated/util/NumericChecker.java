package jp.evvetro.android.obfuscated.util;

/**
 * 数字のみで構成された文字列かを判定します.
 */
public final class NumericChecker {

    /** True for one or more ASCII digits; false for null, empty or anything else. */
    public static boolean isNumeric(String text) {
        return text != null && text.matches("[0-9]+");
    }
}
