/*
 * Static fields keep the selection for the life of the process, and every screen reads and changes
 * the same objects directly rather than passing them in intents.
 */
package com.ralreno.oncon.activity.fc.selectimage;

import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.data.CompanyData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 图片选择界面与发帖界面之间共享的选择状态
 */
public class ImageSelectorManager {
	/** 选择的图片和视频, 按选择的先后; selectedImages 为同一列表 */
	public static final ArrayList<SelectImageItem> selectedItems = new ArrayList<SelectImageItem>();
	/**
	 * An alias, not a copy: adds through either name show in both, and both getters return this
	 * one list.
	 */
	public static final ArrayList<SelectImageItem> selectedImages = selectedItems;
	/** 动态可见的企业, 键为企业编码 */
	public static final HashMap<String, CompanyData> selectedCompanies = new HashMap<String, CompanyData>();
	/** 当前浏览的相册目录, 空为全部图片 */
	public static String currentDir = "";
	public static String currentFolder = "";
	public static String selectKey = "";
	/** 最多可选的张数 */
	public static int maxCount = AppSettings.maxUploadCount;

	public static List<SelectImageItem> getSelectedItems() {
		return selectedItems;
	}

	public static List<SelectImageItem> getSelectedImages() {
		return selectedItems;
	}

	public static boolean isSelected(String path) {
		for (SelectImageItem item : selectedItems) {
			// A null path never matches.
			if (path != null && path.equals(item.path)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isSizeAllowed(long size) {
		// A size equal to the limit is still allowed.
		return size <= AppSettings.maxUploadSize;
	}

	/** 开始新的选择: 清空目录与张数限制 */
	public static void reset() {
		// The selected items and companies are left as they are.
		currentDir = "";
		currentFolder = "";
		maxCount = AppSettings.maxUploadCount;
	}
}
