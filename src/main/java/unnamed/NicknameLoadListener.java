package unnamed;

/**
 * The listeners under "LISTENER_LoadNickname" as NickNameData tells them: NickNameListener.
 */
public interface NicknameLoadListener {
    void onLoaded(ApiResult result);
}
