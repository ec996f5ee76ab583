/*
 * The defaults chain onAuthLoaded to onAuthChanged to onUserSafetyAuth, so overriding either later
 * method also receives the earlier events.
 */
package unnamed;

/**
 * 用户实名认证信息取到或变化时的通知. 实现 onAuthChanged 或 onUserSafetyAuth 之一.
 */
public interface AuthCallback {
    default void onAuthLoaded(UserSafetyAuth auth) {
        onAuthChanged(auth);
    }

    default void onAuthChanged(UserSafetyAuth auth) {
        onUserSafetyAuth(auth);
    }

    default void onUserSafetyAuth(UserSafetyAuth auth) {
    }
}
