/** Stand-in for the Facebook SDK (outside service, not available here): share result types. */
package com.facebook.share;

public interface Sharer {
    /** Result of a successful share. */
    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
