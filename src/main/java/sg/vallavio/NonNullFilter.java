package sg.vallavio;

import rx.functions.Func1;

/**
 * Lets every non-null item through.
 */
public class NonNullFilter implements Func1<Object, Boolean> {
    @Override
    public Boolean call(Object item) {
        return item != null;
    }
}
