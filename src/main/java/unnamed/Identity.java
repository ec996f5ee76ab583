package unnamed;

/**
 * 用户当前选的身份. 存为类型前缀("personal", "community", "enterprise")加JSON对象.
 */
public abstract class Identity {
    public abstract void parse(String str);
}
