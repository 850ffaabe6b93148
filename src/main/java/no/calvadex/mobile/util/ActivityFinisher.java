package no.calvadex.mobile.util;

/**
 * Something that can close its screen when its work is done.
 */
public interface ActivityFinisher {
    void finishActivity();
}
