package sg.vallavio;

/**
 * The stored metadata of a downloaded item is missing or cannot be read.
 */
public class AodStorageException extends Exception {
    public AodStorageException(Throwable cause) {
        super(cause);
    }
}
