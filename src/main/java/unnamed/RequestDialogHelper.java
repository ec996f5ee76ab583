/*
 * Runs app server requests on a new background thread per call, showing a shared loading dialog
 * while each runs and passing each outcome to one ResultListener. Each public request method wraps
 * its call in an ApiTask and passes it to runWithDialog or runWithDialogMessage. Those runners
 * show the dialog, start the thread, turn a null result into status "1" and dismiss the dialog
 * afterwards. The showDialog and loadingType fields are read when a request starts, so
 * setDialogState, setShowDialog or the methods that clear showDialog must come before the request
 * they affect. Cancelling the dialog cancels the shared ApiConstants and informs the
 * CancelListener.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.friendcircle.DynamicInfo;
import com.ralreno.oncon.app.im.util.FaceUtils;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.CompanyData;
import com.ralreno.oncon.data.EduExperienceData;
import com.ralreno.oncon.data.GifFaceData;
import com.ralreno.oncon.data.PersonalContactData;
import com.ralreno.oncon.data.PrivateConfigInfo;
import com.ralreno.oncon.data.TopContactData;
import com.ralreno.oncon.data.UI_ActivityLocationInfo;
import com.ralreno.oncon.data.UserBaseInfoData;
import com.ralreno.oncon.data.WorkExperienceData;
import com.ralreno.oncon.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestDialogHelper implements DialogInterface.OnCancelListener {
	/**
	 * Created once in the constructor and reused by every request; overlapping requests share it,
	 * so the first one to finish dismisses it for all of them.
	 */
	private LoadingDialog progressDialog;
	/**
	 * Shared service for most requests and the only object onCancel cancels; register,
	 * uploadHeadPhoto and the ContactApi, CircleBlogApi and ConnectionsController calls build
	 * their own clients per call instead.
	 */
	private ApiConstants service;
	/**
	 * Persists across requests: a method that sets it to false (refreshStatus, loadStatus,
	 * syncContacts, fetchIfEnabled with false) leaves later requests without a dialog until it is
	 * set true again.
	 */
	private boolean showDialog = true;
	private Context context;
	private CancelListener cancelListener;
	private ResultListener resultListener;
	/**
	 * One-shot tip selector: runWithDialog resets it to 0 after using it, but only when the dialog
	 * is shown. With showDialog false, a pending TYPE_REGISTER or TYPE_LOGIN carries over to the
	 * next request that shows the dialog.
	 */
	private int loadingType;
	public static final int TYPE_REGISTER = 1;
	public static final int TYPE_LOGIN = 2;

	/**
	 * Registers this helper as the dialog's cancel listener, so a user cancel reaches onCancel;
	 * the context is kept for resources and for the per-call API clients.
	 */
	public RequestDialogHelper(Context context, ResultListener l) {
		this.context = context;
		this.resultListener = l;
		service = new ApiConstants(context);
		progressDialog = new LoadingDialog(context,
				R.style.NormalProgressDialog);
		progressDialog.setLoadingText(context
				.getString(R.string.loading));
		progressDialog.setOnCancelListener(this);

	}

	public void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
	}
	
	/**
	 * Only a cancelable dialog can be cancelled by the user, which is the path that triggers
	 * onCancel.
	 */
	public void setProgressCancelable(boolean cancelable){
		progressDialog.setCancelable(cancelable);		
	}

	public void setProgressMessage(String msg) {
		progressDialog.setLoadingText(msg);
	}

	public void setCancelListener(CancelListener l) {
		this.cancelListener = l;
	}

	/**
	 * A null task returns at once, with no dialog and no listener call. When loadingType is 0 the
	 * tip is not touched, so it keeps whatever was set last, including a sync tip left by
	 * runWithDialogMessage.
	 */
	private void runWithDialog(final ApiTask task) {
		if( task == null ) return;
		try {
			
			if (showDialog) {
				if(this.loadingType == TYPE_REGISTER){
					progressDialog.setTip(context.getResources().getText(
							R.string.tip_register_loading));
					this.loadingType = 0;
				}else if(this.loadingType == TYPE_LOGIN){
					progressDialog.setTip(context.getResources().getText(
							R.string.tip_login_loading));
					this.loadingType = 0;
				}
				progressDialog.show();
			}
			final boolean shown = showDialog;
			// The listener is invoked on this new thread, not the caller's, so a listener must
			// move any UI work to the main thread itself.
			new Thread(new Runnable() {

				@Override
				public void run() {					
					ApiResult ar = task.run();
					if(ar != null){
						if(resultListener != null){
							resultListener.finish(ar);
						}						
					}else{
						// A null task result still produces a callback, with status "1" and no
						// object, so the listener hears back for every task that returns.
						ar = new ApiResult();
						ar.setStatus("1");
						if(resultListener != null){
							resultListener.finish(ar);
						}
					}
					// The flag value captured when the request started decides the dismiss, so a
					// later change of showDialog does not affect this request.
					if (shown) {
						dismissDialog();
					}
				}
			}).start();
		} catch (Exception e) {
			Log.error(e);
		}
	}

	/**
	 * Unlike runWithDialog, the tip comes from resMsg and is set even when the dialog stays
	 * hidden. It remains for later runWithDialog requests whose loadingType is 0, and loadingType
	 * is ignored here.
	 */
	private void runWithDialogMessage(final ApiTask task, int resMsg) {
		if( task == null ) return;
		try {
			progressDialog.setTip(context.getResources().getText(resMsg));
			if (showDialog) {
				progressDialog.show();
			}
			final boolean shown = showDialog;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// If the task throws, the exception is logged, the listener gets no result,
					// and the dialog is still dismissed when it was shown.
					try {
						ApiResult ar = task.run();
						if(ar != null){
							if(resultListener != null){
								resultListener.finish(ar);
							}						
						}else{
							ar = new ApiResult();
							ar.setStatus("1");
							if(resultListener != null){
								resultListener.finish(ar);
							}
						}
						if (shown) {
							dismissDialog();
						}
					} catch (Exception e) {
						Log.error(e);
						if (shown) {
							dismissDialog();
						}
					}
				}
			}).start();
		} catch (Exception e) {
			Log.error(e);
		}
	}

	/**
	 * The isShowing check makes a second dismiss a no-op, whether it comes from an overlapping
	 * request or follows a user cancel; any exception is only printed.
	 */
	private void dismissDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One blocking server call, run on the worker thread; a null return is turned into a status
	 * "1" result by the runner.
	 */
	private interface ApiTask {
		public ApiResult run();
	}

	public void register(final String username, final String password) {
		// Set before runWithDialog so that the shown dialog uses the register tip; runWithDialog
		// clears it once used.
		loadingType = TYPE_REGISTER;
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				// Goes through a new NetworkClient instead of the shared service, so the
				// service.cancel() in onCancel is not made on the object handling this request.
				return new NetworkClient(context).requestParams("m1_contact_register", 30000,
						"username", username, "password", password);
			}
		});
	}

	/** content is the Base64 of the picture, ext its file type ("png"). */
	public void uploadHeadPhoto(final String username, final String ext, final String content) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				return new NetworkClient(context).requestParams("m1_contact_upload_head", 60000,
						"username", username, "ext", ext, "content", content);
			}
		});
	}

	public void fetchList() {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				return service.fetchList();
			}
		});
	}

	public void fetchAccount(final String custId) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				return service.fetchAccount(custId);
			}
		});
	}

	public void sendPrivate(final String todepartmentid, final String msgbody,
			final String messageid, final String groupid) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				// Uses a new ContactApi per call rather than the shared service.
				return new ContactApi(context).sendPrivate(todepartmentid,
						msgbody, messageid, groupid);
			}
		});
	}

	public void saveMap(final String custId,
			final Map<String, String> custdetails) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				return service.saveMap(custId, custdetails);
			}
		});
	}

	public void removeItem(final String groupId) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				return service.removeItem(groupId);
			}
		});
	}

	public void verifyAccount(final String custId, final String code) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				// The JSON reply is wrapped by hand: its "status" string becomes the result status
				// and the whole object is attached, while a null reply or a missing status gives
				// "1". The service call sits outside the try, so only errors while reading the
				// reply are caught here.
				JSONObject jsonObj = service.verifyAccount(custId, code);
				ApiResult ar = new ApiResult();
				try {
					if (jsonObj != null && !jsonObj.isNull("status")) {
						ar.setStatus(jsonObj.getString("status"));
						ar.setObj(jsonObj);
					} else {
						ar.setStatus("1");
					}
				} catch (Exception e) {
					Log.error(e);
					ar.setStatus("1");
				}
				return ar;
			}
		});

	}

	public void fetchCurrent() {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				return service.fetchCurrent();
			}
		});
	}

	public void bindAccount(final String role, final String nickName,
			final String custId) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				// Same wrapping as verifyAccount with "1" as the fallback status; most other
				// JSON-returning calls below use "-1" instead.
				JSONObject jsonObj = service.bindAccount(role, nickName,
						custId);
				ApiResult ar = new ApiResult();
				try {
					if (jsonObj != null && !jsonObj.isNull("status")) {
						ar.setStatus(jsonObj.getString("status"));
						ar.setObj(jsonObj);
					} else {
						ar.setStatus("1");
					}
				} catch (Exception e) {
					Log.error(e);
					ar.setStatus("1");
				}
				return ar;
			}
		});

	}

	public void fetchProfile() {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				return service.fetchProfile();
			}
		});
	}

	public void fetchDetail(final String userId) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				return service.fetchDetail(userId);
			}
		});

	}

	public void loadItem(final String customerid) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				return service.loadItem(customerid);
			}
		});

	}

	public void fetchFriend(final String start, final String end) {
		runWithDialog(new ApiTask() {

			@Override
			public ApiResult run() {
				// Goes through a new CircleBlogApi per call, with start and end passed through
				// unchanged.
				return new CircleBlogApi(context).getCircleRelation(start,
						end);
			}
		});
	}

	public void fetchIfEnabled(boolean showDlg, final String custId) {
		// When AppSettings.queryEnabled is false nothing runs and no callback is made. Otherwise
		// showDlg overwrites showDialog for this request and every later one.
		if (AppSettings.queryEnabled) {
			showDialog = showDlg;
			runWithDialog(new ApiTask() {
				@Override
				public ApiResult run() {
					return service.fetchByCustId(custId);
				}
			});
		}
	}

	public void queryPage(final String groupClassify,
			final String groupClassifyValue, final String custType,
			final int start, final int limit) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				return service.queryPage(groupClassify, groupClassifyValue,
						custType, start, limit);
			}
		});
	}

	public void checkAndFetch(final String custId, final String custType,
			final String orderType, final String queryType) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				// The plain string reply becomes the status. For a reply StringUtils reports as
				// empty, the task returns null and runWithDialog reports status "1"; a reply "0"
				// gives status "0".
				ApiResult ar = null;
				String msg = service.checkAndFetch(custId, custType, orderType,
						queryType);
				if (!StringUtils.isEmpty(msg)) {
					ar = new ApiResult();
					ar.setStatus(msg);
				}
				return ar;
			}
		});
	}

	public void sendCustMessage(final String custType, final String custId,
			final String msg) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				return service.sendCustMessage(custType, custId, msg);
			}
		});
	}

	public void queryById(final String id) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				return service.queryById(id);
			}
		});
	}

	public void queryCustRelation(final String custId, final String scustId) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				return service.queryCustRelation(custId, scustId);
			}
		});

	}

	public void queryWithArgs(final String custId, final String custname,
			final String contactid, final String contactname) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				return service.queryWithArgs(custId, custname, contactid,
						contactname);
			}
		});

	}

	/** 分享链接换成短链接, 成功时 data 为短链接 */
	public void queryWithArgs(final String channel, final String url) {
		// This two-argument overload shares its name with the four-argument queryWithArgs above
		// but calls getShortUrl.
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				return service.getShortUrl(channel, url);
			}
		});
	}

	public void updateTags(final String username, final String tags, final String token) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				return service.updateTags(username, tags, token);
			}
		});
	}

	public void recommend(final String mobile, final String contacts, final String type) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				return service.recommend(mobile, contacts, type);
			}
		});
	}

	public void updateEmail(final String name, final String email) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				return service.updateEmail(name, email);
			}
		});

	}

	public void syncPersonalContacts(final String contactsName,
			final String remark, final String mobileNumber, final String email,
			final String userid, final ArrayList<PersonalContactData> list) {
			// Runs through runWithDialogMessage with the contact-sync tip; a missing reply or
			// status, or an error while reading it, gives status "-1".
			runWithDialogMessage(new ApiTask() {
				@Override
				public ApiResult run() {
					JSONObject jsonObj = service.syncPersonalContacts(contactsName, remark,
							mobileNumber, email, userid, list);
					ApiResult ar = new ApiResult();
					try {
						if (jsonObj != null && !jsonObj.isNull("status")) {
							ar.setStatus(jsonObj.getString("status"));
							ar.setObj(jsonObj);
						} else {
							ar.setStatus("-1");
						}
					} catch (Exception e) {
						Log.error(e);
						ar.setStatus("-1");
					}
					return ar;
				}
			}, R.string.sync_contact_sync_doing);

	}
	public void refreshStatus(){
		// Clears showDialog before running and never restores it, so this request and later ones
		// run without a dialog until setShowDialog or setDialogState turns it back on.
		showDialog = false;
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				JSONObject jsonObj = service.fetchStatus();
				ApiResult ar = new ApiResult();
				try {
					if (jsonObj != null && !jsonObj.isNull("status")) {
						ar.setStatus(jsonObj.getString("status"));
						ar.setObj(jsonObj);
					} else {
						ar.setStatus("-1");
					}
				} catch (Exception e) {
					Log.error(e);
					ar.setStatus("-1");
				}
				return ar;
			}
		});
	}
	public void loadStatus(final String status,final String noDisturb) {
		// Same dialog and wrapping behaviour as refreshStatus; the third service argument is
		// always null from here.
		showDialog = false;
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				JSONObject jsonObj = service.loadStatus(status, noDisturb, null);
				ApiResult ar = new ApiResult();
				try {
					if (jsonObj != null && !jsonObj.isNull("status")) {
						ar.setStatus(jsonObj.getString("status"));
						ar.setObj(jsonObj);
					} else {
						ar.setStatus("-1");
					}
				} catch (Exception e) {
					Log.error(e);
					ar.setStatus("-1");
				}
				return ar;
			}
		});
	}
	public void sendFriendRequest(final String companyId, final String custId,
			final String custName, final String pcringing, final String remark,final String v) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				// Builds a new ConnectionsController with a null second argument for each call.
				return new ConnectionsController(context, null)
						.sendFriendRequest(companyId, custId, custName, pcringing,
								remark,v);
			}
		});

	}
	
	public void saveTopContacts(final ArrayList<TopContactData> list,
			final String custType) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				return service.saveTopContacts(list, custType);
			}
		});

	}
	public void sendConnectionMessage(final String custId, final String msg) {
		runWithDialog(new ApiTask() {

			@Override
			public ApiResult run() {
				return new ConnectionsController(context, null).sendConnectionMessage(custId, msg);
			}
		});
	}
	public void fetchCount() {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				return service.fetchCount();
			}
		});
	}
	
	/**
	 * Maps a login type code to a stored account id: "0" to getWeiboSinaId, "5" to
	 * getWeiboTecentId, "1" to getQqId; any other value, including null, gives null. From
	 * fetchWithType it runs on the worker thread.
	 */
	public String getAccountValue(String type) {
		if ("0".equals(type)) {
			return MyApplication.getInstance().settings.getWeiboSinaId();
		} else if ("5".equals(type)) {
			return MyApplication.getInstance().settings.getWeiboTecentId();
		} else if ("1".equals(type)) {
			return MyApplication.getInstance().settings.getQqId();
		}
		return null;
	}

	public void fetchPairInfo(final String custId, final String scustId) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				return service.fetchPairInfo(custId, scustId);
			}
		});
	}

	public void fetchWithType(final String type, final String custName) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				ApiResult ar = new ApiResult();
				// Here the service call itself is inside the try, so an exception from it also
				// yields status "-1" instead of escaping the worker thread.
				try {
					// FaceUtils.loginType is used both as the type sent and as the key for
					// getAccountValue, so the two always agree.
					JSONObject jsonObj = service.fetchWithType(type,
							FaceUtils.loginType, getAccountValue(FaceUtils.loginType),
							custName);
					if (jsonObj != null && !jsonObj.isNull("status")) {
						ar.setStatus(jsonObj.getString("status"));
						ar.setObj(jsonObj);
					} else {
						ar.setStatus("-1");
					}
				} catch (Exception e) {
					Log.error(e);
					ar.setStatus("-1");
				}
				return ar;
			}
		});
	}

	public void fetchRelation(final String customerseq,
			final String customerseqfather) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				return service.fetchRelation(customerseq, customerseqfather);
			}
		});
	}

	public void loadGifFaces(final String oncon_id, final String queryType) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				// A non-empty reply gives status "0" with a parsed list; an empty reply returns
				// null, which the runner reports as status "1". Picture paths are resolved against
				// the current user's FaceManager picPath.
				ApiResult ar = null;
				String jsonStr = service.getGifFaceJson(oncon_id);
				if (!StringUtils.isEmpty(jsonStr)) {
					ar = new ApiResult();
					String picPath = FaceManager.getInstance(
							UserSession.getInstance().getUsername()).picPath;
					ArrayList<GifFaceData> gifList = FaceManager
							.parseGifFaces(jsonStr, picPath, queryType);
					ar.setStatus("0");
					ar.setObj(gifList);
				}
				return ar;
			}
		});
	}

	public void loadGifFacesSimple(final String oncon_id) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				// Same as loadGifFaces, but parseAllGifFaces reads every face and takes no
				// queryType.
				ApiResult ar = null;
				String jsonStr = service.getGifFaceJson(oncon_id);
				if (!StringUtils.isEmpty(jsonStr)) {
					ar = new ApiResult();
					String picPath = FaceManager.getInstance(
							UserSession.getInstance().getUsername()).picPath;
					ArrayList<GifFaceData> gifList = FaceManager
							.parseAllGifFaces(jsonStr, picPath);
					ar.setStatus("0");
					ar.setObj(gifList);
				}
				return ar;
			}
		});
	}

	public void loadGifFace(final String oncon_id, final String queryType) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				// Single-face variant: the result object is one GifFaceData instead of a list.
				ApiResult ar = null;
				String jsonStr = service.getGifFaceJson(oncon_id);
				if (!StringUtils.isEmpty(jsonStr)) {
					ar = new ApiResult();
					String picPath = FaceManager.getInstance(
							UserSession.getInstance().getUsername()).picPath;
					GifFaceData gifFace = FaceManager
							.parseGifFace(jsonStr, picPath, queryType);
					ar.setStatus("0");
					ar.setObj(gifFace);
				}
				return ar;
			}
		});
	}

	public void syncContacts(final String custName, final String custType,
			final String phoneNo, final String custIdentify,
			final String eccontractid, final String workMail) {
		// Set to false before runWithDialogMessage, so the sync tip is applied but the dialog
		// stays hidden, and the false flag remains for later requests.
		showDialog = false;
		runWithDialogMessage(new ApiTask() {
			@Override
			public ApiResult run() {
				JSONObject jsonObj = service.syncContacts(custName, custType,
						phoneNo, custIdentify, eccontractid, workMail);
				ApiResult ar = new ApiResult();
				try {
					if (jsonObj != null && !jsonObj.isNull("status")) {
						ar.setStatus(jsonObj.getString("status"));
						ar.setObj(jsonObj);
					} else {
						ar.setStatus("-1");
					}
				} catch (Exception e) {
					Log.error(e);
					ar.setStatus("-1");
				}
				return ar;
			}
		}, R.string.sync_contact_sync_doing);

	}

	public void updateCustFlags(final String custId, final String mailFlag,
			final String pcRingingFlag) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				return service.updateCustFlags(custId, mailFlag, pcRingingFlag);
			}
		});
	}

	public void updateWithFlag(final String custId, final ContactFilter mailFlag,
			final boolean notify, final String sms) {
		runWithDialog(new ApiTask() {

			@Override
			public ApiResult run() {
				return service.updateWithFlag(custId, mailFlag, notify, sms);
			}
		});
	}
	
	public void publishAsync(final String dynamicText, final String posTitle , final String posUrl) {
		runWithDialog(new ApiTask() {

			@Override
			public ApiResult run() {		
				// Posts through a new CircleBlogApi; publishMoment below does the same through
				// publishBlogByVersion, passing every argument straight through.
				return new CircleBlogApi(context)
				.publishAsync(dynamicText, posTitle,posUrl);
			}
		});
	}
	public void publishMoment(final String content, final String location,
			final String tags, final String type, final int androidWhoCan,
			final String androidWhoDes, final String imagePath,
			final HashMap<String,CompanyData> userInfos, 
			final UI_ActivityLocationInfo mUI_ActivityLocationInfo,
			final String selectedTopic,final DynamicInfo sickcaller) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {				
				return new CircleBlogApi(context).publishBlogByVersion(content, location,
						tags, type, androidWhoCan, androidWhoDes, imagePath,userInfos,mUI_ActivityLocationInfo,selectedTopic,sickcaller);
			}
		});
	}

	public void queryFavorite(final String favoriteId, final String keyName) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {

				return service.queryFavorite(favoriteId, keyName);
			}
		});
	}

	public void fetchBySingle(final String shortCode) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {

				return service.fetchBySingle(shortCode);
			}
		});
	}

	public void sendMessage(final String toSickName, final String description,
			final String groupId) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				return new ConnectionsController(context, null)
						.sendMessage(toSickName, description, groupId);
			}
		});
	}

	public void fetchHome() {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				return service.fetchHome();
			}
		});
	}

	public void queryCustType(final String custType, final String expand) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				return service.queryCustType(custType, expand);
			}
		});
	}

	public void loadRecord(final String crmId) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				return service.loadRecord(crmId);
			}
		});
	}

	public void fetchStatus() {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				// Same request and "-1" wrapping as refreshStatus, but showDialog is left as it
				// is, so a dialog appears when the flag is true.
				JSONObject jsonObj = service.fetchStatus();
				ApiResult ar = new ApiResult();
				try {
					if (jsonObj != null && !jsonObj.isNull("status")) {
						ar.setStatus(jsonObj.getString("status"));
						ar.setObj(jsonObj);
					} else {
						ar.setStatus("-1");
					}
				} catch (Exception e) {
					Log.error(e);
					ar.setStatus("-1");
				}
				return ar;
			}
		});
	}

	public void fetchByKey(final String customerseq) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				return service.fetchByKey(customerseq);
			}
		});
	}

	public void fetchSync() {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				// Same JSON wrapping with "-1" as the fallback; only errors while reading the
				// reply are caught.
				JSONObject jsonObj = service.fetchSync();
				ApiResult ar = new ApiResult();
				try {
					if (jsonObj != null && !jsonObj.isNull("status")) {
						ar.setStatus(jsonObj.getString("status"));
						ar.setObj(jsonObj);
					} else {
						ar.setStatus("-1");
					}
				} catch (Exception e) {
					Log.error(e);
					ar.setStatus("-1");
				}
				return ar;
			}
		});

	}

	public void saveUserInfo(final UserBaseInfoData uInfo) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				return service.saveUserInfo(uInfo);
			}
		});
	}

	public void checkValue(final String value, final String cellphone, final String crmApp) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				String msg = service.checkValue(value, cellphone, crmApp);
				ApiResult ar = new ApiResult();
				// The string reply becomes the status directly, and an empty reply becomes "1"; a
				// reply "0" stays "0".
				ar.setStatus(StringUtils.isEmpty(msg) ? "1" : msg);
				return ar;
			}
		});
	}
	
	public void savePrivateConfig(final PrivateConfigInfo privateConfigInfo) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				return service.savePrivateConfig(privateConfigInfo);
			}
		});
	}

	public void saveSixFields(final String signature, final String department,
			final String fwNum, final String companyJob,
			final String bizPhoneNum, final String companyName) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				return service.saveSixFields(signature, department, fwNum,
						companyJob, bizPhoneNum, companyName);
			}
		});
	}

	public void saveEducation(final EduExperienceData eduData) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				return service.saveEducation(eduData);
			}
		});
	}

	public void deleteEducation(final EduExperienceData eduData) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				return service.deleteEducation(eduData);
			}
		});
	}

	public void saveWork(final WorkExperienceData workData) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				return service.saveWork(workData);
			}
		});
	}

	public void deleteWork(final WorkExperienceData workData) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				return service.deleteWork(workData);
			}
		});
	}

	public void fetchByUser(final String userId) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				return service.fetchByUser(userId);
			}
		});
	}

	public void fetchByName(final String userName) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				return service.fetchByName(userName);
			}
		});
	}

	public void updateSettings(final String isEmpyhAllContacts,
			final String source) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				return service.updateSettings(isEmpyhAllContacts, source);
			}
		});
	}

	public void queryConfig(final String val, final String k) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				return service.queryConfig(val, k);
			}
		});
	}

	public void updateConfig(final String val, final String k, final String v) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				return service.updateConfig(val, k, v);
			}
		});
	}

	public void setConfig(final String k, final String v) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				return service.setConfig(k, v);
			}
		});

	}

	public void fetchAll() {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				return service.fetchAll();
			}
		});
	}

	public void fetchByProfile(final String companyName,
			final String companyLevel, final String companyReport,
			final String reportProvince, final String custType,
			final String custId) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				return service.fetchByProfile(companyName, companyLevel,
						companyReport, reportProvince, custType, custId);
			}
		});
	}

	public void queryPaged(final String scene, final String listingsource,
			final String telnumber, final String invoicetime,
			final String currentPage, final String pagesize, final int orderType,
			final int pageIndex) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				return service.queryPaged(scene, listingsource, telnumber,
						invoicetime, currentPage, pagesize, orderType,
						pageIndex);
			}
		});
	}

	public void submitAndCheck(final String account, final String type,
			final String value, final String msg) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				String result = service.submitAndCheck(account, type,
						value, msg);
				ApiResult ar = new ApiResult();
				// Same string-to-status rule as checkValue.
				ar.setStatus(StringUtils.isEmpty(result) ? "1" : result);
				return ar;
			}
		});
	}

	public void fetchByTypeAndCount(final String type, final int count) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				return service.fetchByTypeAndCount(type, count);
			}
		});
	}

	public void saveFullInfo(final String edu, final String work, final String branch, final String contact, final String name, final String pdate, final String sex, final String signature, final String role) {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				return service.saveFullInfo(edu,work,branch,contact,name,pdate,sex,signature,role);
			}
		});
	}
	
	public void fetchSettings() {
		runWithDialog(new ApiTask() {
			@Override
			public ApiResult run() {
				return service.fetchSettings();
			}
		});
	}
	
	
	/**
	 * Triggered when the user cancels the loading dialog. It cancels the shared service and then
	 * notifies the CancelListener; the worker thread is not interrupted here, and its listener
	 * callback is not suppressed.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		if(service != null)service.cancel();
		if(cancelListener != null){
			cancelListener.onCancel();
		}
	}

	public static interface CancelListener {
		public void onCancel();
	}
	
	/**
	 * finish runs on the worker thread created by the runner, once for each task that returns
	 * normally.
	 */
	public static interface ResultListener {
		public void finish(ApiResult ar);		
	}

	public boolean isShowDialog() {
		return showDialog;
	}

	/**
	 * Sets both shared fields in one step. TYPE_REGISTER or TYPE_LOGIN picks the tip for the next
	 * runWithDialog request that shows the dialog, and 0 leaves the current tip unchanged.
	 */
	public void setDialogState(boolean showDialog,int type){
		this.showDialog = showDialog;
		this.loadingType = type;
	}
	
}
