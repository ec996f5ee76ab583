/*
 * Answers feature switches from AppSettings values and keeps one-time prompts in a private
 * SharedPreferences file, through a lazily created singleton.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.application.MyApplication;

/**
 * 功能开关: 由应用配置决定的开关和本机记下的一次性提示.
 */
public class FeatureFlags {

    private static FeatureFlags instance;
    private final SharedPreferences prefs;

    private FeatureFlags() {
        prefs = MyApplication.getInstance().getSharedPreferences("feature_flags", Context.MODE_PRIVATE);
    }

    public static synchronized FeatureFlags getInstance() {
        if (instance == null) {
            instance = new FeatureFlags();
        }
        return instance;
    }

    /** 启动图不可点击: 没有自定义启动图时 */
    public boolean isSplashClickDisabled() {
        return !AppSettings.CUSTOM_SPLASH_ENABLED;
    }

    /** 引导页只在本版本第一次启动时显示 */
    public boolean shouldShowGuide() {
        // Each call that returns true stores the version, so the next call for the same version
        // returns false. A null version never matches, so it always returns true.
        String version = AppSettings.clientVersion;
        if (version != null && version.equals(prefs.getString("guide_shown_version", null))) {
            return false;
        }
        // apply writes to disk in the background, but the next read already sees the new value.
        prefs.edit().putString("guide_shown_version", version).apply();
        return true;
    }

    public boolean needNewFuncGuide() {
        // Defaults to true until setNeedNewFuncGuide stores a value.
        return prefs.getBoolean("need_new_func_guide", true);
    }

    public void setNeedNewFuncGuide(boolean need) {
        prefs.edit().putBoolean("need_new_func_guide", need).apply();
    }

    /** 未阅读隐私政策时是否允许使用功能 */
    public boolean isAllowOpenedFeatureWithoutReadPrivacy() {
        return !AppSettings.privacyRequired;
    }
}
