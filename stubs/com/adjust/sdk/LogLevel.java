/** Stand-in for the Adjust SDK (outside service, not available here): log level of the tracker. */
package com.adjust.sdk;

public enum LogLevel {
    DEBUG,
    SUPRESS
}
