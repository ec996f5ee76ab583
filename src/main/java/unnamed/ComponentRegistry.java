/*
 * A lazily created singleton that looks up drawables, colours and strings by resource id through
 * one stored context.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.ralreno.oncon.application.MyApplication;

/**
 * 界面资源(图片、颜色、文字)的统一来源.
 */
public class ComponentRegistry {

    private static ComponentRegistry instance;
    private Context context;

    /**
     * Synchronized so concurrent first calls create a single instance.
     */
    public static synchronized ComponentRegistry getInstance() {
        if (instance == null) {
            instance = new ComponentRegistry();
        }
        return instance;
    }

    /** init 之前也能取资源 */
    public void prepare() {
        // Falls back to the application instance only when no context has been set yet, so lookups
        // work before init is called.
        if (context == null) {
            context = MyApplication.getInstance();
        }
    }

    public void init(Context context) {
        // Keeps the application context rather than the given one, so this long-lived singleton
        // does not hold an activity.
        this.context = context.getApplicationContext();
    }

    public Drawable getDrawable(int resId) {
        prepare();
        return ContextCompat.getDrawable(context, resId);
    }

    public int getColor(int resId) {
        prepare();
        return ContextCompat.getColor(context, resId);
    }

    public String getString(int resId) {
        prepare();
        return context.getString(resId);
    }
}
