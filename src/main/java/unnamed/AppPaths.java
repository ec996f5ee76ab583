package unnamed;

import com.ralreno.oncon.application.MyApplication;

import java.io.File;

/**
 * 应用的本地目录.
 */
public class AppPaths {
    /** 自定义皮肤包的下载与解压目录 */
    public static final String skinDir = new File(MyApplication.getInstance().getFilesDir(), "skin").getPath() + "/";
}
