// Stand-in for the maker's common library (fxc.dev.common): the in-app review helper over Play In-App Review.
package fxc.dev.common.utils.inAppReview

import android.app.Activity
import com.google.android.play.core.review.ReviewManagerFactory

interface InAppReviewListener {
    fun onReviewComplete() {}

    fun onReviewFailed() {}
}

/** Asks Play for a review flow and launches it; the listener hears whether the flow could be run. */
fun showInAppReview(activity: Activity, listener: InAppReviewListener) {
    val manager = ReviewManagerFactory.create(activity)
    manager.requestReviewFlow().addOnCompleteListener { request ->
        if (request.isSuccessful) {
            manager.launchReviewFlow(activity, request.result).addOnCompleteListener {
                listener.onReviewComplete()
            }
        } else {
            listener.onReviewFailed()
        }
    }
}
