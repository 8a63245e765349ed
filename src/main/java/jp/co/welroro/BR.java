package jp.co.welroro;

/**
 * The ids of the bindable variables, as the binding classes' setVariable uses them.
 */
public class BR {
    public static final int _all = 0;
    public static final int coupon = 1;
    public static final int item = 2;
}
