package unnamed;

/**
 * Result of an asynchronous push-SDK call (turning push on or off).
 */
public abstract class Task<T> {
    public abstract boolean isSuccessful();

    public abstract Exception getException();

    public abstract T getResult();

    public abstract Task<T> addOnCompleteListener(CompleteListener<T> listener);
}
