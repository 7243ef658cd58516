package callbacks

import com.alrelin.red.EditorActivity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager

/**
 * The answer to an in-app review request: on success it launches the review flow and records that the
 * prompt was shown, so it is asked once; on failure (no store) nothing changes.
 */
class ReviewFlowListener(
    private val manager: ReviewManager,
    private val kind: Int,
    private val activity: EditorActivity
) : OnCompleteListener<ReviewInfo> {
    override fun onComplete(task: Task<ReviewInfo>) {
        // On failure the flag stays false, so a later request can ask again.
        if (!task.isSuccessful) return
        manager.launchReviewFlow(activity, task.result)
        // The flag is set in memory for this session and also stored under reviewKey, so the
        // prompt is skipped on later starts.
        activity.reviewRequested = true
        activity.sPref.edit().putBoolean(activity.reviewKey, true).apply()
    }
}
