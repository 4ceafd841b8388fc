/*
 * Runs the Google Play in-app review flow in two asynchronous steps. requestReview asks the
 * manager for a ReviewInfo, onReviewFlowComplete launches the review with it on success, and
 * onLaunchFlowComplete logs the outcome. A failure at either step is logged and reported through
 * onReviewTriggerFail on SdkBootstrap.callback, with a looked-up string when the exception has no
 * message.
 */
package review

import ad.callback.SdkBootstrap
import ads.sdk.Logger
import StringCipher.StringLookup
import android.app.Activity
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory

object ReviewHelper {

    fun requestReview(activity: Activity) {
        val manager = ReviewManagerFactory.create(activity)
        val request: Task<ReviewInfo> = manager.requestReviewFlow()
        request.addOnCompleteListener { task: Task<ReviewInfo> ->
            onReviewFlowComplete(manager, activity, task)
        }
    }

    fun onReviewFlowComplete(manager: ReviewManager, activity: Activity, task: Task<ReviewInfo>) {
        if (task.isSuccessful) {
            val info = task.result
            // Uses the same manager and activity as the request; success of this task does not
            // tell whether the user actually left a review, since Play Core does not expose that.
            val flow: Task<Void?> = manager.launchReviewFlow(activity, info)
            flow.addOnCompleteListener { flowTask: Task<Void?> ->
                onLaunchFlowComplete(task, flowTask)
            }
        } else {
            Logger.log(StringLookup.lookup("", "") + task.exception?.localizedMessage)
            task.exception?.printStackTrace()
            val cb = SdkBootstrap.callback
            cb?.onReviewTriggerFail(
                task.exception?.localizedMessage ?: StringLookup.lookup("", "")
            )
        }
    }

    fun onLaunchFlowComplete(task: Task<ReviewInfo>, flowTask: Task<Void?>) {
        if (flowTask.isSuccessful) {
            Logger.log(StringLookup.lookup("", ""))
        } else {
            Logger.log(StringLookup.lookup("", "") + flowTask.exception?.localizedMessage)
            val cb = SdkBootstrap.callback
            cb?.onReviewTriggerFail(
                flowTask.exception?.localizedMessage ?: StringLookup.lookup("", "")
            )
        }
    }
}
