package com.ralreno.oncon.data;

import java.io.Serializable;
import java.util.ArrayList;

/** One group of entries on the "more" page. */
public class MoreFragmentAppGroupData implements Serializable {

	private static final long serialVersionUID = 1L;

	public ArrayList<PersonAppData> groupDatas;
}
