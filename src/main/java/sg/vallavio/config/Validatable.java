/*
 * Lets ValidItemFilter drop items whose isValid returns false, such as placeholder Songs.
 */
package sg.vallavio.config;

public interface Validatable {
    boolean isValid();
}
