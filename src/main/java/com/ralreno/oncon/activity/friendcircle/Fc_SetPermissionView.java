/*
 * Lets the poster choose who can see a new post: public, selected companies only, or private. The
 * choice starts from the settings' fcType and is saved back there. The chosen companies live in
 * the static ImageSelectorManager.selectedCompanies map keyed by enterCode, so edits to that map
 * elsewhere change what refresh shows. Tapping the row opens a single-choice dialog; picking the
 * company option chains into a multi-choice company dialog, and refresh redraws the summary after
 * each step. checkValid should run before posting to stop a company-only post that has no company.
 */
package com.ralreno.oncon.activity.friendcircle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.fc.selectimage.ImageSelectorManager;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.CompanyData;

import java.util.ArrayList;

import unnamed.CompanyCache;
import unnamed.UserSession;

/**
 * 发帖时选择谁可以看: 公开, 所选企业可见, 仅自己可见. 选择保存为 fcType, 所选企业存在 ImageSelectorManager.selectedCompanies.
 */
public class Fc_SetPermissionView extends LinearLayout {
	/**
	 * The three values double as indexes into the single-choice dialog's item array, so their
	 * order must match it.
	 */
	public static final int PERMISSION_PUBLIC = 0;
	public static final int PERMISSION_COMPANY = 1;
	public static final int PERMISSION_PRIVATE = 2;

	public int permission = PERMISSION_PUBLIC;
	public LinearLayout permissionLayout;
	private TextView valueText;

	public Fc_SetPermissionView(Context context) {
		this(context, null);
	}

	public Fc_SetPermissionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		permission = MyApplication.getInstance().settings.getFcType();
		permissionLayout = new LinearLayout(context);
		permissionLayout.setGravity(Gravity.CENTER_VERTICAL);
		TextView label = new TextView(context);
		label.setText(R.string.fc_permission_title);
		valueText = new TextView(context);
		valueText.setGravity(Gravity.END);
		permissionLayout.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		permissionLayout.addView(valueText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(permissionLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		permissionLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				choosePermission();
			}
		});
		refresh();
	}

	private void choosePermission() {
		String[] items = {getContext().getString(R.string.fc_permission_public),
				getContext().getString(R.string.fc_permission_company),
				getContext().getString(R.string.fc_permission_private)};
		// The current permission is passed as the preselected index of the dialog.
		new AlertDialog.Builder(getContext()).setSingleChoiceItems(items, permission, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The choice is saved before the company dialog opens, so cancelling that dialog
				// still leaves company-only selected with the previous company set, and refresh
				// shows that set.
				permission = which;
				// 发帖时以保存的 fcType 作为 authorityBlog
				MyApplication.getInstance().settings.setFcType(which);
				if (which == PERMISSION_COMPANY) {
					chooseCompanies();
				}
				refresh();
			}
		}).show();
	}

	private void chooseCompanies() {
		final ArrayList<CompanyData> companies = new CompanyCache(UserSession.getInstance().getUsername()).getCompanies();
		// With no cached companies no dialog appears, yet permission stays company-only, so
		// checkValid rejects the post unless the map already holds entries.
		if (companies == null || companies.isEmpty()) {
			return;
		}
		String[] names = new String[companies.size()];
		// Boxes start checked from the static map; taps change only this array, which reaches the
		// map on confirm.
		final boolean[] checked = new boolean[companies.size()];
		for (int i = 0; i < companies.size(); i++) {
			names[i] = companies.get(i).enterName;
			checked[i] = ImageSelectorManager.selectedCompanies.containsKey(companies.get(i).enterCode);
		}
		new AlertDialog.Builder(getContext()).setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				checked[which] = isChecked;
			}
		}).setPositiveButton(R.string.fc_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirm replaces the whole selection, so unchecked companies drop out; cancel
				// leaves the map untouched.
				ImageSelectorManager.selectedCompanies.clear();
				for (int i = 0; i < checked.length; i++) {
					if (checked[i]) {
						ImageSelectorManager.selectedCompanies.put(companies.get(i).enterCode, companies.get(i));
					}
				}
				refresh();
			}
		}).setNegativeButton(R.string.fc_cancel, null).show();
	}

	/** 显示当前的选择 */
	public void refresh() {
		if (permission == PERMISSION_COMPANY) {
			StringBuilder names = new StringBuilder();
			for (CompanyData company : ImageSelectorManager.selectedCompanies.values()) {
				if (names.length() > 0) {
					names.append(", ");
				}
				names.append(company.enterName);
			}
			// Companies named A and B show "A, B"; an empty selection falls back to the generic
			// company-only label.
			valueText.setText(names.length() > 0 ? names.toString() : getContext().getString(R.string.fc_permission_company));
		} else if (permission == PERMISSION_PRIVATE) {
			valueText.setText(R.string.fc_permission_private);
		} else {
			valueText.setText(R.string.fc_permission_public);
		}
	}

	/** 所选企业可见时至少要选一个企业 */
	public boolean checkValid() {
		if (permission == PERMISSION_COMPANY && ImageSelectorManager.selectedCompanies.isEmpty()) {
			Toast.makeText(getContext(), R.string.fc_permission_select_company, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/** 界面返回结果后刷新显示, 企业的选择可能已在别处改变 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		refresh();
	}
}
