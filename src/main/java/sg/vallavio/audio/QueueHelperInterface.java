package sg.vallavio.audio;

/**
 * Passed along by the service states; none of its members is called, so it declares none.
 */
public interface QueueHelperInterface {
}
