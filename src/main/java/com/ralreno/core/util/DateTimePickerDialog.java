/*
 * Shows an AlertDialog holding a DatePicker and a TimePicker inflated from common_datetime, and
 * seeds them from the string passed to the constructor. On every picker change it reformats
 * selectedDate, which the positive button hands to DateSelectedCallback. The visibility flags, set
 * through showDatePicker and hideTimePicker, choose the output format: date and time, date only,
 * or time only. Picker, dialog and flag fields are shared across calls, so a show method must run
 * before any change callback fires. A separate static check tells whether the current clock time
 * lies inside a configured HH:mm window.
 */
package com.ralreno.core.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期时间选择弹窗，选择结果通过 DateSelectedCallback 回调。
 */
public class DateTimePickerDialog implements DatePicker.OnDateChangedListener,
		TimePicker.OnTimeChangedListener {

	/**
	 * Replaced on every show call and read directly by each change callback.
	 */
	private DatePicker datePicker;
	private TimePicker timePicker;
	/**
	 * Assigned by the show methods before their closing onDateChanged call, which needs it to
	 * reset the title.
	 */
	private AlertDialog dialog;
	/**
	 * Starting value from the constructor; the init methods parse it and, when it is empty or
	 * unparsable, overwrite it with a value built from the current time.
	 */
	private String initialValue;
	/**
	 * The latest formatted choice, passed to the callback when the positive button is pressed.
	 */
	private String selectedDate;
	private Activity activity;

	/**
	 * Together with timePickerVisible this selects the format of selectedDate. Both flags true
	 * gives yyyy-MM-dd HH:mm, date only gives yyyy-MM-dd, and a hidden date picker always gives
	 * HH:mm.
	 */
	private boolean datePickerVisible = false;
	private boolean timePickerVisible = true;
	private static final int MINUTE_STEP = 15;
	/**
	 * Set by the init methods from their snap argument; when true, time changes are rounded to
	 * MINUTE_STEP.
	 */
	private boolean snapMinutes = false;
	/**
	 * Raised while snapToMinuteStep sets the minute itself, so the onTimeChanged that call fires
	 * returns at once instead of snapping again.
	 */
	private boolean updatingTime = false;



	public interface DateSelectedCallback {

		public void onSelected(String date);
	}

	public interface CancelListener {
		public void onCancel();
	}

	public DateTimePickerDialog(Activity activity, String iniDateTime) {

		this.activity = activity;
		this.initialValue = iniDateTime;
	}



	/**
	 * Returns a calendar for today at the given hour and minute, with seconds and milliseconds
	 * left at their current values. Non-numeric text throws NumberFormatException to the caller.
	 */
	private Calendar buildTodayCalendar(String hourString, String minuteString) {
		Calendar c = Calendar.getInstance();

		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int date = c.get(Calendar.DATE);

		int hourInt = Integer.valueOf(hourString.trim()).intValue();
		int minuteInt = Integer.valueOf(minuteString.trim()).intValue();
		c.set(year, month, date, hourInt,

				minuteInt);
		return c;
	}

	/**
	 * Reads the disturb window from the application settings and applies isTimeAllowed to it.
	 */
	public static boolean isCurrentTimeAllowed(){
		return isTimeAllowed(MyApplication.getInstance().settings.getDisturbStartTime(), MyApplication.getInstance().settings.getDisturbEndTime());
	}

	/**
	 * 当前时间是否处于 beginTime 与 endTime（HH:mm）之间，支持跨天的时间段
	 */
	public static boolean isTimeAllowed(String beginTime, String endTime){
		// Builds the current time as a four-digit HHmm value by padding each part and keeping its
		// last two digits, so 9:05 becomes "0905" and parses to 905.
		Calendar nowtime = Calendar.getInstance() ;
		nowtime.clear();
		nowtime.setTimeInMillis(System.currentTimeMillis());
		int hour = nowtime.get(Calendar.HOUR_OF_DAY);
		int minute = nowtime.get(Calendar.MINUTE);

		String hourString = hour + "";
		String minuteString = minute + "";
		String paddedHour = "00" +hourString;
		String paddedMinute = "00" +minuteString;
		String nowdate =  paddedHour.substring(paddedHour.length()-2) + paddedMinute.substring(paddedMinute.length() -2);


		// A missing bound means no window is configured, so the time counts as allowed.
		if(beginTime==null||beginTime.length()==0||endTime==null||endTime.length()==0){
			return  true;
		}

		if("00:00".equals( beginTime) &&  "23:59".equals(endTime)){
			return true;
		}


		String   hourPart="";
		String   minutePart="";
		// Removes the colon, so "22:00" becomes "2200". A beginTime without a colon becomes an
		// empty string, and the isEmpty check below then returns false.
		if(beginTime.indexOf(":") != -1 ){
			hourPart = beginTime.substring(0,beginTime.indexOf(":"));
			minutePart = beginTime.substring(beginTime.indexOf(":")+1);
		}
		beginTime = hourPart.concat(minutePart);

		if(endTime.indexOf(":") != -1 ){
			hourPart = endTime.substring(0, endTime.indexOf(":") );
			minutePart = endTime.substring(endTime.indexOf(":") + 1);
		}
		endTime =  hourPart.concat(minutePart);
		if(StringUtils.isEmpty(beginTime)  || StringUtils.isEmpty(endTime)){
			return false;
		}
		boolean isme=false;
		int begin= Integer .parseInt(beginTime);
		int now= Integer .parseInt(nowdate);
		int end= Integer .parseInt(endTime);
		// Handles a window that crosses midnight, such as 22:00 to 07:00 (begin 2200, end 700).
		// Now 905 lies between end and begin and is refused, while now 2300 or 300 is allowed;
		// both bounds themselves are refused.
		if(begin>end){

			if(now<=begin && now>=end){
				isme=false;
			}else{
				isme=true;
			}
		}else if(begin==end){
			// Equal bounds allow only the exact minute they name.
			if(now<begin || now>end){
				isme=false;
			}else{
				isme=true;
			}

		}else{
			// Handles an ordinary window such as 09:00 to 18:00, which allows only times strictly
			// between the bounds, so 900 and 1800 are both refused.
			if((now>=0 && now<=begin) || (now>=end && now<=2359)){
				isme=false;
			}else{
				isme=true;
			}
		}
		return isme;
	}
	/**
	 * Rounds a changed minute to a multiple of MINUTE_STEP: one past a multiple moves up to the
	 * next multiple, and any other value moves down. So 16 becomes 30, and both 20 and 29 become
	 * 15. Reaching 60 wraps to minute 0 of the next hour, turning 23:46 into 00:00. It then
	 * recomputes selectedDate as onDateChanged does, but leaves the dialog title alone.
	 */
	private void snapToMinuteStep(TimePicker picker,int hourOfDay, int minute) {
		if (updatingTime) {
			return; //防止重复回调
		}
		int m = minute % MINUTE_STEP;

		if (m != 0) {
			// 比 15 的倍数多 1 分钟时进到下一个倍数，否则退回到该倍数
			int base = minute - m;       // 15 的倍数
			int mid = base;
			int snapped = base + (minute == mid + 1 ? MINUTE_STEP : 0);
			final int finalMinute;
			if (snapped == 60) {
				// 到 60 时回到 0 分
				finalMinute = 0;
				hourOfDay = (hourOfDay + 1) % 24;
			} else {
				finalMinute = snapped;
			}
			updatingTime = true;          // 防重入
			picker.setCurrentMinute(finalMinute);
			updatingTime = false;
		}

		// The hour is set even when no snapping was needed, and it carries the increment from the
		// 60-minute wrap.
		picker.setCurrentHour(hourOfDay);

		Calendar cal = Calendar.getInstance();
		cal.set(datePicker.getYear(),
				datePicker.getMonth(),
				datePicker.getDayOfMonth(),
				picker.getCurrentHour(),
				picker.getCurrentMinute());

		if (datePickerVisible) {
			if (!timePickerVisible) {
				selectedDate = (new SimpleDateFormat("yyyy-MM-dd")).format(cal
						.getTime());
			} else {
				selectedDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm"))
						.format(cal.getTime());
			}
		} else {
			selectedDate = (new SimpleDateFormat("HH:mm")).format(cal
					.getTime());
		}
	}

	/**
	 * Seeds from a full yyyy-MM-dd HH:mm value, looks up the date picker under datepicker2 rather
	 * than datepicker, and turns minute snapping on.
	 */
	public AlertDialog showDateTimeDialog(final DateSelectedCallback callback){
		LinearLayout dateTimeLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.common_datetime, null);
		datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker2);
		if(datePickerVisible){
			datePicker.setVisibility(View.VISIBLE);
		}
		timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.timepicker);
		if(!timePickerVisible){
			timePicker.setVisibility(View.GONE);
		}

		initPickersWithDateTime(datePicker, timePicker, true);
		// The picker shows a 12-hour clock, but selectedDate is still formatted with the 24-hour
		// HH pattern.
		timePicker.setIs24HourView(false);
		timePicker.setOnTimeChangedListener(this);
		dialog = new AlertDialog.Builder(activity)
				.setTitle(activity.getResources().getString(R.string.setting_time))
				.setView(dateTimeLayout)
				.setPositiveButton(
						activity.getResources().getString(
								R.string.btn_setting),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {

								if (callback != null)
									callback.onSelected(selectedDate);
							}
						})
				.setNegativeButton(
						activity.getResources().getString(
								R.string.cancal_chooser_contact),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).show();
		// Computes selectedDate from the seeded pickers, so confirming without changes returns the
		// initial value. It runs after the assignment because it sets the title on dialog.
		onDateChanged(null, 0, 0, 0);
		return dialog;
	}

	/**
	 * Seeds the pickers from an H:mm value with minute snapping on; the negative button only
	 * closes the dialog.
	 */
	public AlertDialog showDateDialog(final DateSelectedCallback callback){
		LinearLayout dateTimeLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.common_datetime, null);
		datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
		if(datePickerVisible){
			datePicker.setVisibility(View.VISIBLE);
		}

		timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.timepicker);
		if(!timePickerVisible){
			timePicker.setVisibility(View.GONE);
		}
		initPickersWithTime(datePicker, timePicker, true);
		timePicker.setIs24HourView(false);
		timePicker.setOnTimeChangedListener(this);
		dialog = new AlertDialog.Builder(activity)
				.setTitle(activity.getResources().getString(R.string.setting_time))
				.setView(dateTimeLayout)
				.setPositiveButton(
						activity.getResources().getString(
								R.string.btn_setting),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {

								if (callback != null)
									callback.onSelected(selectedDate);
							}
						})
				.setNegativeButton(
						activity.getResources().getString(
								R.string.cancal_chooser_contact),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).show();
		onDateChanged(null, 0, 0, 0);
		return dialog;
	}
	/**
	 * Same layout and seeding as showDateDialog, but without minute snapping.
	 */
	@SuppressLint("NewApi") public AlertDialog showTimeDialog(final DateSelectedCallback callback){

		LinearLayout dateTimeLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.common_datetime, null);
		datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
		if(datePickerVisible){
			datePicker.setVisibility(View.VISIBLE);
		}
		timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.timepicker);
		if(!timePickerVisible){
			timePicker.setVisibility(View.GONE);
		}
		initPickersWithTime(datePicker, timePicker, false);
		timePicker.setIs24HourView(false);


		timePicker.setOnTimeChangedListener(this);
		dialog = new AlertDialog.Builder(activity)
				.setTitle(activity.getResources().getString(R.string.setting_time))
				.setView(dateTimeLayout)
				.setPositiveButton(
						activity.getResources().getString(
								R.string.btn_setting),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {

								if (callback != null)
									callback.onSelected(selectedDate);
							}
						})
				.setNegativeButton(
						activity.getResources().getString(
								R.string.cancal_chooser_contact),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).show();
		onDateChanged(null, 0, 0, 0);
		return dialog;
	}




	/**
	 * Also changes the format of later selectedDate values, giving yyyy-MM-dd when the date picker
	 * is shown.
	 */
	public void hideTimePicker() {
		timePickerVisible = false;
		if (timePicker != null) {
			timePicker.setVisibility(View.GONE);
		}
	}


	/**
	 * Parses initialValue as hour and minute around the first colon, so "08:30" gives today at
	 * 8:30. Without a colon, or with an empty part, the pickers keep the current time and
	 * initialValue is rewritten as localized year, month and day text followed by the time. An
	 * empty initialValue becomes the current time as unpadded H:m, such as 9:5.
	 */
	public void initPickersWithTime(DatePicker datePicker,
			TimePicker timePicker, boolean snap) {
		Calendar c = Calendar.getInstance();
		snapMinutes = snap;
		if (!StringUtils.isEmpty(initialValue)) {
			String hourString = "";
			String minuteString = "";

			if (initialValue.indexOf(":") != -1) {
				hourString = initialValue.substring(0, initialValue.indexOf(":"));
				minuteString = initialValue.substring(
						initialValue.indexOf(":") + 1, initialValue.length());
			}

			if (!StringUtils.isEmpty(hourString) && !StringUtils.isEmpty(minuteString)) {

				c = buildTodayCalendar(hourString, minuteString);
			} else {

				initialValue = c.get(Calendar.YEAR)
						+ activity.getResources().getString(
								R.string.fc_message_year)
								+ c.get(Calendar.MONTH)
								+ activity.getResources().getString(
										R.string.fc_message_month)
										+ c.get(Calendar.DAY_OF_MONTH)
										+ activity.getResources().getString(
												R.string.fc_message_day)
												+ c.get(Calendar.HOUR_OF_DAY)
												+ ":"
												+ c.get(Calendar.MINUTE);
			}
		} else {

			initialValue = c.get(Calendar.HOUR_OF_DAY) + ":"
											+ c.get(Calendar.MINUTE);
		}

		// init registers this object as the date listener, so later date changes reach
		// onDateChanged.
		datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH), this);
		timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
	}
	/**
	 * Initialise the pickers using the initial "yyyy-MM-dd HH:mm" value.
	 *
	 * @param datePicker
	 * @param timePicker
	 * @param snap
	 */
	public void initPickersWithDateTime(DatePicker datePicker,
			TimePicker timePicker,boolean snap) {
		Calendar c = Calendar.getInstance();
		snapMinutes = snap;
		if (!StringUtils.isEmpty(initialValue)) {
			// initialValue must contain a space; without one, the [1] index throws
			// ArrayIndexOutOfBoundsException.
			String datePart = initialValue.split(" ")[0];
			String timePart = initialValue.split(" ")[1];
			String hourString = "";
			String minuteString = "";
			if (timePart.indexOf(":") != -1) {
				hourString = timePart.substring(0, timePart.indexOf(":"));
				minuteString = timePart.substring(
						timePart.indexOf(":") + 1, timePart.length());
			}
			if (!StringUtils.isEmpty(hourString) && !StringUtils.isEmpty(minuteString)) {
				c = Calendar.getInstance();
				// The month text is reduced by one for Calendar's zero-based months, so "03"
				// becomes 2. Parse failures propagate to the show method.
				c.set(Integer.parseInt(datePart.split("-")[0]),
						Integer.parseInt(datePart.split("-")[1]) - 1,
						Integer.parseInt(datePart.split("-")[2]),
						Integer.valueOf(hourString.trim()).intValue(),
						Integer.valueOf(minuteString.trim()).intValue());
			} else {

				initialValue = c.get(Calendar.YEAR)
						+ activity.getResources().getString(
								R.string.fc_message_year)
								+ c.get(Calendar.MONTH)
								+ activity.getResources().getString(
										R.string.fc_message_month)
										+ c.get(Calendar.DAY_OF_MONTH)
										+ activity.getResources().getString(
												R.string.fc_message_day)
												+ c.get(Calendar.HOUR_OF_DAY)
												+ ":"
												+ c.get(Calendar.MINUTE);

			}
		} else {

			// An empty initialValue is replaced by the current time in y-M-d H:m form, with the
			// month shifted back to one-based and no zero padding.
			initialValue = c.get(Calendar.YEAR) + "-"
					+ (c.get(Calendar.MONTH) + 1) + "-"
					+ c.get(Calendar.DAY_OF_MONTH) + " "
					+ c.get(Calendar.HOUR_OF_DAY) + ":"
					+ c.get(Calendar.MINUTE);
		}

		datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH), this);
		timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
	}


	/**
	 * Variant whose title and button labels are resource ids supplied by the caller; minute
	 * snapping is off. The negative button also notifies cancelListener when one is given.
	 */
	public AlertDialog showCustomDialog(final DateSelectedCallback callback,final CancelListener cancelListener
			,int positiveButton, int negativeButton,int  title) {

		LinearLayout dateTimeLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.common_datetime, null);
		datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
		if(datePickerVisible){
			datePicker.setVisibility(View.VISIBLE);
		}
		timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.timepicker);
		if(!timePickerVisible){
			timePicker.setVisibility(View.GONE);
		}
		initPickersWithTime(datePicker, timePicker, false);
		timePicker.setIs24HourView(false);
		timePicker.setOnTimeChangedListener(this);
		dialog = new AlertDialog.Builder(activity)
				.setTitle(title)
				.setView(dateTimeLayout)
				.setPositiveButton(positiveButton,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {

								if (callback != null)
									callback.onSelected(selectedDate);
							}
						}).setNegativeButton(negativeButton,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										if (cancelListener != null) {
											cancelListener.onCancel();
										}

									}
								}).show();
		onDateChanged(null, 0, 0, 0);
		return dialog;
	}




	/**
	 * Sets the flag even before a dialog exists, so the next show call makes the date picker
	 * visible and selectedDate includes the date.
	 */
	public void showDatePicker() {
		datePickerVisible = true;
		if (datePicker != null) {
			datePicker.setVisibility(View.VISIBLE);
		}
	}


	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {

		// The listener arguments are ignored and the pickers are read directly, which lets the
		// show methods call this with null and zeros.
		Calendar cal = Calendar.getInstance();
		cal.set(datePicker.getYear(),
				datePicker.getMonth(),
				datePicker.getDayOfMonth(),
				timePicker.getCurrentHour(),
				timePicker.getCurrentMinute());

		if (datePickerVisible) {
			if (!timePickerVisible) {
				selectedDate = (new SimpleDateFormat("yyyy-MM-dd")).format(cal
						.getTime());
			} else {
				selectedDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm"))
						.format(cal.getTime());
			}
		} else {
			selectedDate = (new SimpleDateFormat("HH:mm")).format(cal
					.getTime());
		}
		// Needs dialog, so this callback works only after a show method has assigned it.
		dialog.setTitle(activity.getResources().getString(R.string.setting_time));
	}


	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

		// With snapping on, selectedDate is updated inside snapToMinuteStep instead of here.
		if (snapMinutes) {
			snapToMinuteStep(view, hourOfDay, minute);
		} else {
			onDateChanged(null, 0, 0, 0);
		}

	}
}
