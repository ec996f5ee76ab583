package com.ralreno.oncon.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.EduExperienceData;
import com.ralreno.oncon.wheel.WheelView;
import com.ralreno.oncon.wheel.ArrayWheelAdapter;
import com.ralreno.oncon.wheel.OnWheelChangedListener;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import unnamed.ApiResult;
import unnamed.RequestDialogHelper;

/**
 * Adds, edits or deletes one education entry. Results are returned to the caller with result
 * code 3 or 4.
 */
public class EduExperienceDetailActivity extends BaseActivity {

	private EditText schoolEdit;
	private EditText majorEdit;
	private EditText descriptionEdit;
	private TextView timeText;
	private Button deleteButton;
	private EduExperienceData eduExperience;

	private AlertDialog timeDialog;
	private AlertDialog.Builder builder;
	private WheelView startYearWheel;
	private WheelView endYearWheel;
	String[] startYears;
	String[] endYears;
	private OnWheelChangedListener startListener;
	private OnWheelChangedListener endListener;

	private String selectStartYear;
	private String selectEndYear;
	private View view;

	private static final int MSG_ADD = 0;
	private static final int MSG_UPDATE = 1;
	private static final int MSG_DELETE = 2;

	/**
	 * Computed once when the class loads, so the year range stays fixed for the life of the
	 * process.
	 */
	private static int currentYear = Integer.parseInt(new SimpleDateFormat("yyyy", Locale.CHINA).format(new Date()));
	private ArrayList<String> startYearList = new ArrayList<String>();
	private ArrayList<String> endYearList = new ArrayList<String>();

	/**
	 * Holds the activity weakly. Every request result comes through here, and anything other than
	 * code "0" with a non-empty id shows a fail toast.
	 */
	static class ExperienceHandler extends Handler {
		WeakReference<EduExperienceDetailActivity> activityRef;

		ExperienceHandler(EduExperienceDetailActivity activity) {
			activityRef = new WeakReference<EduExperienceDetailActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			EduExperienceDetailActivity activity = activityRef.get();
			// This is null when the request produced no result. Every case treats that as failure.
			ApiResult obj = (ApiResult) msg.obj;
			switch (msg.what) {
				case MSG_ADD:
					if (obj != null) {
						String result = obj.getCode();
						if ("0".equals(result)) {
							String expid = (String) obj.getData();
							if (!TextUtils.isEmpty(expid)) {
								Bundle data = msg.getData();
								if (data != null) {
									// For an add, the entry sent to the server travels in the
									// message bundle because the activity does not store it.
									EduExperienceData exp = (EduExperienceData) data.getSerializable("eduExperienceData");
									exp.expid = expid;
									Intent intent = new Intent();
									intent.putExtra("exp_new", exp);
									// Result code 3 with "exp_new" is used for both add and
									// update. The returned id is written into the entry.
									activity.setResult(3, intent);
									activity.finish();
								} else {
									activity.toastToMessage(R.string.fail);
								}

							} else {
								activity.toastToMessage(R.string.fail);
							}
						} else {
							activity.toastToMessage(R.string.fail);
						}
					} else {
						activity.toastToMessage(R.string.fail);
					}
					break;
				case MSG_UPDATE:
					if (obj != null) {
						String result = obj.getCode();
						if ("0".equals(result)) {
							String expid = (String) obj.getData();
							if (!TextUtils.isEmpty(expid)) {
								Intent intent = new Intent();
								activity.eduExperience.expid = expid;
								intent.putExtra("exp_new", activity.eduExperience);
								activity.setResult(3, intent);
								activity.finish();
							} else {
								activity.toastToMessage(R.string.fail);
							}
						} else {
							activity.toastToMessage(R.string.fail);
						}
					} else {
						activity.toastToMessage(R.string.fail);
					}
					break;
				case MSG_DELETE:
					if (obj != null) {
						String result = obj.getCode();
						if ("0".equals(result)) {
							String expid = (String) obj.getData();
							if (!TextUtils.isEmpty(expid)) {
								Intent intent = new Intent();
								intent.putExtra("exp_id", expid);
								// Delete reports result code 4 and passes back only the id.
								activity.setResult(4, intent);
								activity.finish();
							} else {
								activity.toastToMessage(R.string.fail);
							}
						} else {
							activity.toastToMessage(R.string.fail);
						}
					} else {
						activity.toastToMessage(R.string.fail);
					}
					break;
				default:
					break;
			}
		}
	}

	private ExperienceHandler messageHandler = new ExperienceHandler(this);

	private void initView() {
		schoolEdit = (EditText) findViewById(R.id.school_ET);
		majorEdit = (EditText) findViewById(R.id.major_ET);
		descriptionEdit = (EditText) findViewById(R.id.description);
		timeText = (TextView) findViewById(R.id.time_value);
		deleteButton = (Button) findViewById(R.id.delete);
		view = View.inflate(this, R.layout.wheel_view, null);
		startYearWheel = (WheelView) view.findViewById(R.id.startyear);
		endYearWheel = (WheelView) view.findViewById(R.id.endyear);
	}

	private void initYears() {
		for (int i = 0; i < 101; i++) {
			// Builds 101 years, from index 0 = currentYear-100 to index 100 = currentYear. Both
			// lists get the same values.
			startYearList.add(Integer.toString(currentYear -(100-i)));
			endYearList.add(Integer.toString(currentYear -(100-i)));
		}
		// endYears has one extra final entry, the "now" text, so it holds 102 items against 101 in
		// startYears.
		endYearList.add(getResources().getString(R.string.now));
		startYears = startYearList.toArray(new String[startYearList.size()]);
		endYears = endYearList.toArray(new String[endYearList.size()]);
	}

	public void initContentView() {
		setContentView(R.layout.activity_edu_exp_detail);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.common_title_TV_left) {
			finish();
		} else if (id == R.id.time) {
			timeDialog.show();
		} else if (id == R.id.save) {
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
		} else if (id == R.id.delete) {
			// The delete button is shown only when an entry was passed in, so eduExperience is
			// set here.
			deleteExperience(eduExperience.expid);
		}
	}

	private void addExperience(final EduExperienceData data) {
		new RequestDialogHelper(this, new RequestDialogHelper.ResultListener() {
			@Override
			public void finish(ApiResult obj) {
				// The same build-and-send steps are used for add, update and delete. Only add
				// attaches a bundle.
				Message message = Message.obtain();
				message.what = MSG_ADD;
				message.obj = obj;
				Bundle bundle = new Bundle();
				bundle.putSerializable("eduExperienceData", data);
				message.setData(bundle);
				messageHandler.sendMessage(message);
			}
		}).saveEducation(data);
	}

	private void updateExperience(EduExperienceData data) {
		new RequestDialogHelper(this, new RequestDialogHelper.ResultListener() {
			@Override
			public void finish(ApiResult obj) {
				Message message = Message.obtain();
				message.what = MSG_UPDATE;
				message.obj = obj;
				messageHandler.sendMessage(message);
			}
		}).saveEducation(data);
	}

	private void deleteExperience(String experienceID) {
		new RequestDialogHelper(this, new RequestDialogHelper.ResultListener() {
			@Override
			public void finish(ApiResult obj) {
				Message message = Message.obtain();
				message.what = MSG_DELETE;
				message.obj = obj;
				messageHandler.sendMessage(message);
			}
		}).deleteEducation(eduExperience);
	}

	private void setValue() {
		eduExperience = (EduExperienceData) getIntent().getSerializableExtra("detail_data");
		if (eduExperience != null) {
			deleteButton.setVisibility(View.VISIBLE);
			schoolEdit.setText(eduExperience.school);
			majorEdit.setText(eduExperience.major);
			timeText.setText(eduExperience.time);
			descriptionEdit.setText(eduExperience.description);
		}
	}

	private void initWheelValues() {
		startYearWheel.setViewAdapter(new ArrayWheelAdapter<>(this, startYears));
		startYearWheel.setCyclic(false);
		if ((eduExperience != null) && (!TextUtils.isEmpty(eduExperience.time))) {
			// Time is stored as "start-end". A start year outside the 101-year range leaves the
			// wheel at its default item and selectStartYear unset.
			String startYear = eduExperience.time.split("-")[0].trim();
			for (int i = 0; i < startYears.length; i++)
				if (startYear.equals(startYears[i])) {
					startYearWheel.setCurrentItem(i);
					selectStartYear = startYears[i];
				}
		} else {
			// A new entry starts at the current year (index 100) and ends at "now" (index 101).
			startYearWheel.setCurrentItem(startYears.length - 1);
			selectStartYear = startYears[(startYears.length - 1)];
		}
		endYearWheel.setViewAdapter(new ArrayWheelAdapter<>(this, endYears));
		endYearWheel.setCyclic(false);
		if ((eduExperience != null) && (!TextUtils.isEmpty(eduExperience.time))) {
			String[] time = eduExperience.time.split("-");
			// A time with no "-" part leaves the end wheel and selectEndYear untouched.
			if ((time != null) && (time.length >= 2)) {
				String endYear = time[1].trim();
				for (int i = 0; i < endYears.length; i++)
					if (endYear.equals(endYears[i])) {
						endYearWheel.setCurrentItem(i);
						selectEndYear = endYears[i];
					}
			}
		}
		else {
			endYearWheel.setCurrentItem(endYears.length - 1);
			selectEndYear = endYears[(endYears.length - 1)];
		}
	}

	private void initWheelListeners() {
		startListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectStartYear = startYears[newValue];
				// Moves the end wheel to the year after the start. A start at index 100 selects
				// index 101, which is "now".
				endYearWheel.setCurrentItem(newValue + 1);
			}
		};
		endListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectEndYear = endYears[newValue];
			}
		};
		startYearWheel.addChangedListener(startListener);
		endYearWheel.addChangedListener(endListener);
	}

	private void initTimeDialog() {
		builder = new AlertDialog.Builder(this)
				.setTitle(R.string.time)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The dialog result is written as "start-end", the same format
								// initWheelValues splits.
								timeText.setText(selectStartYear + "-"
										+ selectEndYear);
								timeDialog.dismiss();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								timeDialog.dismiss();
							}
						});

		builder.setView(view);
		timeDialog = builder.create();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters. Years must exist before the wheels get adapters, views before
		// setValue fills them, and eduExperience before the wheel positions are set. Listeners
		// are attached after the initial positions are set.
		initYears();
		initContentView();
		initView();
		setValue();
		initWheelValues();
		initWheelListeners();
		initTimeDialog();
	}
}
