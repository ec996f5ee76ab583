package unnamed;

/**
 * 打开直播间的参数: 直播所属的会话(群)id.
 */
public class LiveRoomParam {
    public String chatId;
}
