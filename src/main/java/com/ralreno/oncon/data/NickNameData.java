/*
 * Lazily created singleton that serves contact nicknames by mobile number. It reads them either
 * from a local store through UserInfoLoader or from the server through a fixed pool of five
 * threads. A forced load registers a NickNameUpdateThread for the mobile in mThreads, unless one
 * is already registered, and hands it to the pool. That worker fetches the nickname and saves it
 * locally on success. It then notifies every "LISTENER_LoadNickname" listener with the result and
 * removes its own entry from the map. All access to mThreads goes through the synchronized
 * threadDataOper.
 */
package com.ralreno.oncon.data;

import android.text.TextUtils;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.DateUtils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.application.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ApiConstants;
import unnamed.ApiResult;
import unnamed.NicknameLoadListener;
import unnamed.UserInfoLoader;
import unnamed.UserSession;

public class NickNameData {
	/**
	 * Lock for the double-checked creation in getInstance. instance is volatile, so other threads
	 * never see a partly built object.
	 */
	private static final Object obj = new Object();
	public static final int POOL_CAPICITY = 5;
	public static volatile NickNameData instance;
	
	/**
	 * Pending server lookups keyed by mobile number, guarded by the monitor of threadDataOper.
	 */
	public HashMap<String, NickNameUpdateThread> mThreads;
	/** 启动新线程 */
	public ExecutorService threadPool;
	/**
	 * Operation codes accepted by threadDataOper.
	 */
	public final int THREAD_DATA_OPER_GET=0;
	public final int THREAD_DATA_OPER_PUT=1;
	public final int THREAD_DATA_OPER_REMOVE=2;
	public final int THREAD_DATA_OPER_START=3;
	
	UserInfoLoader mHelper;
	
	/**
	 * The loader is bound to the session username at the moment the singleton is first created.
	 * When the stored nickname query version is "2.0", the local store is upgraded once and the
	 * version is moved to "3.0" so the upgrade does not repeat.
	 */
	public NickNameData(){
		mThreads = new HashMap<String,NickNameUpdateThread>();
		mHelper = new UserInfoLoader(UserSession.getInstance().getUsername());
		threadPool = Executors.newFixedThreadPool(POOL_CAPICITY);
        if(TextUtils.equals(MyApplication.getInstance().settings.getContactNicknameQueryVersion(),"2.0")){
            mHelper.upgrade();
            MyApplication.getInstance().settings.setContactNicknameQueryVersion("3.0");
        }
	}
	
	public static NickNameData getInstance(){
		if(null==instance){
			synchronized (obj) {
				if(null==instance){
					instance = new NickNameData();
				}
			}
		}
		return instance;
	}
	
	/**
	 * forceUpdate 为 true 时异步从网络更新，否则从本地数据库读取
	 */
	public NickNameBean loadNickName(String mobile,boolean forceUpdate){
		NickNameBean nickNameBean;
		// A null or empty mobile returns a blank bean without touching the store or the network.
		if(mobile==null || mobile.equals("")){
			nickNameBean = new NickNameBean();
			nickNameBean.mobile = "";
			nickNameBean.name = "";
			return nickNameBean;
		}else{
			// The forced path returns at once with an empty name. The real nickname reaches
			// callers only through the load listeners when the worker finishes.
			if(forceUpdate){
				if (threadDataOper(mobile,THREAD_DATA_OPER_GET,null)==null){
					NickNameUpdateThread updateThread=new NickNameUpdateThread(mobile);
					threadDataOper(mobile,THREAD_DATA_OPER_PUT,updateThread);
				}
				threadDataOper(mobile,THREAD_DATA_OPER_START,null);
				nickNameBean = new NickNameBean();
				nickNameBean.mobile = mobile;
				nickNameBean.name = "";
				return nickNameBean;
			}else{
				// Relies on queryByMobile returning at least five elements, in the order name,
				// update time, enterprise code, enterprise name and abbreviation.
				String[] value = loadNickNameFromDB(mobile);
				nickNameBean = new NickNameBean();
				nickNameBean.mobile = mobile;
				nickNameBean.name = value[0];
				nickNameBean.updTime = value[1];
				nickNameBean.enterCode = value[2];
				nickNameBean.enterName = value[3];
				nickNameBean.enterAbbreviation = value[4];
				return nickNameBean;
			}

		}
	}


	/**
	 * 此方法用于加载联系人昵称，优先从本地获取
	 */
	public NickNameBean loadNickNameEverDay(String mobile){

		NickNameBean nickNameBean;
		String[] value = loadNickNameFromDB(mobile);
		// A record with no stored update time is refreshed from the server.
		if(StringUtils.isEmpty(value[1])){
			return loadNickName(mobile,true);
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date d = sdf.parse(value[1]);
			// 1000*60*60*24 is 86,400,000 ms, one day. A record saved 25 hours ago is refreshed,
			// while one saved 23 hours ago is returned from the store.
			if(System.currentTimeMillis()-d.getTime()>1000*60*60*24){
				return loadNickName(mobile,true);
			}else{
				nickNameBean = new NickNameBean();
				nickNameBean.mobile = mobile;
				nickNameBean.name = value[0];
				nickNameBean.updTime = value[1];
				nickNameBean.enterCode = value[2];
				nickNameBean.enterName = value[3];
				nickNameBean.enterAbbreviation = value[4];
				return nickNameBean;
			}
		} catch (ParseException e) {
			Log.error(e);
			return loadNickName(mobile,true);
		}
	}
	
	/**
	 * Used as a Runnable by the pool: threadDataOper hands it to execute, so run happens on a pool
	 * worker and the Thread itself is never started.
	 */
	public class NickNameUpdateThread extends Thread{
		public String mobile = null;
		public NickNameUpdateThread(String mobile){
			this.mobile = mobile;
		}
		@Override
		public void run() {
			ApiResult netApiResult =  loadNickNameFromServer(mobile);
			try {
				// Any failure while notifying, such as a missing or differently typed listener
				// list, is logged, and the remaining listeners are not called.
				ArrayList<NicknameLoadListener> loader = (ArrayList<NicknameLoadListener>) MyApplication.getInstance().getListeners("LISTENER_LoadNickname");
				for (NicknameLoadListener listener : loader) {
					listener.onLoaded(netApiResult);
					Log.debug("获取昵称，通知监听："+listener);
				}
			} catch (Throwable e) {
				Log.error(e);
			}
			// Removal happens even when notification failed, so the next forced load for this
			// mobile builds a fresh thread.
			threadDataOper(mobile, THREAD_DATA_OPER_REMOVE, null);
		}
		
	}
	

	
	public String[] loadNickNameFromDB(String mobile){
		return mHelper.queryByMobile(mobile);
	}
	
	/**
	 * With the network enabled, a successful reply is saved with the current time as its update
	 * time. If the reply data is not a NickNameBean, a blank bean is stored instead, which still
	 * counts as fresh for the one-day check. With the network disabled, the result has status "0",
	 * no data is attached and nothing is saved.
	 */
	public ApiResult loadNickNameFromServer(String mobile){
		if (AppSettings.networkEnabled) {
			ApiResult api = new ApiConstants(MyApplication.getInstance().getApplicationContext()).getNickName(mobile);
			if(api.isSuccess()){
				NickNameBean nickNameBean ;
				if(api.getData() instanceof NickNameBean){
					nickNameBean = (NickNameBean)api.getData();
				}else{
					nickNameBean = new NickNameBean();
					nickNameBean.name = "";
					nickNameBean.mobile = mobile;
				}
				nickNameBean.updTime = DateUtils.getCurrentDateTime("-", ":");
				saveNickName(nickNameBean);
			}
			return api;
		} else {
			ApiResult api = new ApiResult();
			api.setStatus("0");
			NickNameBean nickNameBean = new NickNameBean();
			nickNameBean.name = "";
			nickNameBean.mobile = mobile;
			return api;
		}
	}
	
	public void saveNickName(NickNameBean nickNameBean){
		mHelper.save(nickNameBean);
	}
	
	/**
	 * Returns the entry stored for the key (GET), the entry it replaced (PUT) or the entry removed
	 * (REMOVE). START always returns null, and it submits the registered thread to the pool only
	 * when the key is present.
	 */
	public synchronized NickNameUpdateThread threadDataOper(String key,int oper,NickNameUpdateThread value){
		NickNameUpdateThread newThread=null;
		switch (oper) {
		case THREAD_DATA_OPER_GET:
			newThread=mThreads.get(key);
			break;
		case THREAD_DATA_OPER_PUT:
			newThread=mThreads.put(key, value);
			break;
		case THREAD_DATA_OPER_REMOVE:
			newThread=mThreads.remove(key);
			break;
		case THREAD_DATA_OPER_START:
			if (mThreads.containsKey(key)){
				Thread curThread=mThreads.get(key);
				threadPool.execute(curThread);
			}
			break;
		default:
			break;
		}
		return newThread;
	}
	
}
