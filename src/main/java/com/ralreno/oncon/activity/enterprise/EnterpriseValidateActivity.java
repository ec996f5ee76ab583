/*
 * Collects an enterprise registration form (name, a two-level type, an area, a password typed
 * twice and a licence picture), checks it, and sends it through EnterpriseApi on a background
 * task. onCreate runs a fixed chain: the layout and string arrays are loaded, views are found,
 * adapters and values remembered for the user's phone number are restored, and listeners are
 * attached last. Spinner listeners keep the chosen type, subtype and area in fields that
 * submitForm and RegisterTask read later. onActivityResult fills the picture bitmaps from the
 * camera or the gallery. On success the form values are saved again under the phone number; either
 * outcome ends in a dialog offering next steps.
 */
package com.ralreno.oncon.activity.enterprise;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.ByteCodec;
import com.ralreno.core.util.Base64Utils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.PathUtils;
import com.ralreno.core.util.PhotoManager;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.Enterprise;
import com.ralreno.oncon.widget.TitleView;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONObject;

import unnamed.EnterpriseApi;
import unnamed.UserSession;

public class EnterpriseValidateActivity extends BaseActivity {

    /**
     * Created in initContentView and called only from RegisterTask's background thread.
     */
    EnterpriseApi registerApi;

    Enterprise enterprise;// 企业用户信息类

    /**
     * These form values are written on the UI thread by submitForm and the spinner listeners, then
     * read and partly overwritten by RegisterTask.doInBackground. That is why a retry reuses
     * whatever they last held.
     */
    String enterpriseName, areaCode, password, confirmPassword,
            picturePath, picDigest, picExtension, userPhone, selectedArea,
            selectedFirstType, selectedSecondType, enterCode;

    /**
     * Holds the server's "status" value. Only "0" counts as success; null marks a failed request.
     */
    String status = null;

    TextView nameView, typeView, placeView, pwdView, cpwdView,
            emailView;
    Spinner typeSpinner, type2Spinner, placeSpinner;
    EditText nameEdit, pwdEdit, cpwdEdit;;

    Button submitButton, choosePicButton;
    ImageView licenceView;
    
    TitleView titleView;

    // for dialog select picture
    AlertDialog.Builder pickerDialog;
    /**
     * pictureBitmap holds the decoded preview. uploadBitmap holds the JPEG-recompressed copy that
     * is uploaded. Each is recycled before it is replaced and again in onDestroy.
     */
    Bitmap pictureBitmap, uploadBitmap;
    int selectedAreaIndex;

    // for spinner
    ArrayAdapter areaAdapter, firstAdapter, secondAdapter;

    /**
     * secondTypesN holds the subtypes for firstTypes position N. currentSecondTypes is the array
     * currently backing type2Spinner, so subtype positions index into it.
     */
    String[] areaNames, areaCodes, photoTypes, firstTypes, noTypes,
            secondTypes1, secondTypes2, secondTypes3, secondTypes4,
            secondTypes5, secondTypes6, secondTypes7, secondTypes8,
            secondTypes9, secondTypes10, currentSecondTypes;


    /**
     * savedPicPath is the licence path restored from settings for this phone number. responseDesc
     * is appended to the failure dialog's message.
     */
    String savedPicPath, emptyExtra = "", responseDesc;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Keeps the soft keyboard closed when the form first opens, even though it starts with
        // editable fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Order matters: the layout must be set before initViews calls findViewById. setValues
        // needs both the arrays and the views, and listeners come last.
        initController();
        initContentView();
        initViews();
        setValues();
        setListeners();
    }

    public void initController() {
    }

    public void initContentView() {
        setContentView(R.layout.enter_validate);

        pickerDialog = new AlertDialog.Builder(this);

        registerApi = new EnterpriseApi(this);

        // areaNames and areaCodes are used as parallel arrays: areaCodeOf returns the code at the
        // same index as the matching name.
        areaNames = getResources().getStringArray(
                R.array.enterprise_validate_area);
        areaCodes = getResources().getStringArray(
                R.array.enterprise_validate_areacode);
        photoTypes = getResources().getStringArray(R.array.take_photo_type);

        firstTypes = getResources().getStringArray(R.array.enter_first_type);
        noTypes = getResources().getStringArray(R.array.enter_no_type);
        secondTypes1 = getResources().getStringArray(R.array.enter_second_1);
        secondTypes2 = getResources().getStringArray(R.array.enter_second_2);
        secondTypes3 = getResources().getStringArray(R.array.enter_second_3);
        secondTypes4 = getResources().getStringArray(R.array.enter_second_4);
        secondTypes5 = getResources().getStringArray(R.array.enter_second_5);
        secondTypes6 = getResources().getStringArray(R.array.enter_second_6);
        secondTypes7 = getResources().getStringArray(R.array.enter_second_7);
        secondTypes8 = getResources().getStringArray(R.array.enter_second_8);
        secondTypes9 = getResources().getStringArray(R.array.enter_second_9);
        secondTypes10 = getResources().getStringArray(R.array.enter_second_10);
    }

    public void initViews() {
        nameView = (TextView) findViewById(R.id.nameTV);
        typeView = (TextView) findViewById(R.id.typeTV);
        placeView = (TextView) findViewById(R.id.placeTV);
        pwdView = (TextView) findViewById(R.id.pwdTV);
        cpwdView = (TextView) findViewById(R.id.cpwdTV);
        emailView = (TextView) findViewById(R.id.emailTV);

        typeSpinner = (Spinner) findViewById(R.id.typeSpinner);
        type2Spinner = (Spinner) findViewById(R.id.type2Spinner);
        placeSpinner = (Spinner) findViewById(R.id.placeSpinner);

        nameEdit = (EditText) findViewById(R.id.nameEdit);
        pwdEdit = (EditText) findViewById(R.id.pwdEdit);
        cpwdEdit = (EditText) findViewById(R.id.cpwdEdit);

        submitButton = (Button) findViewById(R.id.submit);
        choosePicButton = (Button) findViewById(R.id.choosePic);
        // The activity itself is the click listener, so both buttons are routed to onClick below.
        submitButton.setOnClickListener(this);
        choosePicButton.setOnClickListener(this);

        licenceView = (ImageView) findViewById(R.id.licencePic);
        
        titleView = (TitleView) findViewById(R.id.validate_title);
    }

    public void setValues() {
        firstAdapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, firstTypes);
        firstAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(firstAdapter);

        // The subtype spinner starts with the "no type" list until typeSpinner reports a selection
        // and swaps in the matching array.
        currentSecondTypes = noTypes;
        secondAdapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, currentSecondTypes);
        secondAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        type2Spinner.setAdapter(secondAdapter);

        areaAdapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, areaNames);
        areaAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        placeSpinner.setAdapter(areaAdapter);


        // Labels are built with Html.fromHtml so markup inside the string resources renders
        // instead of showing as text.
        Spanned html = Html.fromHtml(getResources().getString(
                R.string.enterprise_validate_name));
        nameView.setText(html);
        html = Html.fromHtml(getResources().getString(
                R.string.enterprise_validate_type));
        typeView.setText(html);
        html = Html.fromHtml(getResources().getString(
                R.string.enterprise_validate_place));
        placeView.setText(html);
        html = Html.fromHtml(getResources().getString(
                R.string.enterprise_validate_pwd));
        pwdView.setText(html);
        html = Html.fromHtml(getResources().getString(
                R.string.enterprise_validate_cpwd));
        cpwdView.setText(html);

        // The mobile number is the key under which every remembered form value is read here and
        // written back after a successful registration.
        userPhone = UserSession.getInstance().getMobile();

          nameEdit.setText(MyApplication.getInstance().settings.getValidateName(userPhone));
          pwdEdit.setText(MyApplication.getInstance().settings.getValidatePwd(userPhone));
          cpwdEdit.setText(MyApplication.getInstance().settings.getValidatePwd(userPhone));
          // The saved type and area are stored by onPostExecute as getSelectedItemId(). For an
          // ArrayAdapter that id equals the row position, so parsing it restores the same row. A
          // value that is not numeric would make parseInt throw.
          typeSpinner.setSelection(Integer.parseInt(MyApplication.getInstance().settings.getValidateType(userPhone)));
          placeSpinner.setSelection(Integer.parseInt(MyApplication.getInstance().settings.getValidateArea(userPhone)));
          savedPicPath = MyApplication.getInstance().settings.getValidateLicence(userPhone);
          
          Log.debug("robin", "sh save path:" + savedPicPath);
         // A non-empty saved path is decoded at roughly 200x200 for the preview. uploadBitmap
         // stays null here, so RegisterTask compresses this restored pictureBitmap itself before
         // sending.
         if (!"".equals(savedPicPath)) {
              pictureBitmap = decodeSampledBitmap(savedPicPath, 200, 200);
         licenceView.setImageBitmap(pictureBitmap);
        } else {
         licenceView.setImageResource(R.drawable.validate_logo_small);
         }
    }

    public void setListeners() {

        pwdEdit.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                // Submits only when a key event with KEYCODE_ENTER arrives. IME action callbacks
                // arrive with a null event, so they return false and fall back to default
                // handling.
                if (event != null) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        submitForm();
                        return true;
                    }
                }
                return false;
            }
        });

        typeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                // selectedFirstType is set only here. Positions 0 to 10 pick the matching subtype
                // array; any higher position keeps the previous currentSecondTypes.
                selectedFirstType = firstTypes[position];
                switch (position) {
                case 0:
                    currentSecondTypes = noTypes;
                    break;
                case 1:
                    currentSecondTypes = secondTypes1;
                    break;
                case 2:
                    currentSecondTypes = secondTypes2;
                    break;
                case 3:
                    currentSecondTypes = secondTypes3;
                    break;
                case 4:
                    currentSecondTypes = secondTypes4;
                    break;
                case 5:
                    currentSecondTypes = secondTypes5;
                    break;
                case 6:
                    currentSecondTypes = secondTypes6;
                    break;
                case 7:
                    currentSecondTypes = secondTypes7;
                    break;
                case 8:
                    currentSecondTypes = secondTypes8;
                    break;
                case 9:
                    currentSecondTypes = secondTypes9;
                    break;
                case 10:
                    currentSecondTypes = secondTypes10;
                    break;
                default:
                    break;
                }
                // A fresh adapter replaces the subtype list, which puts type2Spinner back on its
                // first row. Its own listener then sets selectedSecondType from the new array.
                secondAdapter = new ArrayAdapter(EnterpriseValidateActivity.this,
                        android.R.layout.simple_spinner_item,
                        currentSecondTypes);
                secondAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                type2Spinner.setAdapter(secondAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        type2Spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                // The position indexes currentSecondTypes because that is the array the current
                // secondAdapter was built from.
                selectedSecondType = currentSecondTypes[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        placeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                // selectedArea is the display name; areaCodeOf turns it into a code when the task
                // runs.
                selectedArea = areaNames[position];
                selectedAreaIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // The title bar's left image closes the form without submitting.
        titleView.setLeftImageOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Runs the checks in a fixed order and shows one toast for the first failure. Only when every
     * check passes does it log an analytics event and start the upload.
     */
    public void submitForm() {
        enterpriseName = nameEdit.getText().toString().trim();
        password = pwdEdit.getText().toString().trim();
        confirmPassword = cpwdEdit.getText().toString().trim();

        // A picture counts as present if a licence path was restored from settings or a new
        // uploadBitmap was picked in this session.
        if ("".equals(savedPicPath) && uploadBitmap == null) {
            toastToMessage(getString(R.string.enterprise_validate_picempty));
        } else if ("".equals(enterpriseName) || "".equals(password)
                || "".equals(confirmPassword) || selectedFirstType.equals(firstTypes[0])) {
            // Inside this branch only one message is shown, with priority name, then type, then
            // passwords. Position 0 of firstTypes counts as "no type chosen".
            if ("".equals(enterpriseName)) {
                toastToMessage(getString(R.string.enterprise_validate_nameempty));
            } else if (selectedFirstType.equals(firstTypes[0])) {
                toastToMessage(R.string.enter_validate_notype);
            } else if ("".equals(password) || "".equals(confirmPassword)) {
                toastToMessage(getString(R.string.enterprise_validate_pwdempty));
            }
        } else if (!confirmPassword.equals(password)) {
            EnterpriseValidateActivity.this
                    .toastToMessage(getString(R.string.enterprise_validate_pwdconflict));
        } else if (password.length() < 6) {
            EnterpriseValidateActivity.this
                    .toastToMessage(getString(R.string.enterprise_validate_pwdshort));
        } else {
            // The analytics event carries the session's username and mobile number as its two
            // attributes.
            HashMap<String, String> quItem = new HashMap<String, String>();
            quItem.put("用户名", UserSession.getInstance().getUsername());
            quItem.put("用户电话号码", UserSession.getInstance().getMobile());
            MobclickAgent.onEvent(EnterpriseValidateActivity.this, "enter_register_submit", quItem);
            
            startUpload();
        }
    }

    /**
     * Linear search over areaNames. For example, a match at index 3 returns areaCodes[3]; no match
     * returns "unknown".
     */
    public String areaCodeOf(String areaName) {
        for (int i = 0; i < areaNames.length; i++) {
            if (areaName.equals(areaNames[i])) {
                return areaCodes[i];
            }
        }
        return "unknown";
    }

    /**
     * Shows the progress dialog before the task starts; onPostExecute hides it. The return value
     * is always false and no caller here reads it.
     */
    public boolean startUpload() {
        showProgressDialog(R.string.enterprise_validate_uploadingtip, false);
        RegisterTask registerTask = new RegisterTask();
        registerTask.execute();
        return false;
    }

    /**
     * Uploads on a worker thread and reports back on the UI thread. doInBackground returns the
     * status string, and onPostExecute branches on it.
     */
    class RegisterTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... paramas) {
            areaCode = areaCodeOf(selectedArea);

            JSONObject jsonObject = null;

            try {

                // Covers a picture restored from settings with no new pick. It is compressed here,
                // and its extension is taken from the stored path.
                if (uploadBitmap == null && pictureBitmap != null) {
                    uploadBitmap = compressBitmap(pictureBitmap, null);
                    final int dotPos = savedPicPath.lastIndexOf(".");
                    picExtension = savedPicPath.substring(dotPos + 1,
                            savedPicPath.length());
                }

                // get & compress bitmap
                String savedPicPath = PathUtils.getImageDir() + "licence_"
                        + System.currentTimeMillis() + ".jpg";

                // This local path names a new file for the upload copy. The field of the same name
                // is left as it was.
                File savedPictureFile = new File(savedPicPath);

                // Creates the image directory on first use so the FileOutputStream below can open
                // the file.
                if (!savedPictureFile.getParentFile().exists()) {
                    savedPictureFile.getParentFile().mkdirs();
                }

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

                // Whatever the extension, the bytes sent and stored are PNG-encoded at full
                // quality.
                uploadBitmap.compress(Bitmap.CompressFormat.PNG, 100,
                        byteArrayOutputStream);

                byte[] picData = byteArrayOutputStream.toByteArray();

                // The Base64 text of the PNG bytes is what the server receives as picDigest.
                picDigest = Base64Utils.encode(picData);

                BufferedOutputStream out = new BufferedOutputStream(
                        new FileOutputStream(savedPicPath));
                // The finally block closes the file stream even if writing fails; the outer catch
                // then handles the exception.
                try {
                    byteArrayOutputStream.writeTo(out);
                    out.flush();
                } finally {
                    out.close();
                }

                byteArrayOutputStream.close();

                // picturePath now points at the new file. On success it is stored as the licence
                // path that setValues reloads next time.
                picturePath = savedPicPath;

                // The trimmed password is passed through ByteCodec.encrypt and then
                // ByteCodec.encode; only the encoded result is sent.
                byte[] passwordData = ByteCodec.encrypt(password.getBytes());

                jsonObject = registerApi.registerEnterprise(enterpriseName, areaCode, picDigest,
                        picExtension, ByteCodec.encode(passwordData), selectedFirstType,
                        userPhone, emptyExtra, selectedSecondType);

                // getString throws if a key is missing. That exception, like a null response,
                // lands in the catch and is treated as failure.
                status = jsonObject.getString("status");
                responseDesc = jsonObject.getString("resp_desc");
                enterCode = jsonObject.getString("enter_code");

            } catch (Exception e) {
                // Any exception turns into a null status with an empty description, so
                // onPostExecute takes the failure branch.
                e.printStackTrace();
                status = null;
                responseDesc = "";
            }
            return status;
        }

        @Override
        protected void onPostExecute(String status) {
            hideProgressDialog();
            // Only the exact string "0" counts as success. A null or any other status shows the
            // failure dialog.
            if ("0".equals(status)) {
                

                //记录上报点数据
                HashMap<String, String> quItem1 = new HashMap<String, String>();
                quItem1.put("用户名", UserSession.getInstance().getUsername());
                quItem1.put("用户电话号码", UserSession.getInstance().getMobile());
                MobclickAgent.onEvent(EnterpriseValidateActivity.this, "enter_register_success", quItem1);
                

				// Builds an Enterprise from the values just submitted plus the code returned by
				// the server.
				enterprise = new Enterprise();
				enterprise.enter_code = enterCode;
				enterprise.enter_name = enterpriseName;
				enterprise.pwd = password;
				
				// 记住企业名，使用企业用户名
				MyApplication.getInstance().settings.setValidateName(enterpriseName, userPhone);
				// 记住企业密码
				MyApplication.getInstance().settings
						.setValidatePwd(confirmPassword, userPhone);
				
				Log.debug("robin",  "picPath:" + picturePath);
				// Together with the name and password above, this makes the next visit to the form
				// start pre-filled for the same phone number.
				MyApplication.getInstance().settings.setValidateLicence(picturePath, userPhone);
				
				
				// Item ids are stored as strings; setValues parses them back with
				// Integer.parseInt.
				MyApplication.getInstance().settings.setValidateType("" + typeSpinner.getSelectedItemId(), userPhone);
				MyApplication.getInstance().settings.setValidateArea("" + placeSpinner.getSelectedItemId(), userPhone);
				
				// The returned enterprise code is stored without the phone key, unlike the form
				// values above.
				MyApplication.getInstance().settings.setEnterCode(enterCode);
				
				StringUtils.normalize(MyApplication.getInstance().settings.getEmpId());
				
				new Thread(new Runnable() {
					
					@Override
					public void run() {
					}
				}).start();


                AlertDialog.Builder customBuilder = new AlertDialog.Builder(
                        EnterpriseValidateActivity.this);
                customBuilder.setTitle(getString(R.string.memo))
                        .setPositiveButton(
                                getString(R.string.enter_validate_successthotline),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                        // Opens the message list for the hotline account passed as
                                        // the "data" extra. This activity stays open.
                                        Intent intent = new Intent(
                                        		EnterpriseValidateActivity.this,
                                        		IMMessageListActivity.class);
                                        intent.putExtra(
                                                "data",
                                                AppSettings.HOTLINE_ACCOUNT);
                                        startActivity(intent);
                                    }

                                })
                        .setNegativeButton(
                                R.string.enter_validate_successtnow,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                        
                                        // 发送广播刷新我的企业
                                        Intent intent = new Intent("ONCON_MYCOMMANY_CHANGEED");
                                        // The refresh broadcast is sent through an immutable
                                        // PendingIntent, and any failure from send is ignored so
                                        // navigation still happens.
                                        PendingIntent pendingIntent = PendingIntent.getBroadcast(MyApplication.getInstance(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
                                        try {
                                            pendingIntent.send();
                                        } catch (Exception e) {
                                        }
                                        
                                        // Returns to the main screen with an extra asking it to
                                        // switch to the app centre group, then closes this form.
                                        Intent main = AppUtil
                                                .getMainIntent(EnterpriseValidateActivity.this);
                                        main.putExtra(
                                                "ActivityWillSwitch",
                                                AppSettings.ActivitySwitcherGroups.AppCentre);
                                        startActivity(main);
                                        finish();

                                    }
                                })
                        .setMessage(
                                getString(R.string.enter_validate_successtip))
                        .show();
            } else {
            	
            	//记录上报点数据
                HashMap<String, String> quItem = new HashMap<String, String>();
                quItem.put("用户名", UserSession.getInstance().getUsername());
                quItem.put("用户电话号码", UserSession.getInstance().getMobile());
                MobclickAgent.onEvent(EnterpriseValidateActivity.this, "enter_register_fail", quItem);
            	

                AlertDialog.Builder customBuilder = new AlertDialog.Builder(
                        EnterpriseValidateActivity.this);
                customBuilder
                        .setTitle(getString(R.string.memo))
                        .setPositiveButton(
                                getString(R.string.enter_validate_tryagain),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                        // The retry skips submitForm's checks and runs the task
                                        // again with the fields as they stand.
                                        startUpload();
                                    }

                                })
                        .setNeutralButton(
                                R.string.enter_validate_netsettings,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(
                                                android.provider.Settings.ACTION_WIFI_SETTINGS);
                                        startActivity(intent);
                                    }
                                })
                        .setNegativeButton(
                        		R.string.enter_validate_lateruse,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                })

                        .setMessage(
                                getString(R.string.enter_validate_failpremsg)
                                        + responseDesc)
                        .show();
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // requestCode is not checked. Camera and gallery results are told apart by whether the
        // intent carries a data Uri.
        if (resultCode == RESULT_OK) {
            try {
                if (pictureBitmap != null && !pictureBitmap.isRecycled()) {
                    pictureBitmap.recycle();
                }

                // A capture result without a Uri carries a small bitmap in the "data" extra. The
                // extension is fixed as jpg, and picturePath is left unchanged.
                if (intent.getData() == null) {
                    pictureBitmap = (Bitmap) intent.getExtras().get("data");
                    picExtension = "jpg";
                } else {

                    picturePath = PhotoManager.saveUriToFile(this, intent);
                    // Takes the text after the last dot, so "/images/licence.png" gives "png".
                    // With no dot, lastIndexOf returns -1 and the whole path is used.
                    final int dotPos = picturePath.lastIndexOf(".");
                    picExtension = picturePath.substring(dotPos + 1,
                            picturePath.length());

                    pictureBitmap = decodeSampledBitmap(picturePath, 200, 200);
                }

                if (uploadBitmap != null && !uploadBitmap.isRecycled()) {
                    uploadBitmap.recycle();
                }

                // uploadBitmap can be null here if compressBitmap failed; it has already shown its
                // own toast.
                uploadBitmap = compressBitmap(pictureBitmap, null);

                licenceView.setImageBitmap(uploadBitmap);
            } catch (Exception e) {
                Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
                toastToMessage(R.string.read_photo_fail);
            }
        }
    }

    /**
     * Reads only the size first, then decodes once with a power-agnostic integer sample size so
     * the preview is not loaded at full resolution.
     */
    private Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, option);

        option.inJustDecodeBounds = false;
        int w = option.outWidth, h = option.outHeight, inSampleSize = 1;

        if (w > reqWidth || h > reqHeight) {
            int hRatio = h / reqHeight, wRatio = w / reqWidth;

            // The smaller ratio is used so neither side drops below the request. For a 1600x1200
            // image with 200x200 requested: hRatio 6, wRatio 8, sample size 6, giving about
            // 266x200.
            inSampleSize = hRatio < wRatio ? hRatio : wRatio;
            // One side can fit while the other is larger. For 150x300, wRatio is 0 and hRatio is
            // 1; the minimum 0 is raised to 1, meaning no subsampling.
            inSampleSize = inSampleSize > 0 ? inSampleSize : 1;
        }

        option.inSampleSize = inSampleSize;

        return BitmapFactory.decodeFile(path, option);
    }

    /**
     * Recompresses as JPEG, lowering quality until the data is at most 100 KB by integer division,
     * then decodes those bytes back into a new Bitmap.
     */
    private Bitmap compressBitmap(Bitmap image, BitmapFactory.Options options) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            int quality = 100, min = 2;
            // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
            while (baos.toByteArray().length / 1024 > 100) {
                // 重置baos即清空baos
                baos.reset();
                // The first pass repeats quality 100 before any reduction. Later passes use 90, 80
                // … 10, then 8, 6, 4, 2, 0.
                image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                // Integer division means the loop ends once the data is under 103424 bytes (101 ×
                // 1024). If it is still larger at quality 0, the next quality is -2, which
                // Bitmap.compress rejects with an exception.
                quality -= quality > 10 ? 10 : min;// 图片质量每次减少10，不大于10后每次减少2
            }
            // 把压缩后的数据baos存放到ByteArrayInputStream中
            ByteArrayInputStream isBm = new ByteArrayInputStream(
                    baos.toByteArray());
            // 把ByteArrayInputStream数据生成图片
            return BitmapFactory.decodeStream(isBm, null, options);
        } catch (Exception e) {
            // Any exception, including that out-of-range quality, shows the "too big" toast and
            // returns null.
            toastToMessage(getString(R.string.enterprise_validate_pictoobig));
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees both bitmaps' pixel memory when the screen goes away. The isRecycled check avoids
        // recycling one twice.
        if (pictureBitmap != null && !pictureBitmap.isRecycled()) {
            pictureBitmap.recycle();
        }

        if (uploadBitmap != null && !uploadBitmap.isRecycled()) {
            uploadBitmap.recycle();
        }
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's own click handling runs first; the ids below are then handled here.
        super.onClick(v);

        switch (v.getId()) {
        case R.id.submit:
            submitForm();
            break;
        case R.id.choosePic:
            pickerDialog.setItems(photoTypes,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Row 0 of photoTypes opens the camera and row 1 opens the gallery.
                            // Any other row does nothing.
                            if (which == 0) {
                                try {
                                    Intent photoIntent = new Intent(
                                            MediaStore.ACTION_IMAGE_CAPTURE);
                                    // Request codes 1 and 2 are not compared in onActivityResult.
                                    // A missing camera or gallery app throws, and a toast reports
                                    // the failure.
                                    startActivityForResult(photoIntent, 1);
                                } catch (Exception e) {
                                    toastToMessage(getString(R.string.camera)
                                            + getString(R.string.fail));
                                }
                            } else if (which == 1) {
                                try {
                                    Intent photoIntent = new Intent(
                                            Intent.ACTION_PICK,
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    startActivityForResult(photoIntent, 2);
                                } catch (Exception e) {
                                    toastToMessage(getString(R.string.enterprise_validate_choosePic)
                                            + getString(R.string.fail));
                                }
                            }
                        }
                    });
            pickerDialog.show();
            break;
        }

    }

}
