package unnamed;

/**
 * 以名称注册在 MyApplication 上的通用监听, 收到一个结果(可以为null).
 */
public interface CommonListener extends ResultCallback {
}
