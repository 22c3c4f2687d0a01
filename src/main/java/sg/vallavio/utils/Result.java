package sg.vallavio.utils;

/**
 * The outcome of a lookup: a Success holding a value, or a Failure holding none.
 */
public interface Result<T> {
    boolean isSuccessful();

    T get();
}
