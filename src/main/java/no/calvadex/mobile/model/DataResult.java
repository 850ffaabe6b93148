package no.calvadex.mobile.model;

/**
 * The value a data load delivers to its callback.
 */
public class DataResult<T> {
    public final T value;

    public DataResult(T value) {
        this.value = value;
    }
}
