/*
 * Subclasses get the Context through the protected constructor, receive the conference with
 * setConf and are then driven by start, pause and release; stateCallback is a public field the
 * owner sets.
 */
package unnamed;

import android.content.Context;

import com.ralreno.oncon.app.conf.ConfInfo;
import com.ralreno.oncon.app.conf.ConfStateCallback;

/**
 * 会议音频通道(普通参会者或旁听者)的基类. 具体实现按类名反射加载, 构造参数为 Context.
 */
public abstract class AudioHelper {

    /** 通道状态变化("connected" 等)时回调 */
    public ConfStateCallback stateCallback;
    protected final Context context;

    protected AudioHelper(Context context) {
        this.context = context;
    }

    public abstract void setConf(ConfInfo conf);

    public abstract void start();

    public abstract void pause();

    public abstract void release();
}
