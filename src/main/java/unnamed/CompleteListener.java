/*
 * Receives the finished Task, typed by its result T, once it completes.
 */
package unnamed;

/**
 * 异步任务完成时回调.
 */
public interface CompleteListener<T> {
    void onComplete(Task<T> task);
}
