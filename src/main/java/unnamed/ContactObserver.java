/*
 * Reacts to changes in the phone's contacts: it drops ContactDao's cached list so the next lookup
 * rereads the provider, then starts SyncContactChangeService through the application.
 */
package unnamed;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.service.SyncContactChangeService;

/**
 * 手机通讯录变化时清掉联系人缓存, 并启动好友同步服务.
 */
public class ContactObserver extends ContentObserver {

    public ContactObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        ContactDao.clearAll();
        MyApplication app = MyApplication.getInstance();
        app.startService(new Intent(app, SyncContactChangeService.class));
    }
}
