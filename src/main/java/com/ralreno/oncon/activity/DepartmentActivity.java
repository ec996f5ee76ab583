/*
 * Browses an organisation's department tree one level at a time, starting at parent id "0" and
 * walking down as rows are tapped. loadDepartments reads the departments and the count of members
 * filed directly under the current parent, puts a virtual "zs" row for those members first, and
 * caches each level's list in levelLists and its parent id in levelDeptIds, so go_back can step up
 * without rebuilding anything. Tapping a department with children descends, while a leaf or the
 * virtual row opens MemberActivity. The title's right button opens the department's chat room,
 * querying the server when no room is cached and handling the answer through ResultHandler.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralreno.analytics.AnalyticsAgent;
import com.ralreno.core.util.AnalyticsEvent;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.TextCodec;
import com.ralreno.oncon.R;
import com.ralreno.oncon.adapter.DepartmentListAdapter;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AccountController;
import com.ralreno.oncon.data.DepRoomRelationData;
import com.ralreno.oncon.data.DepartmentData;
import com.ralreno.oncon.data.TitleTopCenterData;
import com.ralreno.oncon.widget.CircleSpaceAlertDialog;
import com.ralreno.oncon.widget.ImageWriter;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ApiResult;
import unnamed.DepRoomDao;
import unnamed.DepartmentDao;
import unnamed.FeatureFlags;
import unnamed.MemberHelper;
import unnamed.RequestDialogHelper;
import unnamed.UserSession;

public class DepartmentActivity extends BaseActivity implements OnItemClickListener {
    /**
     * The three codes queryRoom posts to resultHandler: a room id was found, the request succeeded
     * with no rows, or it failed with a "status:message" text.
     */
    private static final int MSG_ROOM_FOUND = 0;
    private static final int MSG_NO_ROOM = 1;
    private static final int MSG_ERROR = 2;
	private DepartmentDao departmentDao;
	private ListView listView;
	private String orgEnterCode;
	private String orgEnterName;
	private TitleView titleView;
	private DepartmentListAdapter adapter;
	/**
	 * Title saved before opening MemberActivity and put back by onResume, because the tap handler
	 * renames the title to the tapped department.
	 */
	private String lastCenterValue = "";
	/**
	 * Department whose children are shown; "0" is the organisation root, which also selects the
	 * root layout of the title buttons and the org-management action in onClick.
	 */
	private String currentParentId = "0";

	private ArrayList<DepartmentData> currentDepartments; // 当前
	private ArrayList<DepartmentData> subDepartments; // 下级部门
	private ArrayList<DepartmentData> displayDepartments; // 显示部门

	/**
	 * Keyed by the level number as a string; holds the list built for that level, with the virtual
	 * row first when present, and is read back by go_back and by row taps. Deeper entries stay
	 * after going up and are overwritten when that level is entered again.
	 */
	private HashMap<String, Object> levelLists = new HashMap<String, Object>();
	/**
	 * Depth of the level on screen; 0 is the root.
	 */
	private int level = 0;
	/**
	 * Members filed directly under currentParentId; a positive value makes loadDepartments add the
	 * virtual row.
	 */
	private int directPersonCount = 0;
	private int lastPersonCount = 0;
	private HashMap<String, String> levelDeptIds = new HashMap<String, String>();

	private MemberHelper personDao;

	private DepartmentData virtualDepartment;

	/**
	 * When true, loadDepartments reads the current level from the database. onItemClick clears it
	 * after fetching the children itself, and loadDepartments sets it back.
	 */
	private boolean needReload = true;
	/**
	 * When false, loadDepartments only redisplays the cached list for the level, as go_back needs,
	 * instead of rebuilding and re-storing it.
	 */
	private boolean showVirtual = true;
	/**
	 * True when the visible list leaves out the leading virtual row of the cached list, so a
	 * tapped position must be shifted by one.
	 */
	private boolean hasVirtualItem = true;

	/**
	 * The one list handed to the adapter; it is cleared and refilled in place so
	 * notifyDataSetChanged picks up new rows without a new adapter.
	 */
	ArrayList<DepartmentData> visibleDepartments;

	private ImageWriter popMenu;
	private DepRoomDao roomManager;
	private ResultHandler resultHandler = new ResultHandler();

	/**
	 * Handles the title drop-down, whose items initTitleMenu adds in this order: position 0 goes
	 * up one level, position 1 leaves the organisation view.
	 */
	OnItemClickListener titleClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long rowId) {
			if (pos == 0) {
				go_back();
			} else if (pos == 1) {
				clear();
				finish();
			}
			popMenu.dismiss();
		}
	};

	/**
	 * At level 0 the activity closes and the caches are emptied. Otherwise it steps up one level,
	 * restores that level's parent id and redisplays the cached list without re-storing it, then
	 * titles the screen with the parent department's name or, failing that, the organisation name.
	 */
	private void go_back() {
		if (level == 0) {
			finish();
			levelLists.clear();
			levelDeptIds.clear();
		} else {
			level--;
			showVirtual = false;
			currentDepartments = (ArrayList<DepartmentData>) levelLists.get("" + level);
			currentParentId = levelDeptIds.get("" + level);
			DepartmentData p = departmentDao.getDepartment(orgEnterCode, currentParentId);

			// needReload is true here, so the rows and direct-member count for the restored parent
			// are read again; with showVirtual false the list shown is still the one cached in
			// levelLists.
			loadDepartments(p);

			if (p != null && !TextCodec.isEmpty(p.deptname)) {
				titleView.setTitle(p.deptname);
			} else {
				titleView.setTitle(orgEnterName);
			}
			updateRightButtons(p);
		}
	}

	/**
	 * The menu items are always built, but the pop-up exists only when the feature flag is on;
	 * onClick checks popMenu for null before showing it.
	 */
	private void initTitleMenu() {
		ArrayList<TitleTopCenterData> topdatas = new ArrayList<TitleTopCenterData>();
		TitleTopCenterData data1 = new TitleTopCenterData();
		data1.name = getResources().getString(R.string.org_go_up);
		topdatas.add(data1);
		TitleTopCenterData data2 = new TitleTopCenterData();
		data2.name = getResources().getString(R.string.tab_organization);
		topdatas.add(data2);
		if (AppSettings.ORG_TITLE_MENU_ENABLED) {
			popMenu = new ImageWriter(this);
			popMenu.setItems(topdatas);
			ImageView v = (ImageView) findViewById(R.id.common_title_IV_center);
			v.setVisibility(View.VISIBLE);
			v.setImageResource(R.drawable.new_dot);
			popMenu.setOnItemClickListener(titleClickListener);
		}
	}

	private void showAddContactButton() {
		if (AccountController.hasInviteMemberUrl()) {
			titleView.setRight2Img(R.drawable.ic_add_contact_depandmem);
		}
	}

	/**
	 * Inside a department the buttons follow its power: with manage power the invite button and,
	 * if both circle flags are on, the circle-space button appear, and the new-function guide
	 * opens once because its flag is cleared first. Without that power both right buttons are
	 * hidden. At the root, or with no department, the invite button and the close-team image are
	 * shown.
	 */
	private void updateRightButtons(DepartmentData p) {
		if (!"0".equals(currentParentId) && p != null) {
			if (DepartmentData.isMPower(p.power)) {
				showAddContactButton();
				if (AppSettings.CIRCLE_SPACE_ENABLED && AppSettings.CIRCLE_CREATE_ENABLED) {
					titleView.setRightImg(R.drawable.ic_add_circle_space);
				} else {
					titleView.setRightImgVisible(false);
				}
				if (FeatureFlags.getInstance().needNewFuncGuide()) {
					FeatureFlags.getInstance().setNeedNewFuncGuide(false);
					Intent intent = new Intent(this, NewFuncGuideActivity.class);
					intent.putExtra("from", 1);
					startActivity(intent);
				}
			} else {
				titleView.setRightValue2Visible(false);
				titleView.setRightImgVisible(false);
			}
		} else {
			showAddContactButton();
			titleView.setRightImg(R.drawable.ic_close_team);
		}
	}

	/**
	 * Empties the level caches and working lists; called just before the organisation view is
	 * left.
	 */
	public void clear() {
		if (levelLists != null) {
			levelLists.clear();
		}

		if (levelDeptIds != null) {
			levelDeptIds.clear();
		}

		if (currentDepartments != null) {
			currentDepartments.clear();
		}

		if (subDepartments != null) {
			subDepartments.clear();
		}

		if (displayDepartments != null) {
			displayDepartments.clear();
		}
	}

	/**
	 * Any result is posted to resultHandler, so the dialogs and toasts it leads to run on the
	 * thread that created the handler; a request that cannot be started shows the default text at
	 * once.
	 */
	public void queryRoom(final String enterCode, String startId, String deptId) {
		try {
			RequestDialogHelper rd = new RequestDialogHelper(this, new RequestDialogHelper.ResultListener() {
				@Override
				public void finish(ApiResult r) {
					ArrayList<DepRoomRelationData> list = (ArrayList<DepRoomRelationData>) r.getData();
					if (r.isSuccess()) {
						if (list != null && list.size() > 0) {
							// The relations are stored through roomManager before the first row's
							// room id is posted.
							roomManager.saveRelations(list, enterCode, false);
							String roomid = "";
							if (list.size() > 0) {
								DepRoomRelationData depRoomRelationData = list.get(0);
								roomid = depRoomRelationData.roomid;
							}
							resultHandler.obtainMessage(MSG_ROOM_FOUND, roomid).sendToTarget();
						} else {
							// Success without rows posts the whole result, so the handler can tell
							// an empty list from a missing one.
							resultHandler.obtainMessage(MSG_NO_ROOM, r).sendToTarget();
						}
					} else {
						// Failure posts a ready-made "status:message" text, which MSG_ERROR shows
						// as a toast.
						resultHandler.obtainMessage(MSG_ERROR, r.getStatus() + ":" + r.getMessage()).sendToTarget();
					}
				}
			});
			// Queries by organisation code, signed-in user, a start id and the department id;
			// onClick passes "0" as the start id.
			rd.queryWithArgs(enterCode, UserSession.getInstance().getUsername(), startId, deptId);
		} catch (Exception e) {
			e.printStackTrace();
			toastToMessage(R.string.dep_circle);
		}
	}

	public void initContentView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_department);
	}

	/**
	 * Expects the launch intent to carry extras with org_enter_code and org_enter_name; without
	 * extras getExtras() returns null and the next reads throw. The right image starts from the
	 * manage-team setting and is later reset by updateRightButtons.
	 */
	public void initViews() {
		listView = (ListView)findViewById(R.id.dep_listview);
		titleView =  (TitleView) findViewById(R.id.department_title);
		if (MyApplication.getInstance().settings.isManageTeam()) {
			titleView.setRightImg(R.drawable.ic_close_team);
		} else {
			titleView.setRightImgVisible(false);
		}
		showAddContactButton();
		Bundle b = getIntent().getExtras();
		orgEnterCode = b.getString("org_enter_code");
		orgEnterName = b.getString("org_enter_name");
		titleView.setTitle(orgEnterName);
		roomManager = new DepRoomDao(UserSession.getInstance().getUsername());
	}

	/**
	 * Shows the current level in three steps: optionally reload from the database, optionally
	 * build and cache this level's list, then copy the cached list into visibleDepartments.
	 * Example: with 3 direct members and children A and B, the cached list is [zs(3), A, B].
	 */
	public void loadDepartments(DepartmentData p) {
		if (needReload) {
			if (departmentDao == null){
				departmentDao = new DepartmentDao(UserSession.getInstance().getUsername());
			}
			if (personDao == null) {
				personDao = new MemberHelper(UserSession.getInstance().getUsername());
			}
			if (!TextUtils.isEmpty(orgEnterCode)) {
				// Both reads use currentParentId, so callers set it before calling.
				currentDepartments = departmentDao.getDepartments(orgEnterCode, currentParentId);
				directPersonCount = personDao.countInDept(orgEnterCode, currentParentId);
			}
		}

		if (showVirtual) {
			if (directPersonCount > 0) {
				// The virtual row takes the current parent as its deptid and the direct-member
				// total as its count, and copies p's power so a tap on it passes that power on to
				// MemberActivity.
				levelDeptIds.put("" + level, currentParentId);
				virtualDepartment = new DepartmentData();
				virtualDepartment.deptid = levelDeptIds.get("" + level);
				virtualDepartment.deptname = "zs";
				virtualDepartment.enter_code = orgEnterCode;
				virtualDepartment.count = "" + directPersonCount;
				if (p != null) {
					virtualDepartment.power = p.power;
				}
				displayDepartments = new ArrayList<DepartmentData>();
				displayDepartments.add(virtualDepartment);

				if (currentDepartments != null && currentDepartments.size() > 0) {
					displayDepartments.addAll(currentDepartments);
				} else {
					// A department with direct members but no children has nothing left to browse,
					// so its member list opens instead and this activity closes.
					Intent intent = new Intent();
					intent.setClass(this, MemberActivity.class);
					Bundle b = new Bundle();
					b.putString("dep_enter_code", orgEnterCode);
					b.putString("dep_dep_id", currentParentId);
					b.putString("parent", currentParentId);
					intent.putExtras(b);
					startActivity(intent);
					finish();
				}
			} else {
				if (currentDepartments != null) {
					// Without direct members the department list itself becomes this level's list.
					displayDepartments = currentDepartments;
					levelDeptIds.put("" + level, currentParentId);
				}
			}

			if (displayDepartments != null) {
				levelLists.put("" + level, displayDepartments);
			}
		}

		if (levelLists != null && levelLists.size() > 0) {
			// Restores the default so the next call, such as one from go_back, reads the database
			// again.
			needReload = true;
			if (visibleDepartments == null) {
				visibleDepartments = new ArrayList<DepartmentData>();
			} else {
				visibleDepartments.clear();
			}

			ArrayList<DepartmentData> temp = (ArrayList<DepartmentData>) levelLists.get("" + level);
			if (temp != null && temp.size() >= 1) {
				DepartmentData data = temp.get(0);
				// The virtual row is counted again for its own deptid, and a zero count hides it.
				// Example: cached [zs, A, B] with a count of 0 shows [A, B] and sets
				// hasVirtualItem, so a tap at position 1 reads index 2, B. A cached list holding
				// only the virtual row shows nothing.
				if ("zs".equals(data.deptname)) {
					personDao = new MemberHelper(UserSession.getInstance().getUsername());
					lastPersonCount = personDao.countInDept(orgEnterCode, data.deptid);
					if (lastPersonCount == 0) {
						if (temp.size() > 1) {
							for (int i = 1; i < temp.size(); i++) {
								visibleDepartments.add(temp.get(i));
								hasVirtualItem = true;
							}
						} else {
							hasVirtualItem = false;
						}
					} else {
						visibleDepartments.addAll(temp);
						hasVirtualItem = false;
					}
				} else {
					visibleDepartments.addAll(temp);
					hasVirtualItem = false;
				}
			} else {
				hasVirtualItem = false;
			}

			// The adapter is built once around visibleDepartments; later calls only notify it,
			// since the same list object was refilled.
			if (adapter == null) {
				adapter = new DepartmentListAdapter(this, visibleDepartments);
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.common_title_TV_left) {
			go_back();
		} else if (id == R.id.dep_go_back) {
			go_back();
		} else if (id == R.id.dep_go_home) {
			AnalyticsAgent.onEvent(this.getApplicationContext(), AnalyticsEvent.DEP_GO_HOME, null, null);
			clear();
			finish();
		} else if (id == R.id.common_title_TV_center_linear) {
			if (popMenu != null) {
				popMenu.show(v);
			}
		} else if (id == R.id.common_title_TV_right) {
			// At the root this opens the organisation-management web page. Inside a department it
			// opens the department's chat room: a cached room id known to the IM data opens the
			// group, an unknown one shows the no_exit_room dialog, and no cached id queries the
			// server.
			if ("0".equals(currentParentId)) {
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("url", AppSettings.ORG_MANAGE_URL);
				intent.putExtra("manageentercode", orgEnterCode);
				startActivity(intent);
			} else {
				String roomid = roomManager.getRoomId(currentParentId, orgEnterCode);
				if (TextCodec.isEmpty(roomid)) {
					queryRoom(orgEnterCode, "0", currentParentId);
				} else if (ImData.getInstance().isGroupExists(roomid)) {
					Intent intent = new Intent(this, IMGroupMessageListActivity.class);
					intent.putExtra("data", roomid);
					startActivity(intent);
				} else {
					CircleSpaceAlertDialog warnDialog = new CircleSpaceAlertDialog(this, getResources().getString(R.string.no_exit_room), 0,
							R.style.CircleSpaceDialog, roomid, UserSession.getInstance().getUsername());
					warnDialog.show();
				}
			}
		} else if (id == R.id.common_title_TV_right2) {
			AccountController.openInviteMember(DepartmentActivity.this, orgEnterCode);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView();
		initViews();
		loadDepartments(null);
		setListeners();
		initTitleMenu();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long rowId) {
		// Maps the tapped row back to the cached list, adding one when the virtual row is hidden.
		// The virtual row opens the direct members with parent "0". A department whose child list
		// is non-null, even if empty, becomes the next level; one without opens its members, or
		// toasts when it has none. The early returns after a toast leave the title unchanged.
		int id = parent.getId();
		if (id == R.id.dep_listview) {
			DepartmentData data = new DepartmentData();
			if (levelLists != null) {
				if (hasVirtualItem) {
					data = ((ArrayList<DepartmentData>) levelLists.get("" + level)).get(pos + 1);
				} else {
					data = ((ArrayList<DepartmentData>) levelLists.get("" + level)).get(pos);
				}
			}

			// The tapped row's code replaces orgEnterCode for every later query.
			orgEnterCode = data.enter_code;
			String deptid = data.deptid;

			if (departmentDao == null) {
				departmentDao = new DepartmentDao(UserSession.getInstance().getUsername());
			}

			if (personDao == null) {
				personDao = new MemberHelper(UserSession.getInstance().getUsername());
			}

			if ("zs".equals(data.deptname)) {
				lastPersonCount = personDao.countInDept(orgEnterCode, data.deptid);
				if (lastPersonCount == 0) {
					toastToMessage(R.string.department_no_directly_person);
					return;
				} else {
					// Kept so onResume can restore the title when MemberActivity returns, since
					// the title is renamed below.
					lastCenterValue = titleView.getCenterValue();
					Intent intent = new Intent();
					intent.setClass(this, MemberActivity.class);
					Bundle b = new Bundle();
					b.putString("dep_enter_code", orgEnterCode);
					b.putString("dep_dep_id", deptid);
					b.putString("parent", "0");
					b.putString("dep_name", data.deptname);
					b.putString("dep_coop", data.coop);
					b.putString("dep_power", data.power);
					intent.putExtras(b);
					startActivity(intent);
				}
			} else {
				subDepartments = departmentDao.getChildDepartments(orgEnterCode, deptid);
				if (subDepartments != null) {
					currentDepartments = subDepartments;
					currentParentId = deptid;
					lastPersonCount = personDao.countInDept(orgEnterCode, data.deptid);
					// directPersonCount is replaced only by a positive count, so a child with no
					// direct members keeps the parent's total; loadDepartments then adds a virtual
					// row, and its own re-count hides it.
					if (lastPersonCount > 0) {
						directPersonCount = lastPersonCount;
					}
					level++;
					// The children were read above, so loadDepartments must not reload;
					// showVirtual makes it build and cache the new level.
					needReload = false;
					showVirtual = true;
					loadDepartments(data);
					updateRightButtons(data);
				} else {
					lastPersonCount = personDao.countInDept(orgEnterCode, data.deptid);
					if (lastPersonCount == 0) {
						toastToMessage(R.string.department_no_person);
						return;
					} else {
						lastCenterValue = titleView.getCenterValue();
						Intent intent = new Intent();
						intent.setClass(this, MemberActivity.class);
						Bundle b = new Bundle();
						b.putString("dep_enter_code", orgEnterCode);
						b.putString("dep_dep_id", deptid);
						b.putString("parent", deptid);
						b.putString("dep_name", data.deptname);
						b.putString("dep_coop", data.coop);
						b.putString("dep_power", data.power);
						intent.putExtras(b);
						startActivity(intent);
					}
				}
			}
			titleView.setTitle(data.deptname);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key walks up one level instead of closing; other keys return false without
		// reaching the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			go_back();
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!TextCodec.isEmpty(lastCenterValue)) {
			titleView.setTitle(lastCenterValue);
		}
	}

	public void setListeners() {
		listView.setOnItemClickListener(this);
	}

	private class ResultHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
	            // An empty room id shows the dialog offering to create a circle (mode 1); a room
	            // known to the IM data opens its chat; any other id shows the no_exit_room dialog
	            // (mode 0), as onClick does.
	            case MSG_ROOM_FOUND: {
	                String roomid = (String) msg.obj;
	                if (TextCodec.isEmpty(roomid)) {
	                    CircleSpaceAlertDialog warnDialog = new CircleSpaceAlertDialog(DepartmentActivity.this,
	                            getResources().getString(R.string.no_circle_or_create), 1,
	                            R.style.CircleSpaceDialog, roomid, UserSession.getInstance().getUsername());
	                    warnDialog.show();
	                } else if (ImData.getInstance().isGroupExists(roomid)) {
	                    Intent intent = new Intent(DepartmentActivity.this, IMGroupMessageListActivity.class);
	                    intent.putExtra("data", roomid);
	                    startActivity(intent);
	                } else {
	                    CircleSpaceAlertDialog warnDialog = new CircleSpaceAlertDialog(DepartmentActivity.this,
	                            getResources().getString(R.string.no_exit_room), 0,
	                            R.style.CircleSpaceDialog, roomid, UserSession.getInstance().getUsername());
	                    warnDialog.show();
	                }
	                break;
	            }
	            case MSG_NO_ROOM: {
	                ApiResult result = (ApiResult) msg.obj;
	                // Only a successful result whose data is an empty List gives the not-found
	                // toast; other results show their own message, or the default text when that
	                // message is empty.
	                if (result.isSuccess() && result.getData() instanceof List &&  ((List) result.getData()).size() == 0) {
	                    toastToMessage(R.string.nofindcircle);
	                } else if (TextUtils.isEmpty(result.getMessage())) {
	                    toastToMessage(R.string.dep_circle);
	                } else {
	                    toastToMessage(result.getMessage());
	                }
	                break;
	            }
	            case MSG_ERROR: {
	                toastToMessage((String)msg.obj);
	                break;
	            }
            }
        }
    }
}
