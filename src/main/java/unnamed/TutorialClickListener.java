package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.alrelin.red.R;

/** Opens the tutorial page through the tapped view's context. */
public final class TutorialClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        // The address comes from a string resource; with no app to view it, startActivity throws
        // ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(v.getContext().getString(R.string.tutorial_url)));
        v.getContext().startActivity(intent);
    }
}
