// Stand-in for Play In-App Review (com.google.android.play.core.review): the Play Store can't be reached here.
// Requesting a review flow always succeeds and the launched flow completes without showing anything, as Play does
// when it decides not to show the review card.
package com.google.android.play.core.review

import android.app.Activity
import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class ReviewInfo internal constructor()

class ReviewManager internal constructor() {
    fun requestReviewFlow(): Task<ReviewInfo> = Tasks.forResult(ReviewInfo())

    fun launchReviewFlow(activity: Activity, reviewInfo: ReviewInfo): Task<Unit> = Tasks.forResult(Unit)
}

object ReviewManagerFactory {
    fun create(context: Context): ReviewManager = ReviewManager()
}
