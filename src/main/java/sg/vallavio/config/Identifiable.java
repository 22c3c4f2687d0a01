/*
 * Declares one method through which an implementing type reports its string identifier.
 */
package sg.vallavio.config;

public interface Identifiable {
    String getId();
}
