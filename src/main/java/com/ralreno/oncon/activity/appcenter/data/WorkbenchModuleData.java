/*
 * Holds one workbench module's display fields and converts its stored sizes to pixels through
 * ImageMediaUtils.dpToPx. Widths are halved before conversion and heights are not. The column
 * count divides the screen width in pixels by that same half-width.
 */
package com.ralreno.oncon.activity.appcenter.data;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.ralreno.core.util.ImageMediaUtils;
import com.ralreno.oncon.application.MyApplication;

public class WorkbenchModuleData {
	public static final int Width_1 = 626;
	public static final int Height_1 = 300;
	public static final int Height_2 = 600;
	public String moduleName;
	public String moduleUrl;

	public String style;
	public int moduleHeight;
	public int moduleWidth = Width_1;
	public String webHref;
	public String href;
	public String webModuleHeight;
	public String moduleTplId;
	public String logo;
	public String title;
	public String content;
	public String button;
	public String layout;

	public String workbenchId;
	public String relId;

	/**
	 * Without an Activity there are no window metrics, so the result is one column. Integer
	 * division floors, so a screen narrower than one 313 dp module gives 0.
	 */
	public static int calModuleCol(Context context) {
		if (context instanceof Activity) {
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			return dm.widthPixels / ImageMediaUtils.dpToPx(MyApplication.getInstance(), Width_1 / 2);
		}
		return 1;
	}

	public int getModuleHeight() {
		return ImageMediaUtils.dpToPx(MyApplication.getInstance(), moduleHeight);
	}

	/**
	 * With the default Width_1 of 626, 313 dp is converted. getModuleHeight converts moduleHeight
	 * without halving it.
	 */
	public int getModuleWidth() {
		return ImageMediaUtils.dpToPx(MyApplication.getInstance(), moduleWidth / 2);
	}
}
