/*
 * Orders DepartmentData objects in ascending order of their deptseq text read as an integer.
 * Departments whose sequence is not a valid integer sort after all the numbered ones.
 */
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
			Integer lval = parseSeq(lhs.deptseq);
			Integer rval = parseSeq(rhs.deptseq);
			if (lval == null || rval == null) {
				// For example, "abc" against "2" returns 1, placing "abc" last; two unparsable
				// values compare as equal.
				return lval == null ? (rval == null ? 0 : 1) : -1;
			}
			int lseq = lval;
			int rseq = rval;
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
		// Reached when an exception is caught, such as a cast failing for an argument that is not
		// a DepartmentData; the first argument is then treated as smaller.
		return -1;
	}

	private static Integer parseSeq(String seq) {
		try {
			return Integer.parseInt(seq);
		} catch (NumberFormatException e) {
			// parseInt rejects null as well as non-numeric text, so both map to null here.
			return null;
		}
	}
}
