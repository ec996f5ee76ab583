/*
 * Handles business cards from capture to storage. startScan asks for camera permission and opens
 * BusiCardActivity in scan mode, whose path comes back under REQUEST_SCAN. recognizeCard sends
 * that image as Base64 to the server on a worker thread and reports back on the UI thread.
 * showCard displays a card in a dialog and can save it. saveCard and getCards write and read a
 * per-user table, always through db(), which opens the current user's database and creates the
 * table when it is missing.
 */
package com.ralreno.oncon.app.busicard;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralreno.core.util.Base64Utils;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.FileUtils;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.FragmentBaseActivity;
import com.ralreno.oncon.data.BusiCard;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.UUID;

import unnamed.ApiResult;
import unnamed.DatabaseManager;
import unnamed.NetworkClient;
import unnamed.PermissionCallback;
import unnamed.UserSession;

/**
 * 名片: 拍名片(startScan, 结果以 "path" 回到请求码 1002), 由服务器识别名片图片(recognizeCard),
 * 显示识别结果并存入名片夹(showCard). 名片夹存在用户加密数据库的 busi_card 表中.
 */
public class BusiCardManager {

    /** startScan 的请求码, 结果的 "path" 为名片图片的路径 */
    public static final int REQUEST_SCAN = 1002;

    /**
     * Stored cards live in this table of the user's database.
     */
    private static final String TABLE = "busi_card";
    /**
     * The order of these columns must match the index reads in getCards, from 0 for id to 8 for
     * image_path. save_time is left out because it is used only for sorting.
     */
    private static final String[] COLUMNS = {"id", "name", "job", "company", "mobile", "phone", "email",
            "address", "image_path"};

    /** 识别的结果, 在主线程回调; 失败时 result 为false, card 为null */
    public interface ScanCallback {
        void scanBusiCard(boolean result, BusiCard card);
    }

    /**
     * Serves as the network client's context, as the thread on which the callback runs, and as the
     * holder of the progress dialog.
     */
    private final Activity activity;

    public BusiCardManager(Activity activity) {
        this.activity = activity;
    }

    /** 请求相机权限后拍名片, 结果回到 activity 的 onActivityResult(REQUEST_SCAN) */
    public static void startScan(final Activity activity) {
        // Only the granted case is handled here. The scan screen opens only after the camera
        // permission is given.
        DeviceUtils.requestPermissions(new PermissionCallback() {
            @Override
            public void onPermissionGranted(String[] permissions) {
                Intent intent = new Intent(activity, BusiCardActivity.class);
                intent.putExtra(BusiCardActivity.EXTRA_SCAN, true);
                activity.startActivityForResult(intent, REQUEST_SCAN);
            }
        }, Manifest.permission.CAMERA);
    }

    /** 把名片图片交给服务器识别 */
    public void recognizeCard(final String path, final ScanCallback callback) {
        // The progress dialog is shown, and later hidden, only for activities of that type.
        if (activity instanceof FragmentBaseActivity) {
            ((FragmentBaseActivity) activity).showProgressDialog(R.string.dialog_progress, false);
        }
        new Thread() {
            @Override
            public void run() {
                BusiCard card = null;
                try {
                    // The whole image file is read into memory and Base64-encoded before the
                    // request is sent.
                    String content = Base64Utils.encode(FileUtils.readBytes(path));
                    // The extension is the text after the last dot, so /x/a.jpg gives jpg. A path
                    // with no dot gives the whole path, because lastIndexOf returns -1 and the
                    // substring starts at 0.
                    String ext = path.substring(path.lastIndexOf('.') + 1);
                    ApiResult result = new NetworkClient(activity).requestParams("m1_busicard_recognize", 60000,
                            "ext", ext, "content", content);
                    // A card is built only from a successful reply whose data is a JSON object
                    // holding a card object. Any other reply leaves card null, which is reported
                    // as a failure.
                    if (result.isSuccess() && result.getData() instanceof JSONObject) {
                        JSONObject json = ((JSONObject) result.getData()).optJSONObject("card");
                        if (json != null) {
                            card = NetworkClient.bindJson(new BusiCard(), json);
                            // The server's id is dropped so that saveCard gives the card a fresh
                            // UUID and cannot replace a stored card that has the same id.
                            card.id = null;
                            // Links the card to the local image that was recognized.
                            card.imagePath = path;
                        }
                    }
                } catch (Exception e) {
                    // Any error from reading, the network, or parsing is logged and ends as a
                    // failed result instead of escaping the thread.
                    Log.error(e);
                }
                // A final copy is needed so the anonymous Runnable can use the card.
                final BusiCard found = card;
                // The dialog is hidden and the callback is called on the UI thread, as
                // ScanCallback promises.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity instanceof FragmentBaseActivity) {
                            ((FragmentBaseActivity) activity).hideProgressDialog();
                        }
                        // result is true exactly when a card was built.
                        callback.scanBusiCard(found != null, found);
                    }
                });
            }
        }.start();
    }

    /** 显示名片; type 为 "1"(新识别的名片)时确定即存入名片夹 */
    public static void showCard(Activity activity, final BusiCard card, String type) {
        // Inflated with no parent because the dialog hosts the view; it uses the same row layout
        // as the card list.
        View view = LayoutInflater.from(activity).inflate(R.layout.app_busicard_item, null);
        bindCard(view, card);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.card_holder)
                .setView(view);
        // Only type "1" offers saving. Any other value, null included, shows a read-only dialog
        // with a single confirm button.
        if ("1".equals(type)) {
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The save runs on the UI thread when confirm is pressed. A card coming from
                    // recognizeCard has no id at this point, so saving gives it a new UUID.
                    saveCard(card);
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
        } else {
            builder.setPositiveButton(R.string.confirm, null);
        }
        builder.show();
    }

    /** 把名片的字段填入 app_busicard_item 的视图, 空的字段不显示 */
    static void bindCard(View view, BusiCard card) {
        // Only these seven text fields are shown; id and imagePath are not displayed.
        setText(view, R.id.busicard_name, card.name);
        setText(view, R.id.busicard_job, card.job);
        setText(view, R.id.busicard_company, card.company);
        setText(view, R.id.busicard_mobile, card.mobile);
        setText(view, R.id.busicard_phone, card.phone);
        setText(view, R.id.busicard_email, card.email);
        setText(view, R.id.busicard_address, card.address);
    }

    private static void setText(View view, int id, String text) {
        TextView textView = (TextView) view.findViewById(id);
        textView.setText(text);
        // Empty or null text hides the field so the row closes up, and non-empty text shows it
        // again. The second case matters for reused list rows.
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private static SQLiteDatabase db() {
        // The database is looked up by the current username on every call, so each user has
        // separate cards.
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase(UserSession.getInstance().getUsername());
        // The create-if-missing statement runs on every access, so reads and writes also work the
        // first time.
        db.execSQL("create table if not exists " + TABLE + " (id text primary key, name text, job text, company text,"
                + " mobile text, phone text, email text, address text, image_path text, save_time text)");
        return db;
    }

    /** 存入当前用户的名片夹 */
    public static void saveCard(BusiCard card) {
        // A card without an id gets a random UUID, and the id is set on the caller's own object.
        if (TextUtils.isEmpty(card.id)) {
            card.id = UUID.randomUUID().toString();
        }
        ContentValues v = new ContentValues();
        v.put("id", card.id);
        v.put("name", card.name);
        v.put("job", card.job);
        v.put("company", card.company);
        v.put("mobile", card.mobile);
        v.put("phone", card.phone);
        v.put("email", card.email);
        v.put("address", card.address);
        v.put("image_path", card.imagePath);
        // The current time in milliseconds, stored as text. getCards sorts on it, so saving a card
        // again moves it to the front.
        v.put("save_time", String.valueOf(System.currentTimeMillis()));
        SQLiteDatabase db = db();
        // Deleting and then inserting works as a replace: saving the same id again leaves one row,
        // with the new values and save time.
        db.delete(TABLE, "id = ?", new String[]{card.id});
        db.insert(TABLE, null, v);
    }

    /** 当前用户名片夹中的名片, 最近保存的在前 */
    public static ArrayList<BusiCard> getCards() {
        ArrayList<BusiCard> list = new ArrayList<BusiCard>();
        // Rows are read newest first by save_time, with every column read by the indexes that
        // COLUMNS sets.
        Cursor c = db().query(TABLE, COLUMNS, null, null, null, null, "save_time desc");
        try {
            while (c.moveToNext()) {
                BusiCard card = new BusiCard();
                card.id = c.getString(0);
                card.name = c.getString(1);
                card.job = c.getString(2);
                card.company = c.getString(3);
                card.mobile = c.getString(4);
                card.phone = c.getString(5);
                card.email = c.getString(6);
                card.address = c.getString(7);
                card.imagePath = c.getString(8);
                list.add(card);
            }
        } finally {
            // The cursor is closed even when reading a row throws.
            c.close();
        }
        return list;
    }
}
