/*
 * Shows one education record read-only, taken from the Parcelable "education" extra. initViews
 * sets the title and back button, labels both sections, fills the school, major, degree and
 * duration items, and loads the description into an EditText. Every content field is disabled or
 * made non-interactive, so nothing can be edited. The username, editable and showtips extras are
 * stored in fields that the shown code does not read again.
 */
package com.ralreno.oncon.activity.connections;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.connections.widget.TitleBar;
import com.ralreno.oncon.data.EducationInfo;

public class EducationDetailActivity extends BaseActivity {

	private TitleBar titleBar;
	private EditText descriptionText;

	private boolean editable = false;
	private boolean showTips;
	private EducationInfo education = null;
	private int itemIndex = 0;
	private boolean modified = false;
	private String username = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_education_detail);
		// initViews dereferences education without a check, so the extra must be present.
		education = getIntent().getParcelableExtra("education");
		username = getIntent().getStringExtra("username");
		editable = getIntent().getBooleanExtra("editable", false);
		showTips = getIntent().getBooleanExtra("showtips", false);
		initViews();
	}

	public void initViews() {
		titleBar = TitleBar.fromActivity(this);
		titleBar.setTitle(getString(R.string.education_experience));
		titleBar.setLeftButton("", R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// Both sections reuse a layout holding section_flag_txt, so the lookup is done inside each
		// section view to reach the right one.
		final View sectionOneView = findViewById(R.id.education_detail_section_1);
		TextView flagTxt = (TextView) (sectionOneView.findViewById(R.id.section_flag_txt));
		flagTxt.setText(getString(R.string.education_experience));
		
		final View sectionTwoView = findViewById(R.id.education_detail_section_2);
		flagTxt = (TextView) (sectionTwoView.findViewById(R.id.section_flag_txt));
        flagTxt.setText(getString(R.string.education_experience_desc));
		
		// 学校
		View schoolItem = findViewById(R.id.education_detail_school_item);
		((TextView) (schoolItem.findViewById(R.id.form_item_view_label))).setText(R.string.school);
		TextView contentText = (TextView) (schoolItem.findViewById(R.id.form_item_view_content));
		contentText.setText(education.school);
		// Disabled so the item is display-only.
		contentText.setEnabled(false);
		
		// 专业
		View majorItem = findViewById(R.id.education_detail_major_item);
		((TextView) (majorItem.findViewById(R.id.form_item_view_label))).setText(R.string.major);
		contentText = (TextView) (majorItem.findViewById(R.id.form_item_view_content));
		contentText.setText(education.major);
		contentText.setEnabled(false);
		
		// 学历
        View degreeItem = findViewById(R.id.education_detail_degree_item);
        ((TextView) (degreeItem.findViewById(R.id.form_item_view_label))).setText(R.string.degree);
		contentText = (TextView) (degreeItem.findViewById(R.id.form_item_view_content));
		// degree holds an index into the school_record array as a string: "2" shows the third
		// entry, and an empty value shows a blank. A non-numeric value throws
		// NumberFormatException, and an index past the end throws ArrayIndexOutOfBoundsException.
		final String [] schoolRecords = getResources().getStringArray(R.array.school_record);
        contentText.setText(!TextUtils.isEmpty(education.degree) ? schoolRecords[Integer.parseInt(education.degree)] : "");
		contentText.setEnabled(false);
		
		// 时间
        View durationItem = findViewById(R.id.education_detail_duration_item);
        ((TextView) (durationItem.findViewById(R.id.form_item_view_label))).setText(R.string.school_duration);
		contentText = (TextView) (durationItem.findViewById(R.id.form_item_view_content));
		contentText.setText(education.edutime);
		contentText.setEnabled(false);
		
		// 描述
		descriptionText = (EditText) (findViewById(R.id.education_detail_description_txt));
		// The EditText is made non-clickable and non-focusable, and its hint is cleared, so an
		// empty description shows nothing and cannot be edited.
		descriptionText.setLongClickable(false);
		descriptionText.setClickable(false);
		descriptionText.setFocusableInTouchMode(false);
		descriptionText.setHint("");
		descriptionText.setText(education.edudesc);
		
	}
}
