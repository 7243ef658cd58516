package actions;

import android.view.View;

import com.alrelin.red.LaunchActivity;

/** Click handler of the launch screen button; kind 2 starts the image pick. */
public class ClickAction implements View.OnClickListener {
    private final int kind;
    private final LaunchActivity activity;

    public ClickAction(int kind, LaunchActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Only kind 2 reaches the activity; a button of any other kind does nothing when tapped.
        if (kind == 2) activity.requestImagePick();
    }
}
