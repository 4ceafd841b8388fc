/** Stand-in for the Facebook SDK (outside service, not available here): SDK error. */
package com.facebook;

public class FacebookException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public FacebookException(String message) {
        super(message);
    }
}
