package com.ralreno.oncon.data.enterprisecontact;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.data.DepartmentData;

import java.util.Comparator;

public class DeptComparator implements Comparator {

	@Override
	public int compare(Object o, Object o1) {
		try {
			DepartmentData lhs = (DepartmentData) o;
			DepartmentData rhs = (DepartmentData) o1;
			int lseq = Integer.parseInt(lhs.deptseq);
			int rseq = Integer.parseInt(rhs.deptseq);
			if (lseq < rseq) {
				return -1;
			} else if (lseq == rseq) {

				return 0;
			} else {

				return 1;
			}
		} catch (Exception e) {
			Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
		}
		return -1;
	}
}
