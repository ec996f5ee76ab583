package com.ralreno.oncon.data;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.ContactController;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads a person's primary enterprise record in the background and keeps it; the callback gets
 * the mobile, the kind of record ("personPrimaryEnterInfo") and the record.
 */
public class PersonInfoLoader {

	public interface LoadPersonInfoCallback {
		void personInfoLoaded(String id, String type, Object data);
	}

	public static final String TYPE_PRIMARY_ENTER_INFO = "personPrimaryEnterInfo";

	private static PersonInfoLoader instance;
	private static final HashMap<String, PersonEnterInfoData> cache = new HashMap<String, PersonEnterInfoData>();
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static synchronized PersonInfoLoader getInstance() {
		if (instance == null) {
			instance = new PersonInfoLoader();
		}
		return instance;
	}

	public static void clear() {
		synchronized (cache) {
			cache.clear();
		}
	}

	/** With reload, the record is looked up again even when one is kept. */
	public void loadPersonPrimaryEnterInfo(final String mobile, final boolean reload, final LoadPersonInfoCallback callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				PersonEnterInfoData data;
				synchronized (cache) {
					data = reload ? null : cache.get(mobile);
				}
				if (data == null) {
					ContactController controller = ContactController.getInstance(MyApplication.getInstance());
					data = controller.getPersonEnterInfo(mobile);
					data.sex = controller.getSex(mobile);
					synchronized (cache) {
						cache.put(mobile, data);
					}
				}
				if (callback != null) {
					callback.personInfoLoaded(mobile, TYPE_PRIMARY_ENTER_INFO, data);
				}
			}
		});
	}
}
