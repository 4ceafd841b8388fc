/** Stand-in for the Facebook SDK (outside service, not available here): HTTP method of a Graph request. */
package com.facebook;

public enum HttpMethod {
    GET
}
