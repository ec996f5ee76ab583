/*
 * No-argument callback for when the query of the homepage display setting ends.
 */
package unnamed;

/**
 * 首页显示设置查询完成.
 */
public interface HomepageShowListener {
    void finish();
}
