package unnamed;

/**
 * Registered under "LISTENER_LoadNickname": told when a nickname has been loaded from the server.
 */
public interface NickNameListener extends NicknameLoadListener {
    void onNickNameLoaded(ApiResult result);

    @Override
    default void onLoaded(ApiResult result) {
        onNickNameLoaded(result);
    }

    /**
     * A group member nickname, as "name@abbreviation@enterprise@code". Only listeners that show
     * group nicknames take it.
     */
    default void onNicknameLoaded(String groupId, String memberId, String nickName) {
    }
}
