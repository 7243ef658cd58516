/*
 * A LocaleDelegate that also serves as a menu callback and a layout inflater factory; each shown
 * override returns null or false or does nothing.
 */
package app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;

import androidx.appcompat.view.menu.MenuBuilder;

public final class PopupDelegate extends LocaleDelegate implements MenuBuilder.Callback, LayoutInflater.Factory2 {

    public static final class ItemCallback {
    }

    public final ItemCallback getItemCallback(int featureId){
        throw null;
    }

    public PopupWindow popupWindow;

    /**
     * Returning null from both factory methods leaves view creation to the inflater's default
     * handling.
     */
    @Override public View onCreateView(View parent, String name, Context context, AttributeSet attrs) { return null; }

    @Override public View onCreateView(String name, Context context, AttributeSet attrs) { return null; }

    @Override public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) { return false; }

    @Override public void onMenuModeChange(MenuBuilder menu) {}
}
