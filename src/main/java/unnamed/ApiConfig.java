/*
 * Holds mutable static settings for the colleague-circle API. The URLs start empty and the
 * versions at 1.0, and imageDir is computed once when the class loads.
 */
package unnamed;

import com.ralreno.core.util.PathUtils;

/**
 * 同事圈(日志)接口的配置: 接口版本、图片地址和本地图片目录.
 */
public class ApiConfig {
    /** 日志列表接口版本 */
    public static String dataVersion = "1.0";
    public static String cacheVersion = "1.0";
    /** 发表日志接口版本 */
    public static String requestVersion = "1.0";
    /** 分享日志接口版本 */
    public static String interfaceVersion = "1.0";

    /** 图片服务器地址 */
    public static String imageUrl = "";
    public static String friendCircleImageUrl = "";
    public static String baseUrl = "";

    /** 本地图片目录 */
    public static String imageDir = PathUtils.getDataDir() + "/blog/";
}
