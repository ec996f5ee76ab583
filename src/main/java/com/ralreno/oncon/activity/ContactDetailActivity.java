/*
 * Shows the detail screen for one member, read from the launching Intent's "memberToDetail" extra,
 * and lets the user call, text, mail, chat with or invite that member, and add or remove them as a
 * friend. onCreate runs the steps in a fixed order: controllers are built first, then views
 * (including the brief tab, which is the ViewPager's only page), then setValues fills fields and
 * starts background lookups, and setListeners wires listeners last. Worker threads and callbacks
 * report back by posting message codes to ActivityHandler, which updates views on the main thread.
 * The fields contactRelation and friend hold the register and friend state that the handler, the
 * listeners and onClick all read.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.SmsSender;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.StringUtils;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.ShareMenu;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.friendcircle.UI_MyDomainActivity;
import com.ralreno.oncon.activity.friendcircle.PictureInfo;
import com.ralreno.oncon.adapter.MyPagerAdapter;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.data.ImRosterManager;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.app.im.util.MessageUtils;
import com.ralreno.oncon.app.sip.ui.AudioCallView;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AccountController;
import com.ralreno.oncon.controller.ConfigController;
import com.ralreno.oncon.controller.ContactController;
import com.ralreno.oncon.controller.AppController;
import com.ralreno.oncon.controller.FriendController;
import com.ralreno.oncon.data.BadgeData;
import com.ralreno.oncon.data.CompanyData;
import com.ralreno.oncon.data.DepartmentData;
import com.ralreno.oncon.data.EmpBadgeData;
import com.ralreno.oncon.data.HeadBitmapData;
import com.ralreno.oncon.data.LinkManFriend;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.enterprisecontact.StaffInfo;
import com.ralreno.oncon.data.enterprisecontact.StaffInfoItem;
import com.ralreno.oncon.widget.HeadImageView;
import com.ralreno.oncon.widget.TitleView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.UserSession;
import unnamed.DepartmentDao;
import unnamed.ApiConfig;
import unnamed.ImageLoader;
import unnamed.ApiCallbacks;
import unnamed.ConnectionsController;
import unnamed.ApiResult;
import unnamed.NetworkUtil;
import unnamed.ResultCallback;
import unnamed.CompanyApi;
import unnamed.ContactApi;

/**
 * 联系人详情
 * 
 */

@SuppressWarnings("deprecation")
public class ContactDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener{
	
	/**
	 * Request code for the remark editor opened from detail_remark_edit; onActivityResult only
	 * acts on results that carry this code.
	 */
	private static final int REQUEST_EDIT_REMARK = 1001;

	/**
	 * Message codes for work that finishes off the main thread; ActivityHandler.handleMessage
	 * switches on msg.what, so each value must stay distinct.
	 */
	private static final int MSG_HEAD_PHOTO = 7;
	private static final int MSG_MOMENT_PHOTOS = 15;
	private static final int MSG_STAFF_INFO = 19;
	private static final int MSG_INVITE_STATE = 20;
	private static final int MSG_EMP_BADGES = 21;
	private static final int MSG_RESERVED_22 = 22;
	private static final int MSG_REFRESH_DONE = 23;
	private static final int MSG_COMPANY_AUTH = 24;

	private TitleView titleView;

	// 人员相关信息区域
	private MemberData member;
	/**
	 * Register status of the member's mobile. It starts as REG_YES, is overwritten by
	 * queryMobileStatus and its listener, and is read by MSG_INVITE_STATE and the title's right
	 * button.
	 */
	String contactRelation = ImRosterManager.REG_YES;
	private HeadImageView headImage;
	private ImageView remarkEditButton;
	private TextView nameText;
	private TextView sexText;
	private TextView empIdText;
	private TextView positionText;
	private LinearLayout deptLayout;
	private TextView deptText;
	private ImageView companyAuthImage;

	// brief
	private LinearLayout mobileLayout, emailLayout, officeLayout, homeLayout, faxLayout;
	private View mobileDivider, officeDivider, homeDivider, emailDivider, faxDivider;
	private TextView mobileText, officeText, homeText, emailText, faxText;
	private ImageView sendMsgButton, dialMobileButton;
	private TextView mobileViewText;
	private LinearLayout chatOrInviteLayout;
	private TextView chatOrInviteText;
	private TextView inviteText;

	// contact详情
	private LinearLayout domainLayout;
	private ImageView momentImage1, momentImage2, momentImage3;
	private ImageView badgeImage1, badgeImage2, badgeImage3, badgeImage4;
	private TextView reportIllegalText;
	private LinearLayout reportIllegalLayout;

	private LinearLayout userDetailLayout;
	private LinearLayout empBadgeLayout;
	private View empBadgeDivider;

	// Tab 相关
	private LinearLayout subContentLayout;
	/**
	 * Pages for the ViewPager. initViews clears this list before initContactTab adds the brief
	 * page, so calling initViews again does not duplicate it.
	 */
	ArrayList<View> pageViews = new ArrayList<View>();
	private ImageView addContactButton;
	private ImageView pointerImage;
	private ViewPager viewPager;
	
	private SwipeRefreshLayout refreshLayout;

	/**
	 * Null until MSG_EMP_BADGES arrives; the badge row's click handler checks for null before
	 * opening badgePageUrl.
	 */
	private EmpBadgeData empBadgeData;

	// 数据获取相关
	private ContactController staffController;
	private DepartmentDao deptController;
	private ConnectionsController mediaController;
	private AccountController reportController;
	FriendController friendManager;
	AudioCallView sipController;
	StaffInfo staffInfo;
	LinkManFriend friend;
	/**
	 * Set in fillContactDetails only when the member has a mobile, and stays null otherwise;
	 * friend matching, refresh, the domain page and invite all key on it.
	 */
	private String targetMobile;

	/**
	 * Created during field initialisation, which happens on the main thread, so its messages are
	 * handled there.
	 */
	private ActivityHandler handler = new ActivityHandler(this);

	/**
	 * The listener is set before getRegisterStatus is called, so a reply to the check started by
	 * that call reaches it. The callback posts to handler so contactRelation is written on the
	 * handler's thread, and only then queues MSG_INVITE_STATE to redraw the chat and invite
	 * controls.
	 */
	private void queryMobileStatus() {
		ImRosterManager imRosterManager = new ImRosterManager(this, UserSession.getInstance().getUsername());
		// The server's answer to the check that getRegisterStatus starts comes through the listener.
		imRosterManager.setListener(new ImRosterManager.RosterListener() {
			@Override
			public void onStatusChanged(String onconid, String status) {
				handler.post(() -> {
					contactRelation = status;
					handler.sendEmptyMessage(MSG_INVITE_STATE);
				});
			}

			@Override
			public void onStatusBatchChanged(List<String[]> statuses) {
			}
		});
		String status = imRosterManager.getRegisterStatus(member.mobile);
		// With no cached status yet, the registered default stays until the server answers.
		if (!ImRosterManager.REG_UNKNOWN.equals(status)) {
			contactRelation = status;
		}
	}

	/**
	 * A friend already found in fillMemberFields shows the added state at once. Otherwise
	 * loadFriends(true) is started, and its answer arrives in friendListener.onFriendsLoaded,
	 * which sets friend and the button. When friends are disabled, the button is hidden.
	 */
	private void refreshFriendState() {
		if (AppSettings.friendEnabled) {
			if (null != friend) {
				updateFriendButton(true);
			} else {
				friendManager.loadFriends(true);
			}
		} else {
			addContactButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds one row for a staff field. A null item returns null, and fillStaffFields skips it.
	 * Types "2" and "3" show the arrow and open mobilehtml through openUrlOrApp or openWeexOrApp.
	 * Rows of any other type show the value, and tapping them does nothing.
	 */
	private View createFieldView(final StaffInfoItem fieldItem) {
		if (fieldItem == null) {
			return null;
		}
		View rowLayout = getLayoutInflater().inflate(R.layout.activity_per_detail_contact_item, null);
		LinearLayout contentLayout = (LinearLayout) rowLayout.findViewById(R.id.ly_item);
		ImageView arrowImage = (ImageView) rowLayout.findViewById(R.id.iv_item_right);
		TextView titleView = (TextView) rowLayout.findViewById(R.id.name);
		TextView valueView = (TextView) rowLayout.findViewById(R.id.content);
		titleView.setText(fieldItem.filedTitle);
		valueView.setText(StringUtils.emptyIfNull(fieldItem.filedValue));
		if (TextUtils.equals("2", fieldItem.filedtype) //
				|| TextUtils.equals("3", fieldItem.filedtype)) {
			arrowImage.setVisibility(View.VISIBLE);
		}
		contentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.equals("2", fieldItem.filedtype)) {
					new AppController(ContactDetailActivity.this).openUrlOrApp(fieldItem.mobilehtml, fieldItem.baseId);
				} else if (TextUtils.equals("3", fieldItem.filedtype)) {
					new AppController(ContactDetailActivity.this).openWeexOrApp(fieldItem.mobilehtml, fieldItem.baseId);
				}
			}
		});
		return rowLayout;
	}

	/**
	 * Fetches the company auth state on a worker thread and posts the result as MSG_COMPANY_AUTH.
	 * If the fetch throws, the error is logged and no message is sent, so the auth icon keeps its
	 * layout state. It is started only after a department was found.
	 */
	private void loadCompanyAuth() {
		new Thread() {
			@Override
			public void run() {
				try {
					CompanyApi api = new CompanyApi(ContactDetailActivity.this);
					ApiResult result = api.fetchCompanyAuth(member.b_enter_code);
					handler.obtainMessage(MSG_COMPANY_AUTH, result).sendToTarget();
				}catch (Throwable e){
					Log.error(e);
				}
			}
		}.start();
	}

	/**
	 * Lazily creates the department DAO for the current user on first use and reuses it
	 * afterwards.
	 */
	private DepartmentDao getDeptController() {
		if (null == deptController) {
			deptController = new DepartmentDao(UserSession.getInstance().getUsername());
		}
		return deptController;
	}

	/**
	 * Runs on a worker thread and posts MSG_MOMENT_PHOTOS only when the result succeeds; the
	 * handler casts the data to ArrayList<PictureInfo>. A failed result or an exception leaves the
	 * three images as they were.
	 */
	private void loadMomentPhotos(final String mobile) {
		new Thread(new Runnable() {
            @Override
            public void run() {
            	try {
	                ApiResult result = mediaController.fetchMomentPhotos(mobile);
					if(result.isSuccess()){
						Message msg = new Message();
						msg.what = MSG_MOMENT_PHOTOS;
						msg.obj = result.getData();
						handler.sendMessage(msg);
					}
				}catch (Throwable e){
					Log.error(e);
				}

            }
        }).start();
	}


	@Override
    public void onPageScrollStateChanged(int state){
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
    }
    /**
     * Swaps the page pointer drawable for positions 0 to 2; any other position leaves it
     * unchanged.
     */
    @Override
    public void onPageSelected(int position){
        switch (position){
            case 0:
                pointerImage.setImageDrawable(getResources().getDrawable(R.drawable.slip_1));
                break;
            case 1:
                pointerImage.setImageDrawable(getResources().getDrawable(R.drawable.slip_2));
                break;
            case 2:
                pointerImage.setImageDrawable(getResources().getDrawable(R.drawable.slip_3));
                break;
        }
    }

	// 联系人的Brief页面
	private void initContactTab() {
		View myView = getLayoutInflater().inflate(R.layout.activity_per_detail_contact, null);
		mobileText = (TextView) myView.findViewById(R.id.detail_mobile_tv);
		mobileViewText = (TextView) myView.findViewById(R.id.detail_mobile_view);
		dialMobileButton = (ImageView) myView.findViewById(R.id.detail_dial_mobile);

		officeText = (TextView) myView.findViewById(R.id.detail_office_tv);
		homeText = (TextView) myView.findViewById(R.id.detail_home_tv);
		emailText = (TextView) myView.findViewById(R.id.detail_email_tv);
		faxText = (TextView) myView.findViewById(R.id.detail_fax_tv);
		sendMsgButton = (ImageView) myView.findViewById(R.id.detail_sendmsg_mobile);

		chatOrInviteLayout = (LinearLayout) myView.findViewById(R.id.per_detail_TV_ChatOrInvite_layout);
		chatOrInviteText = (TextView) myView.findViewById(R.id.per_detail_TV_ChatOrInvite);

		inviteText = (TextView) myView.findViewById(R.id.InviteText_TV);

		domainLayout = (LinearLayout) myView.findViewById(R.id.person_domain);
		// The domain row shows only when the friend circle is enabled and the app's enter code
		// differs from the one tested here.
		if (AppSettings.friendCircleEnabled) {
			// 如果是个人就不显示
			if ("9999".equals(MyApplication.getInstance().settings.getEnterCode())) {
				domainLayout.setVisibility(View.GONE);
			} else {
				domainLayout.setVisibility(View.VISIBLE);
			}
		} else {
			domainLayout.setVisibility(View.GONE);
		}

		momentImage1 = (ImageView) myView.findViewById(R.id.fc_item_item1);
		momentImage2 = (ImageView) myView.findViewById(R.id.fc_item_item2);
		momentImage3 = (ImageView) myView.findViewById(R.id.fc_item_item3);
		mobileLayout = (LinearLayout) myView.findViewById(R.id.ll_mobile);
		emailLayout = (LinearLayout) myView.findViewById(R.id.ll_email);
		officeLayout = (LinearLayout) myView.findViewById(R.id.ll_office);
		homeLayout = (LinearLayout) myView.findViewById(R.id.ll_home);
		faxLayout = (LinearLayout) myView.findViewById(R.id.ll_fax);
		subContentLayout = (LinearLayout) myView.findViewById(R.id.subcontent_ll);
		userDetailLayout = (LinearLayout) myView.findViewById(R.id.user_detail_ll);
		empBadgeLayout = (LinearLayout) myView.findViewById(R.id.ll_empbadge);
		badgeImage1 = (ImageView) myView.findViewById(R.id.badge_item_item1);
		badgeImage2 = (ImageView) myView.findViewById(R.id.badge_item_item2);
		badgeImage3 = (ImageView) myView.findViewById(R.id.badge_item_item3);
		badgeImage4 = (ImageView) myView.findViewById(R.id.badge_item_item4);

		mobileDivider = myView.findViewById(R.id.slip_mobile);
		emailDivider = myView.findViewById(R.id.slip_email);
		officeDivider = myView.findViewById(R.id.slip_office);
		homeDivider = myView.findViewById(R.id.slip_home);
		faxDivider = myView.findViewById(R.id.slip_fax);
		empBadgeDivider = myView.findViewById(R.id.slip_empbadge);

		reportIllegalLayout = myView.findViewById(R.id.report_illegal_ll);
		reportIllegalText = myView.findViewById(R.id.report_illegal);
		// A report URL prefix from config. When it is empty, the report row is hidden and no click
		// handler is set.
		final String reportContent = ConfigController.getInstance(MyApplication.getInstance()).getString("report_illegal_content");
		if(TextUtils.isEmpty(reportContent)){
			reportIllegalLayout.setVisibility(View.GONE);
		}else{
			reportIllegalLayout.setVisibility(View.VISIBLE);
			reportIllegalText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Resolves the member's account remotely and opens the report page only on
					// success. The guid is appended with "?" or "&" depending on whether the
					// prefix already has a query. For example, "r" becomes "r?userGuid=G" and
					// "r?a=1" becomes "r?a=1&userGuid=G".
					reportController.checkAccountRemote(member.mobile, new ResultCallback() {
						@Override
						public void onResult(ApiResult result) {
							if(result.isSuccess()){
								String url = reportContent + (reportContent.indexOf("?")>-1?"&":"?") + "userGuid=" + result.getData();
								Intent intent = new Intent(ContactDetailActivity.this, WebViewActivity.class);
								intent.putExtra("url", url);
								intent.putExtra("title", getString(R.string.account_report_illegal_this_account));
								startActivity(intent);
							}
						}
					});
				}
			});

		}

		pageViews.add(myView);
	}

	/**
	 * Builds two candidate URLs from the same smallUrl with two different base prefixes and hands
	 * both to ImageLoader together with a placeholder drawable.
	 */
	private void loadMomentPhoto(PictureInfo picinfo, ImageView imageView) {
		String url = AppSettings.headUrl + picinfo.smallUrl;
		String url2 = ApiConfig.imageUrl + picinfo.smallUrl;
		ImageLoader.display(this, url, url2, R.drawable.defaultpic, imageView);
	}

	/**
	 * Loads the badge with fitCenter scaling through the application context and makes the slot
	 * visible, since slots stay hidden until a badge fills them.
	 */
	private void loadBadgeImage(BadgeData badge, ImageView imageView) {
		RequestOptions options = new RequestOptions().fitCenter();
		Glide.with(MyApplication.getInstance()).load(badge.url).apply(options).into(imageView);
		imageView.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs only when the network is connected. It posts MSG_EMP_BADGES only when the result
	 * succeeds and its payload is an EmpBadgeData, which is what lets the handler cast msg.obj
	 * directly.
	 */
	private void loadEmpBadges() {
		new Thread(new Runnable() {
			public void run() {
				if (NetworkUtil.isNetworkConnected(ContactDetailActivity.this)) {
					ContactApi api = new ContactApi(ContactDetailActivity.this);
					ApiResult result = api.fetchEmpBadges(member.enterid, member.enter_code);
					if (result != null && result.isSuccess() && result.getPayload() instanceof EmpBadgeData) {
						Message msg = new Message();
						msg.what = MSG_EMP_BADGES;
						msg.obj = result.getPayload();
						handler.sendMessage(msg);
					}
				}
			}
		}).start();
	}

	/**
	 * Keeps only a weak reference to the activity and drops every message once the activity has
	 * been collected.
	 */
	private class ActivityHandler extends Handler {
		WeakReference<ContactDetailActivity> activityRef;

		ActivityHandler(ContactDetailActivity activity) {
			this.activityRef = new WeakReference<ContactDetailActivity>(activity);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			ContactDetailActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
				
				// The auth icon becomes visible only for a successful result whose payload is
				// CompanyData; isAuthed picks the authed or unauthed drawable.
				case MSG_COMPANY_AUTH:
					ApiResult result = (ApiResult)msg.obj;
					if(result.isSuccess()){
						if(result.getPayload() instanceof CompanyData){
							companyAuthImage.setVisibility(View.VISIBLE);
							companyAuthImage.setImageResource(((CompanyData)result.getPayload()).isAuthed()?R.drawable.app_company_authed: R.drawable.app_company_unauth);
						}
					}
					break;
				// Image visibility follows the list size from 0 to 3, and a null list hides all
				// three. A list longer than three matches no visibility branch, and only its first
				// three entries are loaded. A null entry is skipped, so its slot is shown but not
				// loaded.
				case MSG_MOMENT_PHOTOS:
					ArrayList<PictureInfo> piclist = (ArrayList<PictureInfo>) msg.obj;
					if (piclist != null) {
						if (piclist.size() == 0) {
							momentImage1.setVisibility(View.GONE);
							momentImage2.setVisibility(View.GONE);
							momentImage3.setVisibility(View.GONE);
						} else if (piclist.size() == 1) {
							momentImage1.setVisibility(View.VISIBLE);
							momentImage2.setVisibility(View.GONE);
							momentImage3.setVisibility(View.GONE);
						} else if (piclist.size() == 2) {
							momentImage1.setVisibility(View.VISIBLE);
							momentImage2.setVisibility(View.VISIBLE);
							momentImage3.setVisibility(View.GONE);
						} else if (piclist.size() == 3) {
							momentImage1.setVisibility(View.VISIBLE);
							momentImage2.setVisibility(View.VISIBLE);
							momentImage3.setVisibility(View.VISIBLE);
						}

						for (int i = 0; i < piclist.size(); i++) {
							PictureInfo picinfo = piclist.get(i);
							if (picinfo != null) {
								if (i == 0) {
									loadMomentPhoto(picinfo, momentImage1);
								} else if (i == 1) {
									loadMomentPhoto(picinfo, momentImage2);
								} else if (i == 2) {
									loadMomentPhoto(picinfo, momentImage3);
								}

							}
						}
					} else {
						momentImage1.setVisibility(View.GONE);
						momentImage2.setVisibility(View.GONE);
						momentImage3.setVisibility(View.GONE);
					}
					break;
				// Three outcomes. REG_NO turns the button into invite and shows SMS and invite
				// text. REG_YES with staff Im equal to 0 hides chat entirely. Plain REG_YES turns
				// the button into chat and may show the scan icon. Any other status changes
				// nothing. The check for Im equal to 0 comes before the plain REG_YES case, so it
				// wins.
				case MSG_INVITE_STATE:
					if (ImRosterManager.REG_NO.equals(activity.contactRelation)) {
						activity.chatOrInviteText.setText(R.string.invite);
						activity.chatOrInviteText.setClickable(true);
						activity.sendMsgButton.setVisibility(View.VISIBLE);
						activity.inviteText.setVisibility(View.VISIBLE);
					} else if (ImRosterManager.REG_YES.equals(activity.contactRelation)
							&& (activity.staffInfo != null && activity.staffInfo.Im == 0)) {
						// 团队成员-群聊功能开关模板
						activity.chatOrInviteLayout.setVisibility(View.GONE);
						activity.sendMsgButton.setVisibility(View.GONE);
						activity.inviteText.setVisibility(View.GONE);

					} else if (ImRosterManager.REG_YES.equals(activity.contactRelation)) {
						activity.chatOrInviteText.setText(R.string.chat);
						activity.chatOrInviteText.setClickable(true);
						activity.sendMsgButton.setVisibility(View.GONE);
						activity.inviteText.setVisibility(View.GONE);
						if (AppSettings.showScanIcon) {
							activity.titleView.setRightImg(R.drawable.ic_scan);
						}
					}
					break;
				case MSG_STAFF_INFO:
					activity.fillStaffFields((StaffInfo) msg.obj);
					break;
				// Shows the badge row and fills up to four slots in list order; badges past the
				// fourth are not shown.
				case MSG_EMP_BADGES:
					empBadgeData = (EmpBadgeData) msg.obj;
					empBadgeLayout.setVisibility(View.VISIBLE);
					empBadgeDivider.setVisibility(View.VISIBLE);
					for (int i = 0; i < empBadgeData.badges.size(); i++) {
						BadgeData badge = empBadgeData.badges.get(i);
						if (i == 0) {
							loadBadgeImage(badge, badgeImage1);
						} else if (i == 1) {
							loadBadgeImage(badge, badgeImage2);
						} else if (i == 2) {
							loadBadgeImage(badge, badgeImage3);
						} else if (i == 3) {
							loadBadgeImage(badge, badgeImage4);
						}
					}
					break;
				// Ends the swipe spinner after the forced head reload started in setListeners
				// reports this member's mobile.
				case MSG_REFRESH_DONE:
					refreshLayout.setRefreshing(false);
					break;
				// Re-applies the member's mobile to the head view after the head bitmap load
				// reports back, as long as the member and its mobile are present.
				case MSG_HEAD_PHOTO:
					if (activity.member != null && activity.member.mobile != null) {
						headImage.setMobile(member.mobile);
					}
					
					break;
			}
			super.handleMessage(msg);
		}
	}
	
	/**
	 * Sex "0" shows woman and "1" shows man; any other value shows empty text. Empty email or fax
	 * hides its row and divider. fillContactDetails must run before getFriend because it sets
	 * targetMobile. A department found by enter_code and b_enter_code is shown and triggers the
	 * company auth lookup.
	 */
	private void fillMemberFields(){
		if ("0".equals(member.sex))
			sexText.setText(R.string.detail_woman);
		else if ("1".equals(member.sex))
			sexText.setText(R.string.detail_man);
		else
			sexText.setText("");

		if (TextUtils.isEmpty(member.enterid)) {
			findViewById(R.id.detail_empid_title).setVisibility(View.GONE);
		}
		empIdText.setText(member.enterid);
		positionText.setText(member.position);

		if (StringUtils.isEmpty(member.email)) {
			emailLayout.setVisibility(View.GONE);
			emailDivider.setVisibility(View.GONE);
		} else {
			emailText.setText(member.email);
		}
		if (StringUtils.isEmpty(member.fax)) {
			faxLayout.setVisibility(View.GONE);
			faxDivider.setVisibility(View.GONE);
		} else {
			faxText.setText(member.fax);
		}
		fillContactDetails();
		
		friend = friendManager.getFriend(targetMobile);
		refreshDisplayName();

		if (member != null && !TextUtils.isEmpty(member.b_enter_code)) {
			DepartmentDao deptController = getDeptController();
			DepartmentData deptData = deptController.getDepartment(member.enter_code, member.b_enter_code);
			if (deptData != null) {
				deptLayout.setVisibility(View.VISIBLE);
				deptText.setText(deptData.deptname);
				loadCompanyAuth();
			}
		}
	}

	/**
	 * Shows the friend's remark when there is a friend with a non-empty remark, and the member's
	 * name otherwise.
	 */
	private void refreshDisplayName(){
		nameText.setText(null!=friend&&!TextUtils.isEmpty(friend.remark)?friend.remark: member.name);
	}
	/**
	 * A visible value of "0" shows the number. In the US locale a "001" prefix is dropped, so
	 * "0015551234" shows "5551234" in full. Otherwise the number is masked, and tapping the view
	 * text reveals it. Any other visible value shows the unpublic text and disables SMS. Empty
	 * office or home numbers hide their rows.
	 */
	private void fillContactDetails(){
		if (StringUtils.isEmpty(member.mobile)) {
			mobileLayout.setVisibility(View.GONE);
			mobileDivider.setVisibility(View.GONE);
		} else {
			targetMobile = member.mobile;
			if ("0".equals(member.visible)) {
				if (Locale.getDefault().getCountry().equals("US") && member.mobile.startsWith("001")) {
					mobileText.setText(member.mobile.substring(3));
				} else {
					mobileText.setText(MessageUtils.maskPhoneNumber(member.mobile));
					mobileViewText.setVisibility(View.VISIBLE);


					mobileViewText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mobileText.setText(member.mobile);
							mobileViewText.setVisibility(View.GONE);
						}
					});
				}
				dialMobileButton.setEnabled(true);
				sendMsgButton.setEnabled(true);
			} else {
				mobileText.setText(R.string.unpublic);
				sendMsgButton.setEnabled(false);
			}
		}
		if (StringUtils.isEmpty(member.office)) {
			officeLayout.setVisibility(View.GONE);
			officeDivider.setVisibility(View.GONE);
		} else {
			officeText.setText(member.office);
		}
		if (StringUtils.isEmpty(member.getHome())) {
			homeLayout.setVisibility(View.GONE);
			homeDivider.setVisibility(View.GONE);
		} else {
			homeText.setText(member.getHome());
		}
	}

	/**
	 * A null StaffInfo is ignored. Otherwise the invite state is re-evaluated and the custom field
	 * rows are rebuilt. When the field list is null or empty, the existing rows are kept.
	 */
	private void fillStaffFields(StaffInfo staffInfo){
		if(staffInfo==null)return;
		handler.sendEmptyMessage(MSG_INVITE_STATE);
		if (staffInfo.fileds != null && staffInfo.fileds.size() != 0) {
			subContentLayout.removeAllViews();
			for (StaffInfoItem field : staffInfo.fileds) {
				View rowView = createFieldView(field);
				if (rowView != null) {
					subContentLayout.addView(rowView);
				}
			}
		}
	}

	/**
	 * An added friend gets the cancel icon and the remark editor; otherwise the add icon shows and
	 * the editor is hidden. Either way the button becomes visible.
	 */
	private void updateFriendButton(boolean isAdded){
		addContactButton.setVisibility(View.VISIBLE);
		if (isAdded) {
			addContactButton.setImageResource(R.drawable.contact_cancel);
			remarkEditButton.setVisibility(View.VISIBLE);
		} else {
			addContactButton.setImageResource(R.drawable.contact_add);
			remarkEditButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Registered in setListeners and removed in onDestroy. Each callback matches the friend by a
	 * case-insensitive compare of the mobile against targetMobile; a null targetMobile never
	 * matches.
	 */
	FriendController.FriendListener friendListener = new FriendController.FriendListener() {

		@Override
		public void onFriendsLoaded(List<LinkManFriend> friends) {
			if (friends == null) {
				return;
			}
			LinkManFriend friend = null;
			for (LinkManFriend f : friends) {
				if(f.mobile.equalsIgnoreCase(targetMobile)){
					friend = f;
					break;
				}
			}
			ContactDetailActivity.this.friend = friend;
			refreshDisplayName();
			updateFriendButton(friend != null);
		}

		@Override
		public void onFriendDeleted(LinkManFriend friendDeleted) {
			if (friendDeleted == null) {
				return;
			}
			if(friendDeleted.mobile.equalsIgnoreCase(targetMobile)){
				updateFriendButton(false);
				friend = null;
			}
		}

		@Override
		public void onRemarkChanged(LinkManFriend friendUpdated) {
		}

		@Override
		public void onFriendAdded(LinkManFriend friendAdded) {
			if (friendAdded == null) {
				return;
			}
			if(friendAdded.mobile.equalsIgnoreCase(targetMobile)){
				updateFriendButton(true);
				friend = friendAdded;
			}
		}
	};
	
	/**
	 * Runs before setContentView. It creates the controllers that setValues uses, so it must come
	 * before setValues. staffController is the shared instance from ImData.
	 */
	public void initController(){
		sipController = new AudioCallView(this);

		mediaController = new  ConnectionsController(this, new ApiCallbacks.ControllerCallback() {
			@Override
			public void onComplete() {

			}
		});

		staffController = ImData.getInstance().getImController();

		friendManager = new FriendController(this);

		reportController = new AccountController(this);
		
	}
	
	/**
	 * Binds the header views, rebuilds pageViews with the brief page, then attaches the adapter,
	 * selects page 0 and registers this activity for page changes.
	 */
	public void initViews(){
		titleView = (TitleView) findViewById(R.id.per_detail_title);
	
		headImage = (HeadImageView) findViewById(R.id.detail_headpic);

		remarkEditButton = findViewById(R.id.detail_remark_edit);
		nameText = (TextView) findViewById(R.id.detail_name);
		sexText = (TextView) findViewById(R.id.detail_sex);
		empIdText = (TextView) findViewById(R.id.detail_empid);
		positionText = (TextView) findViewById(R.id.detail_position);
		deptLayout = (LinearLayout) findViewById(R.id.b_enter_layout);
		deptText = (TextView) findViewById(R.id.b_enter);
		companyAuthImage = findViewById(R.id.b_enter_auth);
		pointerImage = (ImageView) findViewById(R.id.per_detail_pointer);
		addContactButton = (ImageView) findViewById(R.id.per_detail_add_Top_contact);
		if(!AppSettings.friendEnabled){
			addContactButton.setVisibility(View.GONE);
		}
		viewPager = (ViewPager) findViewById(R.id.vPager);
		pageViews.clear();
		initContactTab(); // Brief
		viewPager.setAdapter(new MyPagerAdapter(pageViews));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(this);
		
		if (!AppSettings.friendCircleEnabled) {
			titleView.setRightImgVisible(false);
		} 
		
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshL);
		
	}
	
	/**
	 * Must run after initViews, because domainLayout and empBadgeLayout come from the inflated
	 * brief page. A pull to refresh forces a head reload, and the spinner stops only when the
	 * callback reports targetMobile.
	 */
	public void setListeners(){
		
		domainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ContactDetailActivity.this, UI_MyDomainActivity.class);
				intent.putExtra("domain_mobile", targetMobile);
				startActivity(intent);
			}
		});
		
		FriendController.addListener(friendListener);
		
		empBadgeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (empBadgeData != null && !TextUtils.isEmpty(empBadgeData.badgePageUrl)) {
					Intent intent = new Intent(ContactDetailActivity.this, WebViewActivity.class);
					intent.putExtra("url", empBadgeData.badgePageUrl);
					startActivity(intent);
				}
			}
		});

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				HeadBitmapData.getInstance().loadAndCallbackWhenUpd(
						targetMobile,
						HeadBitmapData.CHECK_timestamp.force,
						new HeadBitmapData.LoadHeadBitmapCallback() {

							@Override
							public void headBitmapLoaded(String mobile,
														 Bitmap headIcon) {
								if(TextUtils.equals(mobile, targetMobile)){
									handler.sendEmptyMessage(MSG_REFRESH_DONE);
								}
							}
						});
			}
		});
	}
	
	/**
	 * Reads the member from the Intent and fills the fields, which sets targetMobile and the
	 * cached friend. It then starts the staff info fetch, the head image load, the register status
	 * check, the friend check and the optional moment and badge fetches, whose results come back
	 * through the handler.
	 */
	public void setValues(){
		
		member = (MemberData) getIntent().getSerializableExtra("memberToDetail");

		fillMemberFields();

		staffController.fetchStaffInfo(member, new ContactController.StaffInfoCallback() {
			@Override
			public void onStaffInfo(StaffInfo staffInfo) {
                handler.obtainMessage(MSG_STAFF_INFO,staffInfo).sendToTarget();
			}
		});


		if (!StringUtils.isEmpty(member.mobile)) {
			headImage.setMobile(member.mobile);

			HeadBitmapData.getInstance().loadHeadBitmap(member.mobile, true,
					new HeadBitmapData.LoadHeadBitmapCallback() {

						@Override
						public void headBitmapLoaded(String mobile,
								Bitmap headIcon) {
							Message msg = new Message();
							msg.what = MSG_HEAD_PHOTO;
							handler.sendMessage(msg);
						}
					});

		}

		// 如果不加载im模块，则不可能是联系人，不需给出邀请等按钮
		if (AppSettings.needsSyncCheck() && AppSettings.imEnabled) {
			// The own-user check is a substring match: an own mobile of "5551234" also matches a
			// member mobile of "0015551234". When it matches and chat with self is not allowed,
			// the chat and invite controls are hidden.
			if (TextUtils.indexOf(member.mobile, UserSession.getInstance().getMobile()) > -1 && !AppSettings.allowChatWithSelf) {
				// 如果选中的是自己
				chatOrInviteLayout.setVisibility(View.GONE);
				inviteText.setVisibility(View.GONE);
			} else {
				queryMobileStatus();
				// Sent right after the register-status query with the cached status (REG_YES when
				// none is cached); the server's answer sends it again.
				handler.sendEmptyMessage(MSG_INVITE_STATE);
			}
		} else {
			chatOrInviteLayout.setVisibility(View.GONE);
			inviteText.setVisibility(View.GONE);
		}
		refreshFriendState();
		if (AppSettings.friendCircleEnabled) {
			loadMomentPhotos(member.mobile);
		}
		// Badges are fetched only for members whose enter_code equals the configured badge enter
		// code; a null enter_code never matches.
		if (AppSettings.badgeEnterCode.equals(member.enter_code)) {
			loadEmpBadges();
		}
	}
	
	/**
	 * Writes the remark returned by the editor into the current friend and redraws the name.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultintent) {
		super.onActivityResult(requestCode, resultCode, resultintent);
		if (resultCode == RESULT_OK && requestCode == REQUEST_EDIT_REMARK) {
			friend.remark =  resultintent.getStringExtra("remark");
			refreshDisplayName();
		}
	}

	/***********
	 * 按键响应
	 ********************/
	@Override
	public void onClick(View view) {
		super.onClick(view);
		int id = view.getId();
		if (id == R.id.common_title_TV_left) {// 返回键
			finish();
		} else if (id == R.id.common_title_TV_right) {
			if (AppSettings.friendCircleEnabled && ImRosterManager.REG_YES.equals(contactRelation)) {
				Intent intent = new Intent(ContactDetailActivity.this, ContactDetailRightSettingActivity.class);
				intent.putExtra("mobile", member.mobile);
				startActivity(intent);
			}
		} else if (id == R.id.detail_dial_mobile) {// 拨打电话给成员
			if (StringUtils.isEmpty(member.mobile)) {
				toastToMessage(R.string.detail_no_phone_number);
				return;
			}
			if(!AppSettings.sipEnabled) {
				DeviceUtils.dialPhone(ContactDetailActivity.this, member.mobile);
			} else {
				ImRosterManager temp = new ImRosterManager(this, UserSession.getInstance().getUsername());
				String status = temp.getRegisterStatus(member.mobile);
				if (ImRosterManager.REG_YES.equals(status)) {
					sipController.callByChooseWithGsm(member.name, member.mobile, member.isVisible());
				} else {
					if ("0".equals(member.visible)) {
						DeviceUtils.dialPhone(ContactDetailActivity.this, member.mobile);
					}
				}
			}
		} else if (id == R.id.detail_sendmsg_mobile) {// 编辑短信给成员
			if (StringUtils.isEmpty(member.mobile)) {
				toastToMessage(R.string.detail_no_phone_number);
				return;
			}
			SmsSender.sendSms(this, member.mobile, "");
		} else if (id == R.id.detail_dial_office) {// 拨打电话到办公电话
			if (StringUtils.isEmpty(member.office)) {
				toastToMessage(R.string.detail_no_office_number);
				return;
			}
			String phoneNumber = member.office;
			if (member.office.indexOf("ext") >= 0)
				phoneNumber = member.office.substring(0,member.office.indexOf("ext"));
			DeviceUtils.dialPhone(ContactDetailActivity.this, phoneNumber);
		} else if (id == R.id.detail_dial_home) {// 拨打电话到家庭电话
			if (StringUtils.isEmpty(member.getHome())) {
				toastToMessage(R.string.detail_no_home_number);
				return;
			}
			String phoneNumber = member.getHome();
			if (member.getHome().indexOf("ext") >= 0)
				phoneNumber = member.getHome().substring(0,member.getHome().indexOf("ext"));
			DeviceUtils.dialPhone(ContactDetailActivity.this, phoneNumber);
		} else if (id == R.id.detail_send_email) {// 发送电子邮件给成员
			try {
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+ member.email));
				startActivity(intent);
			} catch (Exception e) {
				toastToMessage(R.string.send_mail_fail);
			}

		} else if (id == R.id.per_detail_TV_ChatOrInvite_layout) {
			Intent intent = new Intent(ContactDetailActivity.this, IMMessageListActivity.class);
			intent.putExtra("data", member.mobile);
			startActivity(intent);
		} else if (id == R.id.per_detail_TV_ChatOrInvite) {
			TextView chatbtn = (TextView) view;
			// The action follows the button's current text, which MSG_INVITE_STATE sets to chat or
			// invite.
			if (chatbtn.getText().equals(getString(R.string.chat))) {
				Intent intent = new Intent(ContactDetailActivity.this, IMMessageListActivity.class);
				intent.putExtra("data", member.mobile);
				startActivity(intent);
			} else if (chatbtn.getText().equals(getString(R.string.invite))) {
				ShareMenu.getInstance(this).copyTemplateText(targetMobile);
			}
		} else if (id == R.id.detail_headpic) {
            Intent intent = new Intent(ContactDetailActivity.this, HeadBigActivity.class);
            intent.putExtra("data", member.mobile);
            startActivity(intent);
        } else if (id == R.id.per_detail_add_Top_contact) {
			// With no friend, a successful add shows the added state; with a friend, deletion by
			// id shows the add state. The friend field itself is updated by friendListener's
			// onFriendAdded and onFriendDeleted.
			if (null == friend) {
				friendManager.addFriend(targetMobile, member.name,new FriendController.AddCallback() {
					
					@Override
					public void onResult(boolean result) {
						if(result) {
							updateFriendButton(true);
						}
					}
				});
			} else {
				friendManager.deleteFriend(friend.id, new FriendController.DeleteCallback() {

					@Override
					public void onResult(boolean result) {
						if(result){
							updateFriendButton(false);
						}
					}
				});
			}
		} else if(id == R.id.detail_remark_edit){
			Intent intent = new Intent(ContactDetailActivity.this, AddLinkmanActivity.class);
			intent.putExtra("mode", "edit");
			intent.putExtra("data", friend);
			startActivityForResult(intent, REQUEST_EDIT_REMARK);
		}
	}

	/*********** 销毁Activity ***************/
	@Override
	protected void onDestroy() {
		// Clears the ShareMenu instance and unregisters friendListener, pairing with the
		// addListener call in setListeners.
		super.onDestroy();
		ShareMenu.clearInstance();
		FriendController.removeListener(friendListener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initController();
		setContentView(R.layout.activity_per_detail);
		initViews();
		setValues();
		setListeners();
	}

}
