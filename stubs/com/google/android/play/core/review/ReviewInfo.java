/** Stand-in for Google Play In-App Review (outside service, not available here): permission to launch one review flow. */
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {
    }
}
