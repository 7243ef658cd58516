/*
 * Supplies margin layout params that also carry a gravity, created with defaults, from XML
 * attributes, or by copying other params.
 */
package app.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.appcompat.R;

public abstract class LayoutSupport {

    /**
     * 重写布局对应的LayoutParams属性
     */
    public static class GravityLayoutParams extends ViewGroup.MarginLayoutParams {
        /**
         * 布局对齐属性
         */
        public int gravity;

        public GravityLayoutParams() {
            super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Defaults to wrap-content in both directions, aligned to the start edge and centred
            // vertically.
            this.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        }

        public GravityLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.ActionBarLayout);
            // Reads layout_gravity through the ActionBarLayout styleable, using NO_GRAVITY when
            // the attribute is absent. The TypedArray is recycled straight after.
            gravity = a.getInt(R.styleable.ActionBarLayout_android_layout_gravity, Gravity.NO_GRAVITY);
            a.recycle();
        }

        public GravityLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            // Only width and height are taken from generic params, and gravity is reset to
            // NO_GRAVITY.
            gravity = Gravity.NO_GRAVITY;
        }

        public GravityLayoutParams(GravityLayoutParams source) {
            super(source);
            // Margins are copied by the MarginLayoutParams constructor, and the source's gravity
            // is kept.
            this.gravity = source.gravity;
        }
    }
}
