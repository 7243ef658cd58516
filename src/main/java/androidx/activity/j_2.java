package androidx.activity;

/**
 * Styleable attributes of a layout child: index 0 is android:layout_gravity.
 */
public final class j_2 {
    public static final int[] j = { android.R.attr.layout_gravity };

    private j_2() {}
}
