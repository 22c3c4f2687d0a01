package sg.vallavio.integration;

import rx.functions.Func1;

import sg.vallavio.config.Validatable;

/**
 * Lets through the items that say they are valid.
 */
public class ValidItemFilter<T extends Validatable> implements Func1<T, Boolean> {
    @Override
    public Boolean call(T item) {
        return item.isValid();
    }
}
