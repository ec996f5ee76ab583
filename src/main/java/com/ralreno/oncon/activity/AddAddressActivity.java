/*
 * Edits one postal address: contact name, phone, area, street detail and postcode. If the
 * launching intent carries an "addressData" object, the screen runs in edit mode and fills the
 * form from it; otherwise it creates a new address. Name and phone can be filled from the system
 * contact picker, and the area comes from SettingAreaActivity as a display name plus a code.
 * Saving checks the fields in order and then calls ApiConstants on a background thread. The result
 * reaches ResultHandler as a message, which hides the progress dialog and either finishes the
 * activity or shows the server's message.
 */
package com.ralreno.oncon.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AddressData;

import java.lang.ref.WeakReference;

import unnamed.ApiConstants;
import unnamed.ApiResult;

public class AddAddressActivity extends BaseActivity {
    /**
     * Request code for the contact picker; the area picker is also started with this same value.
     */
    public static final int REQUEST_PICK_CONTACT = 1000;
    private static final int MSG_ADD_SUCCESS = 1;
    private static final int MSG_ADD_FAILED = 2;
    private static final int MSG_UPDATE_SUCCESS = 3;
    private static final int MSG_UPDATE_FAILED = 4;

    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText detailAddressEdit;
    private EditText postalCodeEdit;
    private TextView areaText;
    private ImageView nameImage;
    /**
     * District code sent to the server, while areaText holds only its display name. It comes from
     * the edited address or from an area picker result.
     */
    private String areaCode;

    private AddressData editingAddress;

    private boolean editMode = false;

    /**
     * The handler is static and holds only a weak reference, so queued results do not keep a
     * finished activity alive.
     */
    private ResultHandler handler = new ResultHandler(this);

    /**
     * Shows a progress dialog and then calls the server off the main thread. A result code of
     * exactly "0" is success; anything else, including a null code, is failure. The ApiResult
     * travels in msg.obj so the handler can show its message.
     */
    private void addAddress(AddressData address) {
        showProgressDialog(R.string.wait, false);
        new Thread(new Runnable() {

            @Override
            public void run() {
                ApiConstants apiConstants = new ApiConstants(AddAddressActivity.this);
                ApiResult result = apiConstants.addAddress(address);
                if ("0".equals(result.getCode())) {
                    Message msg = Message.obtain();
                    msg.obj = result;
                    msg.what = MSG_ADD_SUCCESS;
                    handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.obj = result;
                    msg.what = MSG_ADD_FAILED;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Same flow as addAddress, but it calls updateAddress and posts the UPDATE message codes.
     */
    private void updateAddress(AddressData address) {
        showProgressDialog(R.string.wait, false);
        new Thread(new Runnable() {

            @Override
            public void run() {
                ApiConstants apiConstants = new ApiConstants(AddAddressActivity.this);
                ApiResult result = apiConstants.updateAddress(address);
                if ("0".equals(result.getCode())) {
                    Message msg = Message.obtain();
                    msg.obj = result;
                    msg.what = MSG_UPDATE_SUCCESS;
                    handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.obj = result;
                    msg.what = MSG_UPDATE_FAILED;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Expects a cursor already on a Contacts row. If that contact has a phone number, it queries
     * the contact's Phone rows and returns "name,number" from the last row where both are
     * non-empty; otherwise it returns "". For example, rows (Ann, 123) and (Ann, empty) give
     * "Ann,123".
     */
    private String getContactInfo(Cursor cursor) {
        int hasPhoneNumber = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
        String result = "";
        if (hasPhoneNumber > 0) {
            // 取得电话号码
            String ContactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            Cursor phone = getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = " + ContactId, null, null);
            if (phone.moveToFirst()) {
                // the last phone entry with both a name and a number wins
                for (; !phone.isAfterLast(); phone.moveToNext()) {
                    int nameIndex = phone.getColumnIndex(Phone.DISPLAY_NAME);
                    String PhoneNumber = phone.getString(phone.getColumnIndex(Phone.NUMBER));
                    String contact = phone.getString(nameIndex);
                    if (!TextUtils.isEmpty(contact) && !TextUtils.isEmpty(PhoneNumber)) {
                        result = contact + "," + PhoneNumber;
                    }
                }
            }
            // The Phone cursor is closed here; the caller's Contacts cursor stays open and is
            // closed by the caller.
            if (!phone.isClosed()) {
                phone.close();
            }
        }
        return result;
    }

    private void initContentView() {
        setContentView(R.layout.activity_add_address);
    }

    private void initView() {
        nameEdit = (EditText) findViewById(R.id.name_value);
        phoneEdit = (EditText) findViewById(R.id.phone_value);
        detailAddressEdit = (EditText) findViewById(R.id.detail_address_value);
        postalCodeEdit = (EditText) findViewById(R.id.postal_code_value);
        areaText = (TextView) findViewById(R.id.area_value);
        nameImage = (ImageView) findViewById(R.id.name_img);
    }

    private void setListener() {
        // The contact icon opens the system contact picker; its result is handled in
        // onActivityResult under RESULT_OK.
        nameImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(i, REQUEST_PICK_CONTACT);
            }
        });
    }

    /**
     * Edit mode is on only when the intent carries "addressData". areaCode is copied as well, so
     * saving without touching the area keeps the same district. Any exception while reading the
     * extra is caught here and the form stays empty.
     */
    private void setValue() {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                if (intent.getSerializableExtra("addressData") != null) {
                    editMode = true;
                    editingAddress = (AddressData) intent.getSerializableExtra("addressData");
                    nameEdit.setText(editingAddress.name);
                    phoneEdit.setText(editingAddress.mobile);
                    detailAddressEdit.setText(editingAddress.address);
                    postalCodeEdit.setText(editingAddress.postcode);
                    areaText.setText(editingAddress.district_zh_cn);
                    areaCode = editingAddress.district;
                }
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Branches on resultCode rather than requestCode: RESULT_OK is treated as a contact pick,
        // and 10001 as an area pick carrying "areaInfo" and "areaCode" extras.
        switch (resultCode) {
            case Activity.RESULT_OK:// 返回成功
                Uri uriContact = intent.getData();// 取得数据
                Cursor phones = getContentResolver().query(uriContact, null, null, null, null);
                phones.moveToFirst();
                String temp = getContactInfo(phones);
                // Splits at the last comma so a name may contain commas; for example, "Li,
                // Wei,555" gives the name "Li, Wei" and the phone "555". An empty result has no
                // comma and shows the format error.
                if (temp.contains(",")) {
                    int comma = temp.lastIndexOf(",");
                    nameEdit.setText(temp.substring(0, comma));
                    phoneEdit.setText(temp.substring(comma + 1));
                } else {
                    toastToMessage(getResources().getString(R.string.userinfo_data_format_error));
                }
                if (phones != null) {
                    phones.close();// 关闭游标
                }
                break;
            case 10001: // 区域
                String areaInfo = intent.getStringExtra("areaInfo");
                areaCode = intent.getStringExtra("areaCode");
                areaText.setText(areaInfo);
                break;

        }
    }

    /**
     * The left title button leaves without saving. The right one checks name, phone, area, detail
     * and postcode in that order and shows a toast for the first empty field, so only one problem
     * is reported per tap.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            hideKeyboard(AddAddressActivity.this, nameEdit);
            finish();
        } else if (id == R.id.common_title_TV_right) {
            if (TextUtils.isEmpty(nameEdit.getText().toString())) {
                toastToMessage(getResources().getString(R.string.userinfo_name_null));
            } else if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
                toastToMessage(getResources().getString(R.string.userinfo_phone_null));
            } else if (TextUtils.isEmpty(areaText.getText().toString())) {
                toastToMessage(getResources().getString(R.string.userinfo_area_null));
            } else if (TextUtils.isEmpty(detailAddressEdit.getText().toString())) {
                toastToMessage(getResources().getString(R.string.userinfo_address_null));
            } else if (TextUtils.isEmpty(postalCodeEdit.getText().toString())) {
                toastToMessage(getResources().getString(R.string.userinfo_post_null));
            } else {
                if (editMode) {
                    // When editingAddress is null in edit mode, a failure toast is shown and no
                    // request is sent.
                    if (editingAddress != null) {
                        editingAddress.name = nameEdit.getText().toString();
                        editingAddress.mobile = phoneEdit.getText().toString();
                        // Edit mode changes the object that came from the intent and sends it
                        // back, so any fields the form does not touch are kept.
                        editingAddress.district = areaCode;
                        editingAddress.address = detailAddressEdit.getText().toString();
                        editingAddress.postcode = postalCodeEdit.getText().toString();
                        updateAddress(editingAddress);
                    } else {
                        toastToMessage(getResources().getString(R.string.sync_msg_fails));
                    }
                } else {
                    AddressData addressData = new AddressData();
                    addressData.name = nameEdit.getText().toString();
                    addressData.mobile = phoneEdit.getText().toString();
                    addressData.district = areaCode;
                    addressData.address = detailAddressEdit.getText().toString();
                    addressData.postcode = postalCodeEdit.getText().toString();
                    addAddress(addressData);
                }
            }
        } else if (id == R.id.area) {
            // The area picker reports back through onActivityResult under resultCode 10001.
            Intent intent = new Intent(AddAddressActivity.this, SettingAreaActivity.class);
            startActivityForResult(intent, REQUEST_PICK_CONTACT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView();
        initView();
        setValue();
        setListener();
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread creating the activity.
     * Messages that arrive after the activity has been collected are dropped.
     */
    static class ResultHandler extends Handler {

        WeakReference<AddAddressActivity> activityRef;

        ResultHandler(AddAddressActivity activity) {
            activityRef = new WeakReference<AddAddressActivity>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            AddAddressActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Both worker threads always put an ApiResult in msg.obj, so this cast holds for all
            // four message codes.
            ApiResult result = (ApiResult) msg.obj;
            switch (msg.what) {
                case MSG_ADD_SUCCESS:
                    activity.hideProgressDialog();
                    activity.hideKeyboard(activity, activity.nameEdit);
                    activity.finish();
                    break;
                case MSG_ADD_FAILED:
                    activity.hideProgressDialog();
                    // When the server gives no message, a generic no-response string is shown
                    // instead of an empty toast.
                    if (TextUtils.isEmpty(result.getMessage())) {
                        activity.toastToMessage(activity.getResources().getString(R.string.enter_error_servernoresponse));
                    } else {
                        activity.toastToMessage(result.getMessage());
                    }
                    break;
                case MSG_UPDATE_SUCCESS:
                    activity.hideProgressDialog();
                    activity.hideKeyboard(activity, activity.nameEdit);
                    activity.editMode = false;
                    activity.finish();
                    break;
                case MSG_UPDATE_FAILED:
                    activity.hideProgressDialog();
                    if (TextUtils.isEmpty(result.getMessage())) {
                        activity.toastToMessage(activity.getResources().getString(R.string.enter_error_servernoresponse));
                    } else {
                        activity.toastToMessage(result.getMessage());
                    }
                    break;
            }
        }
    }
}
