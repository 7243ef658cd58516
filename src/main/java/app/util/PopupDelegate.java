package app.util;

import android.view.LayoutInflater;
import android.widget.PopupWindow;

/**
 * Extends LocaleDelegate without overriding getContext, so it always reports a null context.
 */
public final class PopupDelegate extends LocaleDelegate implements androidx.appcompat.view.menu.e_2.a_2, LayoutInflater.Factory2 {

    public static final class ItemCallback {
    }

    public final ItemCallback getItemCallback(int mFeatureId){
        throw null;
    }

    public PopupWindow popupWindow;
}
