/*
 * Serves a group chat screen: static helpers build the create-group Intent and turn a function
 * into a PersonAppData, while instance methods run server work on new threads. createGroup,
 * addMembers, loadCategories and queryGroupQRCode post their results to the main thread through
 * mainHandler, queryHost and setHost send theirs to the caller's Handler, and loadBizFuncs calls
 * back on its worker thread. Group functions come from the account's app menu through BizFuncQuery
 * and are cached by room type in funcCache until refresh clears it. createBizFuncMenu keeps one
 * popup per ChatOpener.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.text.TextUtils;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.app.im.data.ExtendedGroupInfo;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.group.CreateGroupActivity;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.group.RoomTypeInfo;
import com.ralreno.oncon.app.im.group.StorageDirs;
import com.ralreno.oncon.app.im.ui.common.RightMenuPopWindow;
import com.ralreno.oncon.controller.AppController;
import com.ralreno.oncon.controller.AppListSyncHelper;
import com.ralreno.oncon.controller.ContactHelper;
import com.ralreno.oncon.controller.WebUrlController;
import com.ralreno.oncon.data.BizFuncData;
import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.widget.ToastMaker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群聊的入口与功能: 建群界面的Intent, 群空间, 以及群聊的业务功能(应用菜单中按群类型配置的应用).
 */
public class ChatOpener {

    public static final String EXTRA_ROOM_TYPE = "roomType";
    public static final String EXTRA_SHOW_ONLY = "showOnly";

    /** 按群类型读出的功能, 应用菜单重新同步后清空 */
    private static final HashMap<String, List<BizFuncData>> funcCache = new HashMap<String, List<BizFuncData>>();

    /**
     * A Handler on the main looper, used to move callbacks from worker threads to the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Context context;
    /**
     * Created on first use by createBizFuncMenu and reused afterwards.
     */
    private RightMenuPopWindow menu;

    public ChatOpener(Context context) {
        this.context = context;
    }

    /** 建群(选择的成员在 DataCenter 中) */
    public static Intent createIntent(Context context) {
        return new Intent(context, CreateGroupActivity.class);
    }

    public static Intent createGroupIntent(Context context) {
        // An alias of createIntent, as is getChatIntent.
        return createIntent(context);
    }

    public static Intent getChatIntent(Context context) {
        return createIntent(context);
    }

    /** 应用菜单已重新同步 */
    public void refresh() {
        // Synchronized on the map, the same lock queryFuncs holds while reading or filling it.
        synchronized (funcCache) {
            funcCache.clear();
        }
    }

    public interface CreateGroupCallback {
        void onResult(SIXmppGroupInfo data, boolean success);
    }

    public interface DoneCallback {
        void onResult(boolean success);
    }

    /** 在后台建群(群类型已在 group.roomtype 中), 结果在主线程回调, 成功时 data 带群号 */
    public void createGroup(final SIXmppGroupInfo group, RoomTypeInfo roomType, final CreateGroupCallback callback) {
        new Thread() {
            @Override
            public void run() {
                ApiResult result = group.group_add();
                // Success needs both status "0" and a group id in the group object; status "0"
                // with an empty groupid still reports failure.
                final boolean success = "0".equals(result.getStatus()) && !TextUtils.isEmpty(group.groupid);
                // The same group object is passed back, so the caller reads the new id from it.
                mainHandler.post(() -> callback.onResult(group, success));
            }
        }.start();
    }

    /** 在后台邀请所选成员(键为号码)加群, 结果在主线程回调 */
    public void addMembers(final SIXmppGroupInfo group, HashMap<String, Object> members, final DoneCallback callback) {
        final ArrayList<String> ids = new ArrayList<String>();
        final ArrayList<String> names = new ArrayList<String>();
        // ids and names are filled in the same pass, so the name at each index belongs to the id
        // at that index.
        for (Map.Entry<String, Object> entry : members.entrySet()) {
            Object value = entry.getValue();
            ids.add(entry.getKey());
            // A FriendData gives its contact name, a MemberData its name, and anything else the
            // number itself.
            names.add(value instanceof FriendData ? ((FriendData) value).contactName
                    : value instanceof MemberData ? ((MemberData) value).name : entry.getKey());
        }
        new Thread() {
            @Override
            public void run() {
                // Success means a response code of "0".
                final boolean success = "0".equals(group.inviteMembers(ids, names).getCode());
                mainHandler.post(() -> callback.onResult(success));
            }
        }.start();
    }

    /** 从群(groupId)中打开与成员 mobile 的单聊, 标题为其在该群中的名称 */
    public void openChat(Context context, String mobile, String groupId) {
        Intent intent = new Intent(context, com.ralreno.oncon.app.im.ui.IMMessageListActivity.class);
        intent.putExtra("data", mobile);
        intent.putExtra("key_contactinfo_name", ImData.getInstance().getImController().getFullDisplayNameOf(mobile, groupId));
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** 打开群(groupId)成员 mobile 的个人页 */
    public void openMemberInfo(Context context, String mobile, String groupId) {
        ContactHelper.showPersonDetail(context, mobile);
    }

    public interface SubmitCallback {
        void onResult(boolean success, String errorMsg);
    }

    public interface CategoriesCallback {
        void onResult(List<StorageDirs> categories, String err);
    }

    /** 建群前检查: 群名称不能为空(只提示, 不建群), 企业群(companyMode 为 "2"、"3")未选企业时提示, 可继续 */
    public void submitGroup(SIXmppGroupInfo group, HashMap<String, Object> members, RoomTypeInfo roomType, SubmitCallback callback) {
        // A null or blank name shows a toast at the top and returns without calling the callback.
        if (TextUtils.isEmpty(group.name == null ? null : group.name.trim())) {
            ToastMaker.makeText(context, context.getString(R.string.please_enter_groupname), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 15, 0).show();
        } else if (("2".equals(roomType.companyMode) || "3".equals(roomType.companyMode)) && TextUtils.isEmpty(group.enterCode)) {
            // companyMode "2" or "3" without an enterCode reports false with the localized
            // message.
            callback.onResult(false, context.getString(R.string.group_create_please_select_company));
        } else {
            callback.onResult(true, null);
        }
    }

    /** 在后台从服务器读出可选的群类型(一个分类), 结果在主线程回调; 失败时 categories 为 null */
    public void loadCategories(final String type, final CategoriesCallback callback) {
        new Thread() {
            @Override
            public void run() {
                ApiResult result = new ApiConstants(context).queryRoomTypes();
                final ArrayList<StorageDirs> categories;
                // Success requires a List in data; each item is cast to RoomTypeInfo, so the list
                // must hold only that type.
                if (result.isSuccess() && result.getData() instanceof List) {
                    // All returned room types go into a single category, so a successful list has
                    // exactly one element.
                    StorageDirs category = new StorageDirs();
                    for (Object item : (List<?>) result.getData()) {
                        category.roomTypes.add((RoomTypeInfo) item);
                    }
                    categories = new ArrayList<StorageDirs>();
                    categories.add(category);
                } else {
                    categories = null;
                }
                // The server message is passed in both cases, alongside null categories on
                // failure.
                mainHandler.post(() -> callback.onResult(categories, result.getMessage()));
            }
        }.start();
    }

    /** 在后台读出群的业务功能(输入栏自己列出的以外的, 如标题栏的), 成功时 data 为功能列表; force 时先重新同步应用菜单 */
    public void loadBizFuncs(final String groupId, final boolean force, final ResultCallback callback) {
        new Thread() {
            @Override
            public void run() {
                // A fresh ApiResult gets status "0" only after the loop finishes; any throwable
                // skips that, and the result goes out without the status or data.
                ApiResult result = new ApiResult();
                try {
                    if (force) {
                        // A forced load first calls AppListSyncHelper.syncAll(true) on this
                        // thread, before reading functions.
                        AppListSyncHelper.syncAll(true);
                    }
                    List<BizFuncData> funcs = new ArrayList<BizFuncData>();
                    for (BizFuncData f : queryFuncs(roomTypeOf(groupId))) {
                        // the input bar lists the room type's input-box functions itself (initBizFuncs)
                        if (BizFuncData.POSITION_dialog_inputbox_more.equals(f.position)
                                || BizFuncData.POSITION_dialog_inputbox_above.equals(f.position)) {
                            continue;
                        }
                        // Each kept function is stamped with this group id before it is returned.
                        f.groupId = groupId;
                        funcs.add(f);
                    }
                    result.setStatus("0");
                    result.setData(funcs);
                } catch (Throwable e) {
                    Log.error(e);
                }
                // The callback is called on this worker thread, not posted to the main thread, so
                // the receiver must switch threads before touching views.
                callback.onResult(result);
            }
        }.start();
    }

    private static List<BizFuncData> queryFuncs(String roomType) {
        // An empty room type gives a new empty list and is not cached.
        if (TextUtils.isEmpty(roomType)) {
            return new ArrayList<BizFuncData>();
        }
        synchronized (funcCache) {
            List<BizFuncData> funcs = funcCache.get(roomType);
            // The list is read from the database once per room type; later calls return the same
            // list object until refresh.
            if (funcs == null) {
                funcs = new BizFuncQuery(UserSession.getInstance().getUsername()).queryList(roomType);
                funcCache.put(roomType, funcs);
            }
            return funcs;
        }
    }

    /** 群类型在应用菜单中的编码, 与输入栏的相同 */
    private static String roomTypeOf(String groupId) {
        SIXmppGroupInfo group = ImData.getInstance().getGroup(groupId);
        if (group == null || TextUtils.isEmpty(group.roomtype)) {
            return "";
        }
        // In the new mode, the group's own roomtype is the menu code. Otherwise the three known
        // types map to "100", "200" and "300" (roomType_2 gives "200"), and any other type gives
        // "", which queryFuncs answers with no functions.
        if (AppSettings.newBizFuncMode) {
            return group.roomtype;
        }
        if (group.roomtype.equals(SIXmppGroupInfo.roomType_1)) {
            return "100";
        } else if (group.roomtype.equals(SIXmppGroupInfo.roomType_2)) {
            return "200";
        } else if (group.roomtype.equals(SIXmppGroupInfo.roomType_3)) {
            return "300";
        }
        return "";
    }

    public void openBizFunc(BizFuncData func, String chatId, boolean isGroup) {
        // The app is bound to the chat through toPersonApp before AppController opens it.
        new AppController(context).openAppFromList(toPersonApp(func, chatId, isGroup), chatId);
    }

    /** The app that a chat's function opens, bound to that chat. */
    public static PersonAppData toPersonApp(BizFuncData func, String chatId, boolean isGroup) {
        PersonAppData app = new PersonAppData();
        app.app_id = func.appid;
        app.app_name = func.app_name;
        app.app_type = func.app_type;
        app.app_logo_url = func.app_logo;
        app.app_version = func.app_version;
        app.platform = func.platform;
        app.app_install_url = func.install_url;
        app.app_load_url = func.load_url;
        app.app_transact_key = func.transact_key;
        app.app_packagename = func.packagename;
        // groupId is set only for group chats, while chatid and the chat type are set for both
        // kinds.
        if (isGroup) {
            app.groupId = chatId;
        }
        app.chatid = chatId;
        app.setChattype(isGroup);
        return app;
    }

    public void openGroupSpace(String groupId) {
        ExtendedGroupInfo group = ImData.getInstance().getGroup(groupId);
        // Nothing opens when the group is unknown locally or its space is not enabled.
        if (group != null && group.isMspaceEnabled()) {
            new WebUrlController(context).openUrlSimple(group.mspace_url, group.getDisplayName(), true);
        }
    }

    /** 标题栏右侧的功能菜单; 同一个群聊界面用同一个菜单 */
    public RightMenuPopWindow createBizFuncMenu(final List<BizFuncData> funcs, final String groupId) {
        if (menu == null) {
            menu = new RightMenuPopWindow(context);
        }
        // Items and listener are replaced on every call, so clicks index into the funcs list given
        // last.
        menu.setItems(funcs);
        menu.menuListener = new RightMenuPopWindow.MenuItemListener() {
            @Override
            public void onItemClick(int pos) {
                // Menu functions are always opened as group functions of groupId.
                openBizFunc(funcs.get(pos), groupId, true);
            }
        };
        return menu;
    }

    /** 群二维码的内容 */
    public interface GroupQRListener {
        void onQRCodeContent(String groupId, String content);
    }

    /** 界面存成图片后的文件 */
    public interface ShareListener {
        void onImageSaved(String fileName);
    }

    /**
     * 向服务器请求群的设置(请求名 m1_chatroom_host_query 为推测), 结果(ApiResult, 成功时 data 为
     * 服务器的 data 对象)以 what 发给 handler.
     */
    public void queryHost(final Handler handler, final int what, final String groupId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The message is sent from the worker thread and handled on the handler's looper,
                // with the ApiResult as obj.
                handler.obtainMessage(what, groupRequest("m1_chatroom_host_query", groupId, null)).sendToTarget();
            }
        }).start();
    }

    /**
     * 设置群会议主持人为"首个入会者"(flag "1")或"无主持人"(flag "0")(请求名 m1_chatroom_host_set 为推测),
     * 结果(ApiResult)以 what 发给 handler.
     */
    public void setHost(final Handler handler, final int what, final String firstEnterFlag, final String groupId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // firstEnterFlag goes into the request as firstenterhost.
                handler.obtainMessage(what, groupRequest("m1_chatroom_host_set", groupId, firstEnterFlag)).sendToTarget();
            }
        }).start();
    }

    private ApiResult groupRequest(String type, String groupId, String firstEnterFlag) {
        ApiResult result = new ApiResult();
        try {
            NetworkClient client = new NetworkClient(context);
            // The basic request for version 1.0 and this type gets roomid, plus firstenterhost
            // only when a flag is given.
            org.json.JSONObject body = client.buildBasicRequest("1.0", type);
            body.put("roomid", groupId);
            if (firstEnterFlag != null) {
                body.put("firstenterhost", firstEnterFlag);
            }
            result = client.requestJson(ApiConstants.SERVICE_NAME, type, "1.0", body);
            // On success, the result's data becomes the body's data object, or an empty object
            // when the body has none, so callers can read data as a JSONObject.
            if (result.isSuccess() && result.getBody() instanceof org.json.JSONObject) {
                org.json.JSONObject data = ((org.json.JSONObject) result.getBody()).optJSONObject("data");
                result.setData(data != null ? data : new org.json.JSONObject());
            }
        } catch (Exception e) {
            // An exception is logged and the result built so far is returned, which is a blank
            // ApiResult if the request never completed.
            Log.e(AppSettings.TAG, e.getMessage(), e);
        }
        return result;
    }

    /**
     * 向服务器取群二维码的内容(请求名 m1_chatroom_qrcode 为推测), 成功时在主线程告知 listener.
     */
    public void queryGroupQRCode(final String groupId, final GroupQRListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiResult result = groupRequest("m1_chatroom_qrcode", groupId, null);
                // Nothing is reported on failure or when the qrcode field is empty.
                if (result.isSuccess() && result.getData() instanceof org.json.JSONObject) {
                    final String content = ((org.json.JSONObject) result.getData()).optString("qrcode");
                    if (!TextUtils.isEmpty(content)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onQRCodeContent(groupId, content);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /** 把 view 画成图片存入图片目录(文件名按群id), 成功时告知 listener 文件路径 */
    public void saveViewAsImage(android.view.View view, String groupId, ShareListener listener) {
        // Runs on the calling thread; the view must already be laid out, since Bitmap.createBitmap
        // throws for a zero width or height.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        // For groupId "g1", the file is the image directory followed by group_qrcode_g1.jpg, so
        // every save for one group uses the same name.
        String fileName = com.ralreno.core.util.PathUtils.getImageDir() + "group_qrcode_" + groupId + ".jpg";
        // The listener hears only of a successful write.
        if (com.ralreno.core.util.BitmapUtils.saveBitmapToFile(fileName, bitmap)) {
            listener.onImageSaved(fileName);
        }
    }
}
