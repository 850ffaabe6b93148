package no.calvadex.mobile.util;

/**
 * Severity of a message given to {@link Analytics#log}.
 */
public enum LogLevel {
    ERROR
}
