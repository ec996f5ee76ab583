package com.ralreno.oncon.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.EduExperienceData;
import com.ralreno.oncon.data.ExperienceData;

import unnamed.RequestDialogHelper;

/**
 * Adds, edits or deletes one education entry: the work-experience screen with school and major in
 * place of company and position. Results are returned to the caller with result code 3 or 4.
 */
public class EduExperienceDetailActivity extends WorkExperienceDetailActivity {

	private EditText schoolEdit;
	private EditText majorEdit;
	private EduExperienceData eduExperience;

	@Override
	protected void initView() {
		super.initView();
		schoolEdit = (EditText) findViewById(R.id.school_ET);
		majorEdit = (EditText) findViewById(R.id.major_ET);
	}

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_edu_exp_detail);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.save) {
			super.onClick(v);
			return;
		}
		// An existing entry is sent as edited, without the required-field check that a new
		// entry must pass.
		if (eduExperience != null) {
			eduExperience.school = schoolEdit.getText().toString();
			eduExperience.major = majorEdit.getText().toString();
			eduExperience.time = timeText.getText().toString();
			eduExperience.description = descriptionEdit.getText().toString();
			updateExperience(eduExperience);
		} else {
			// A new entry needs school, major and time. Description may be empty.
			if (TextUtils.isEmpty(schoolEdit.getText().toString())
					|| TextUtils.isEmpty(majorEdit.getText()
					.toString())
					|| TextUtils.isEmpty(timeText.getText().toString())) {
				toastToMessage(R.string.must_input_info_not_null);
				return;
			}
			EduExperienceData data = new EduExperienceData();
			data.expid = "";
			data.school = schoolEdit.getText().toString();
			data.major = majorEdit.getText().toString();
			data.time = timeText.getText().toString();
			data.description = descriptionEdit.getText().toString();
			addExperience(data);
		}
	}

	@Override
	protected void save(RequestDialogHelper helper, ExperienceData data) {
		helper.saveEducation((EduExperienceData) data);
	}

	@Override
	protected void delete(RequestDialogHelper helper) {
		helper.deleteEducation(eduExperience);
	}

	@Override
	protected ExperienceData experience() {
		return eduExperience;
	}

	@Override
	protected void setValue() {
		eduExperience = (EduExperienceData) getIntent().getSerializableExtra("detail_data");
		if (eduExperience != null) {
			deleteButton.setVisibility(View.VISIBLE);
			schoolEdit.setText(eduExperience.school);
			majorEdit.setText(eduExperience.major);
			timeText.setText(eduExperience.time);
			descriptionEdit.setText(eduExperience.description);
		}
	}
}
