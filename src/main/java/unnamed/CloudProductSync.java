/*
 * Fetches the cloud product catalogue and then the product templates on a background thread. The
 * static start and stop methods share the thread field under the class lock, and start does
 * nothing while the last started thread is still alive.
 */
package unnamed;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.onloc.busi.BusiDealService;

/**
 * 云端产品目录和产品模板: IM启动时在后台取一次存到本地, IM销毁时停止.
 */
public class CloudProductSync {

    private static Thread thread;

    public static synchronized void start() {
        if (thread != null && thread.isAlive()) {
            return;
        }
        thread = new Thread("CloudProductSync") {
            @Override
            public void run() {
                try {
                    BusiDealService service = new BusiDealService(MyApplication.getInstance());
                    service.dealproductGroupGet();
                    // Interruption is checked only here, between the two calls, so a stop during
                    // the catalogue fetch skips the template fetch.
                    if (!isInterrupted()) {
                        service.dealProductDirectorTemplate();
                    }
                } catch (Throwable e) {
                    Log.error(e);
                }
            }
        };
        thread.start();
    }

    public static synchronized void stop() {
        if (thread != null) {
            thread.interrupt();
            // Clearing the field lets the next start create a fresh thread even if the interrupted
            // one is still finishing.
            thread = null;
        }
    }
}
