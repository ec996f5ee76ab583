package com.ralreno.oncon.data;

import java.io.Serializable;
import java.util.ArrayList;

/** The "more" page's custom entries as cached on disk: its groups of apps. */
public class MoreCustomBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public ArrayList<MoreFragmentAppGroupData> moreFragmentAppGroupDatas;
}
