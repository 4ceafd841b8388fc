/** Stand-in for the Facebook SDK (outside service, not available here): error of a Graph response. */
package com.facebook;

public final class FacebookRequestError {
    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "{FacebookRequestError errorMessage:" + errorMessage + "}";
    }
}
