package unnamed;

/**
 * 直播的信息: id, 名称, 开始时间, 时长, 创建者, 简介.
 */
public class LiveInfo {
    public String id;
    public String name;
    public String startTime;
    public String lengthTime;
    public String creatorUsername;
    public String intro;
}
