/*
 * Shows one work-experience record read-only, taken from the Parcelable "experience" extra.
 * initViews sets the title and back button, labels both sections, fills the company, position and
 * time items, and loads the job description into an EditText. The content fields are disabled and
 * the description is made non-interactive, so the screen is display-only. The username, editable
 * and showtips extras are stored in fields that the shown code does not read again.
 */
package com.ralreno.oncon.activity.connections;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.connections.widget.TitleBar;
import com.ralreno.oncon.data.JobInfo;

public class JobDetailActivity extends BaseActivity {

	private TitleBar titleBar;
	private EditText descriptionText;

	private boolean editable = false;
	private boolean showTips;
	private JobInfo job;
	private int itemIndex = 0;
	private boolean modified = false;
	private String username;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_experience_detail);
		// The extra key is "experience", and initViews uses job without a null check, so the extra
		// must be present.
		job = getIntent().getParcelableExtra("experience");
		username = getIntent().getStringExtra("username");
		editable = getIntent().getBooleanExtra("editable", false);
		showTips = getIntent().getBooleanExtra("showtips", false);
		initViews();
	}

	public void initViews() {
		titleBar = TitleBar.fromActivity(this);
		titleBar.setTitle(getString(R.string.job_experience));
		titleBar.setLeftButton("", R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		final View sectionOneView = findViewById(R.id.experience_detail_section_1);
		TextView flagTxt = (TextView) (sectionOneView.findViewById(R.id.section_flag_txt));
		flagTxt.setText(R.string.job_experience);
		
		// Both sections share a layout holding section_flag_txt, so each label is looked up inside
		// its own section view.
		final View sectionTwoView = findViewById(R.id.experience_detail_section_2);
		flagTxt = (TextView) (sectionTwoView.findViewById(R.id.section_flag_txt));
        flagTxt.setText(R.string.job_experience_desc);
		
		// 单位
		View companyItem = findViewById(R.id.experience_detail_company_item);
		((TextView) (companyItem.findViewById(R.id.form_item_view_label))).setText(R.string.company);
		TextView contentText = (TextView) (companyItem.findViewById(R.id.form_item_view_content));
		contentText.setText(job.company);
		// Disabled so the company value is display-only; the position and time items below follow
		// the same pattern.
		contentText.setEnabled(false);
		
		// 职位
		View positionItem = findViewById(R.id.experience_detail_position_item);
		((TextView) (positionItem.findViewById(R.id.form_item_view_label))).setText(R.string.job_position);
		contentText = (TextView) (positionItem.findViewById(R.id.form_item_view_content));
		contentText.setText(job.jobtitle);
		contentText.setEnabled(false);
		
		// 时间
        View durationItem = findViewById(R.id.experience_detail_duration_item);
        ((TextView) (durationItem.findViewById(R.id.form_item_view_label))).setText(R.string.job_time);
		contentText = (TextView) (durationItem.findViewById(R.id.form_item_view_content));
		contentText.setText(job.time);
		contentText.setEnabled(false);
		
		// 描述
		descriptionText = (EditText) (findViewById(R.id.experience_detail_description_txt));
		// Clickable, long-click and touch focus are all turned off, and the hint is cleared, so
		// the description stays read-only and shows nothing when it is empty.
		descriptionText.setLongClickable(false);
		descriptionText.setClickable(false);
		descriptionText.setFocusableInTouchMode(false);
		descriptionText.setHint("");
		descriptionText.setText(job.jobdesc);
		
	}
	
}
