/*
 * Shows the current user's saved collection items in a list and lets the user search, open, delete
 * and add them. The field collections is the adapter's backing list. Search, clear, reload and
 * delete all change that same list in place and then call notifyDataSetChanged. New items come
 * from the title-bar popup menu. Text and voice items are added in separate activities. Gallery
 * images, camera photos and picked locations come back through onActivityResult; each is written
 * into the shared pendingMessage, stored with collectionStore.add, and then the list is reloaded.
 * searchState records whether the list is filtered, and that decides what the back key does.
 */
package com.ralreno.oncon.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.FileUtils;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.PathUtils;
import com.ralreno.core.util.PhotoManager;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.friendcircle.image.Fc_ImageBatchShowActivity;
import com.ralreno.oncon.adapter.CollectionAdapter;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.app.im.ui.MsgTextHelper;
import com.ralreno.oncon.app.im.util.ImageCache;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.controller.ContactController;
import com.ralreno.oncon.data.MyCollData;
import com.ralreno.oncon.widget.ActionPopup;
import com.ralreno.oncon.widget.MenuPopupWindow;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import unnamed.CollectionStore;
import unnamed.PermissionCallback;
import unnamed.UserSession;

/**
 * Also listens for the search box's editor action, so the keyboard's search key runs the same
 * filter as the search button.
 */
public class MyCollectionsActivity extends BaseActivity implements TextView.OnEditorActionListener {

	/**
	 * Passed to takePhoto; onActivityResult treats request codes 1 and 1001 as camera results.
	 */
	private static final int REQUEST_CAMERA = 1;

	/**
	 * The only message code that SearchTextHandler acts on.
	 */
	private static final int MSG_SET_SEARCH_TEXT = 1000;

	private static final int CODE_111 = 111;

	private static final int CODE_111111 = 111111;

	private static final int CODE_ZERO = 0;

	private ActionPopup picSourceDialog;

	private MenuPopupWindow popupMenu;


	private CollectionAdapter collectionAdapter;

	/**
	 * One builder is reused for every long-press dialog; each long press calls setItems again,
	 * which replaces the items and the listener for the clicked position.
	 */
	AlertDialog.Builder dialogBuilder;

	private ListView collectionListView;

	/**
	 * The adapter holds this same list object, so code must clear or refill it in place rather
	 * than assign a new list.
	 */
	private ArrayList<MyCollData> collections;

	/**
	 * One message object reused for every save; each branch overwrites only the fields it sets,
	 * and the other fields keep the values an earlier save left in them.
	 */
	private SIXmppMessage pendingMessage;

	private CollectionStore collectionStore;

	private ContactController contactController;

	ArrayList<String> numberList;

	/**
	 * longPressItems takes the first two media menu entries; their indexes 0 and 1 are the cases
	 * handled in onDeleteMenuSelected.
	 */
	String[] mediaMenuItems, longPressItems;

	private EditText searchEdit;
	private ImageView searchCancelButton;

	/**
	 * These are compared against the adapter's getItemViewType results in the item click listener;
	 * TYPE_OTHER has no case there, so clicking such an item does nothing.
	 */
	final int TYPE_OTHER = 4;
	final int TYPE_TEXT = 0;
	final int TYPE_IMAGE = 1;
	final int TYPE_LOCATION = 2;
	final int TYPE_VOICE = 3;

	int searchState = 0;    //搜索状态：0-显示全部收藏；1-显示按编辑框中的文字搜索到的收藏。

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collections);

		// The store is scoped to the logged-in user's name, so each account sees only its own
		// collections.
		collectionStore = new CollectionStore(UserSession.getInstance().getUsername());

		numberList = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			numberList.add(Integer.toString(i));
		}

		collectionListView = (ListView) findViewById(R.id.mycoll_lv);
		pendingMessage = new SIXmppMessage();

		dialogBuilder = new AlertDialog.Builder(this);

		mediaMenuItems = getResources().getStringArray(R.array.msg_media_item_menu);
		longPressItems = new String[]{mediaMenuItems[0],
				mediaMenuItems[1]};
		// getAll may return null, so an empty list is used instead and the adapter always gets a
		// list.
		collections = collectionStore.getAll();
		if (collections == null) {
			collections = new ArrayList<MyCollData>();
		}

		collectionAdapter = new CollectionAdapter(this, collections);
		collectionListView.setAdapter(collectionAdapter);
		contactController = ContactController.getInstance(this);

		searchEdit = (EditText) findViewById(R.id.search_word);
		searchEdit.setHint(R.string.search);
		searchCancelButton = (ImageView) findViewById(R.id.search_bar_cancel);
		searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			// Shows the cancel button once there is text; when the text becomes empty while the
			// button is showing, hides it and restores the full list.
			@Override
			public void afterTextChanged(Editable s) {
				String key = s.toString();
				if (StringUtils.isEmpty(key)) {
					if (searchCancelButton.getVisibility() == View.VISIBLE) {
						// The button is hidden before clearSearch because clearSearch sets the
						// text to empty again, which re-enters this callback; the visibility check
						// then stops a second clear.
						searchCancelButton.setVisibility(View.GONE);
						clearSearch();
					}
				} else {
					if (searchCancelButton.getVisibility() == View.GONE) {
						searchCancelButton.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		searchEdit.setOnEditorActionListener(this);

		setListener();
	}

	/**
	 * [Summary] clearSearch
	 */
	private void clearSearch() {
		// Resets the filter flag, empties the box and reloads every stored item, so the back key
		// will then finish the activity.
		searchState = 0;

		searchEdit.setText("");

		reloadCollections();
	}

	/**
	 * [Summary]
	 *       处理设置搜索框文字的消息。
	 */
	private SearchTextHandler searchHandler = new SearchTextHandler(this);

	/**
	 * Holds the activity only through a weak reference, so queued messages do not keep it alive.
	 * Setting empty text first runs the watcher's empty branch, which clears any active filter,
	 * before the new text shows the cancel button.
	 */
	private static class SearchTextHandler extends Handler {
		WeakReference<MyCollectionsActivity> activityRef;

		SearchTextHandler(MyCollectionsActivity activity) {
			activityRef = new WeakReference<MyCollectionsActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MyCollectionsActivity activity = activityRef.get();
			if (msg.what == MSG_SET_SEARCH_TEXT) {
				if (activity.searchEdit != null) {
					String text = (String) msg.obj;

					activity.searchEdit.setText("");
					activity.searchEdit.setText(text);
				}
			}
		}
	}

	/**
	 * [Summary]
	 *       按搜索框中的关键字过滤收藏列表。
	 */
	private void doSearch() {
		// Each search rebuilds the results from the full store, not from the list on screen, so
		// searches do not narrow one another. An item matches if the key is a substring of its
		// sender id or contact name; a text item also matches on its text. For example, the key
		// "an" matches a sender named "Anna" only if the match is case-exact ("an" is in
		// "Joanne").
		String key = StringUtils.trim(searchEdit.getText().toString());

		if (!StringUtils.isEmpty(key)) {
			collections.clear();

			ArrayList<MyCollData> collList = collectionStore.getAll();
			if (collList != null && collList.size() > 0) {
				for (MyCollData coll : collList) {
					String from = coll.from;
					String fromName = contactController.getContactName(from);

					if (from.indexOf(key) >= 0 || fromName.indexOf(key) >= 0) {
						collections.add(coll);
					} else if ((SIXmppMessage.ContentType.TYPE_TEXT.ordinal() + "").equals(coll.contentType) && coll.textContent.indexOf(key) >= 0) {
						collections.add(coll);
					}
				}
			}

			// The state becomes 1 even when nothing matched, so back then clears the filter
			// instead of leaving the screen.
			searchState = 1;
			collectionAdapter.notifyDataSetChanged();
			if (collections.size() <= 0) {
				toastToMessage(R.string.no_search_data);
			}
		} else {
			toastToMessage(R.string.no_search_word);
		}
	}

	/**
	 * which is the chosen dialog index: 0 deletes the item at position from both the store and the
	 * shown list, 1 deletes everything. The position refers to the list as currently shown, which
	 * may be filtered.
	 */
	private void onDeleteMenuSelected(int which, int poistion, int type) {
		MyCollData data = collections.get(poistion);
		switch (which) {
			case 0:
				collectionStore.delete(data.id);
				collections.remove(poistion);
				collectionAdapter.notifyDataSetChanged();
				break;
			case 1:
				collectionStore.deleteAll();
				collections.clear();
				collectionAdapter.notifyDataSetChanged();
				break;
		}
	}


	/**
	 * Returns the second column of the first row the resolver gives for the uri, or null when
	 * there is no uri, cursor or row.
	 */
	private String getPathFromUri(Uri uri) {
		if (uri == null) {
			return null;
		}
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		if (cursor == null) {
			return null;
		}
		String path = null;
		if (cursor.moveToFirst()) {
			int index = 1;
			path = cursor.getString(index);
		}
		if (cursor != null) {
			cursor.close();
		}
		return path;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Gallery results use request codes 2 and 1002. The picked image is saved to a file and
		// copied to the ImageCache path with the extension forced to .jpg, and that copy is stored
		// as an image item.
		if ((requestCode == 2 || requestCode == 1002) && data != null) {

			String path = PhotoManager.saveUriToFile(MyCollectionsActivity.this, data);
			if (path == null) {
				toastToMessage("获取图片失败");
				return;
			}
			File file = new File(path);
			if (!file.exists()) {
				toastToMessage("获取图片失败");
				return;
			}

			String thumbnail = ImageCache.getImagePath(path);

			if (file.exists()) {
				// For example, a cache path ending in "x.png" becomes "x.jpg" before the copy.
				if (thumbnail.endsWith(".png")) {
					thumbnail = thumbnail.substring(0, thumbnail.length() - 4) + ".jpg";
				}


				FileUtils.copyFile(path, thumbnail, true);


				pendingMessage.id = UUID.randomUUID().toString();
				pendingMessage.from = UserSession.getInstance().getUsername();
				pendingMessage.time = System.currentTimeMillis();
				pendingMessage.contentType = SIXmppMessage.ContentType.TYPE_IMAGE;
				pendingMessage.thumbnailFileId = thumbnail;

				pendingMessage.imagePath = thumbnail;
				// Takes everything from the last dot, so imageFileId holds only the extension, for
				// example ".jpg".
				pendingMessage.imageFileId = thumbnail.substring(thumbnail.lastIndexOf("."));

				collectionStore.add("", false, pendingMessage);

				reloadCollections();

				toastToMessage(R.string.coll_success);
			}
		} else if ((requestCode == 1 || requestCode == 1001) && resultCode == RESULT_OK) {

			// Camera results need RESULT_OK; the photo is read from the fixed camera path that
			// takePhoto writes to, and it is stored without a copy.
			String path = ImageCache.getCameraImagePath();
			File file = new File(path);
			if (file.exists()) {
				pendingMessage.id = UUID.randomUUID().toString();
				pendingMessage.from = UserSession.getInstance().getUsername();
				pendingMessage.time = System.currentTimeMillis();
				pendingMessage.contentType = SIXmppMessage.ContentType.TYPE_IMAGE;
				pendingMessage.thumbnailFileId = path;

				pendingMessage.imagePath = path;
				pendingMessage.imageFileId = path.substring(path.lastIndexOf("."));

				collectionStore.add("", false, pendingMessage);

				reloadCollections();

				toastToMessage(R.string.coll_success);
			}
			// A missing file means no photo was taken, and the user is told so.
			if (!file.exists()) {
				toastToMessage(getString(R.string.no_take_pictures));
			}
		} else if (requestCode == 1003 && resultCode == 10087) {
			// Location results use request code 1003, which the location menu item sends;
			// longitude, latitude and addr are read from the extras.
			String longitude = data.getStringExtra("longitude");
			String latitude = data.getStringExtra("latitude");
			String addr = data.getStringExtra("addr");
			String address;
			if (data.hasExtra("address")) {
				address = data.getStringExtra("address");
			} else {
				address = "";
			}
			if (data.hasExtra("filePath")) {
				data.getStringExtra("filePath");
			}

			pendingMessage.id = UUID.randomUUID().toString();
			pendingMessage.from = UserSession.getInstance().getUsername();
			pendingMessage.contentType = SIXmppMessage.ContentType.TYPE_LOC;
			pendingMessage.time = System.currentTimeMillis();

			// Builds the location body as fields joined by "|||". loc prefers addr and falls back
			// to address, or to an empty string; for example, an empty addr with address "Main St"
			// gives "loc=Main St". The item click handler reads this body back with
			// MsgTextHelper.parseLocationInfo.
			String data_tiel = "m1_extend_msg@@@ralreno-oncon@@@v1.0|||" +
					"type=2|||" +
					"coor=bd09ll|||" +
					"long=" + longitude + "|||" +
					"lat=" + latitude + "|||" +
					"loc=" + (TextUtils.isEmpty(addr) ? StringUtils.nullToEmpty(address) : addr);
			pendingMessage.textContent = data_tiel;

			collectionStore.add("", false, pendingMessage);

			reloadCollections();

			toastToMessage(R.string.coll_success);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();

		// Left title closes the screen; right title opens the add menu anchored to that view and
		// hides the keyboard so the menu is not covered.
		if (id == R.id.common_title_TV_left) {
			finish();
		} else if (id == R.id.common_title_TV_right) {

			popupMenu = new MenuPopupWindow(this, menuClickListener);

			popupMenu.showAtLocation((View) findViewById(R.id.common_title_TV_right), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			hideKeyboard(this, searchEdit);
		} else if (id == R.id.search_button) {
			doSearch();
		} else if (id == R.id.search_bar_cancel) {
			// Clears the filter, hides the cancel button and closes the soft keyboard.
			clearSearch();
			searchCancelButton.setVisibility(View.GONE);
			InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Any editor action from the search box runs the search and is consumed; other views are
		// left to default handling.
		if (v.getId() == R.id.search_word) {
			doSearch();
			return true;
		}

		return false;
	}

	private void setListener() {

		collectionListView.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> arg0, View arg1,
											int position, long id) {
						// The branch is chosen by the adapter's view type for this row, and each
						// branch reads the row from the same collections list the adapter shows.
						int type = collectionAdapter.getItemViewType(position);  //获取该item的类型
						switch(type) {
							case TYPE_TEXT:
								Intent Text_intent = new Intent(MyCollectionsActivity.this,
										MyCollTextActivity.class);
								Bundle Text_bundle = new Bundle();
								Text_bundle.putString("from", collections.get(position).from);
								if (!(collections.get(position).groupName == null)
										&& !"".equals(collections.get(position).groupName)) {
									Text_bundle.putString("groupname",
											collections.get(position).groupName);
								}

								String title = collections.get(position).title;
								if (!TextUtils.isEmpty(title)) {
									Text_bundle.putString("title", title);
								}

								Text_bundle.putString("textdetail",
										collections.get(position).textContent);
								Text_bundle.putString("time",
										collections.get(position).time + "");
								Text_bundle.putString("colltime",
										collections.get(position).collTime);
								Text_intent.putExtras(Text_bundle);
								startActivity(Text_intent);
								break;
							case TYPE_IMAGE:
								MyCollData data = collections.get(position);
								String path;
								String filename = "";
								// With empty textContent the stored imagePath is used directly.
								// Otherwise the body is parsed, and the file is found by its id in
								// the image directory; that id is also passed on.
								if (TextUtils.isEmpty(data.textContent)) {
									path = collections.get(position).imagePath;
								} else {
									SIXmppMessage message = new SIXmppMessage();
									OnconIMMessage.parseMsgBody(message, collections.get(position).textContent);

									path = PathUtils.getImageDir() + message.imageFileId;
									filename = message.imageFileId;
								}

								Intent Image_intent = new Intent(MyCollectionsActivity.this,
										Fc_ImageBatchShowActivity.class);
								Bundle Image_bundle = new Bundle();
								Image_bundle.putString("filepath", path);
								Image_bundle.putString("fileid", filename);

								Image_intent.putExtras(Image_bundle);
								startActivity(Image_intent);
								break;
							case TYPE_LOCATION:
								// The parsed array is used as [0] address, [1] longitude and [2]
								// latitude.
								String[] ret = MsgTextHelper.parseLocationInfo(collections
										.get(position).textContent);

								Intent loc_intent = AppUtil.getLocationQueryIntent(MyCollectionsActivity.this);
								loc_intent.putExtra("LONGITUDE", ret[1]);
								loc_intent.putExtra("LATITUDE", ret[2]);
								loc_intent.putExtra("ADDRESS", ret[0]);

								MyCollectionsActivity.this.startActivity(loc_intent);
								break;
							case TYPE_VOICE:
								Intent voice_intent = new Intent(MyCollectionsActivity.this,
										MyCollVoiceActivity.class);
								Bundle voice_bundle = new Bundle();
								voice_bundle.putString("from", collections.get(position).from);
								voice_bundle.putString("groupname",
										collections.get(position).groupName);
								voice_bundle.putString("audiopath",
										collections.get(position).voicePath);
								voice_bundle.putString("audioFileId",
										collections.get(position).voiceFileId);
								voice_bundle.putString("time",
										collections.get(position).time + "");
								voice_bundle.putString("colltime",
										collections.get(position).collTime);
								// The whole item is sent as a Serializable as well as the separate
								// fields.
								voice_bundle.putSerializable("myCollData", (Serializable) collections.get(position));

								voice_intent.putExtras(voice_bundle);
								startActivity(voice_intent);
								break;
						}
					}
				});

		collectionListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
												   final int position, long id) {

						// Returning true consumes the long press, so the normal item click does
						// not also fire.
						MyCollectionsActivity.this.hideKeyboard(MyCollectionsActivity.this, searchEdit);

						dialogBuilder
								.setItems(
										longPressItems,
										new DialogInterface.OnClickListener() {

											public void onClick(DialogInterface dialog, int which) {
												onDeleteMenuSelected(which, position, 0);
											}
										});

						dialogBuilder.show();

						return true;
					}
				});

	}

	/**
	 * Refills the shown list from the store. If another screen set AppSettings.collectionChanged,
	 * it shows the success toast once and resets the flag.
	 */
	private void reloadCollections() {
		collections.clear();
		List<MyCollData> arrayList = collectionStore.getAll();
		if (arrayList != null && arrayList.size() > 0) {
			collections.addAll(arrayList);
		}
		collectionAdapter.notifyDataSetChanged();
		if (AppSettings.collectionChanged) {
			toastToMessage(R.string.coll_success);
			AppSettings.collectionChanged = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads only when the shared flag is set; reloadCollections clears the flag, so later
		// resumes skip the reload.
		if (AppSettings.collectionChanged) {
			collections.removeAll(collections);
			reloadCollections();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When searchState is 0, back finishes the screen; when it is 1, back restores the full
		// list and stays. false is returned for every key.
		switch (searchState) {
			case 0:
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					finish();
				}
				break;
			case 1:
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					clearSearch();
				}
				break;
		}

		return false;
	}

	/**
	 * 监听者
	 */
	private OnClickListener menuClickListener = new OnClickListener() {

		@Override
		public void onClick(final View v) {
			// The popup is dismissed first so it does not stay over the next dialog or screen.
			popupMenu.dismiss();
			hideKeyboard(MyCollectionsActivity.this, searchEdit);

			int id = v.getId();
			Intent intent;

			// Adding text or voice opens a new activity and finishes this one, so a new instance
			// shows the added item.
			if (id == R.id.mycoll_textmenu) {

				intent = new Intent(MyCollectionsActivity.this,
						MyCollAddTextActivity.class);
				startActivity(intent);
				finish();

			} else if (id == R.id.mycoll_picmenu) {
				picSourceDialog = new ActionPopup(MyCollectionsActivity.this);
				picSourceDialog.addItem(R.string.from_image, new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Request code 2 matches the gallery branch of onActivityResult;
						// REQUEST_CAMERA matches the camera branch.
						ImageCache.pickImage(MyCollectionsActivity.this, 2);
						picSourceDialog.dismiss();
					}
				}, false);
				picSourceDialog.addItem(R.string.camera, new OnClickListener() {
					@Override
					public void onClick(View view) {
						ImageCache.takePhoto(MyCollectionsActivity.this, REQUEST_CAMERA);
						picSourceDialog.dismiss();
					}
				}, false);
				picSourceDialog.showAtLocation((View) findViewById(R.id.common_title_TV_right), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, CODE_ZERO, CODE_ZERO);
			} else if (id == R.id.mycoll_voicemenu) {

				// The voice screen opens only after RECORD_AUDIO is granted; if it is denied,
				// nothing happens.
				DeviceUtils.requestPermissionFromApp(new PermissionCallback() {
					@Override
					public void onPermissionGranted(String[] strings) {
						toastToMessage(R.string.will_coll_pic);
						Intent intent = new Intent(MyCollectionsActivity.this, MycollAddVoiceActivity.class);
						startActivity(intent);
						finish();

					}

					@Override
					public void onDenied(String[] strings) {

					}
				}, Manifest.permission.RECORD_AUDIO);

			} else if (id == R.id.mycoll_locmenu) {

				// The location picker starts only after fine location is granted, and its result
				// comes back under request code 1003.
				DeviceUtils.requestPermissionFromApp(new PermissionCallback() {
					@Override
					public void onPermissionGranted(String[] strings) {
						Intent intent = AppUtil.getLocationInfoIntent(MyCollectionsActivity.this);
						MyCollectionsActivity.this.startActivityForResult(intent, 1003);
					}

					@Override
					public void onDenied(String[] strings) {

					}
				}, Manifest.permission.ACCESS_FINE_LOCATION);
			}
		}
	};
}
