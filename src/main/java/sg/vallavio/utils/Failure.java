package sg.vallavio.utils;

import java.util.NoSuchElementException;

public class Failure<T> implements Result<T> {

    @Override
    public boolean isSuccessful() {
        return false;
    }

    /**
     * A Failure holds no value, so asking for one throws.
     */
    @Override
    public T get() {
        throw new NoSuchElementException("Failure has no value");
    }
}
