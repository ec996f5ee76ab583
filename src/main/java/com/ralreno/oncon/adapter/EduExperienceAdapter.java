/*
 * Fills ExperienceAdapter's three text fields from an education entry: the school as the title,
 * the entry's time, and the major as the detail. The values are handed over as they are, with no
 * null handling in this class.
 */
package com.ralreno.oncon.adapter;

import android.content.Context;

import com.ralreno.oncon.data.EduExperienceData;

import java.util.List;

/** The education entries of the profile: school, time and major per row. */
public class EduExperienceAdapter extends ExperienceAdapter<EduExperienceData> {

    public EduExperienceAdapter(Context context, List<EduExperienceData> list) {
        super(context, list);
    }

    @Override
    protected String title(EduExperienceData item) {
        return item.school;
    }

    @Override
    protected String time(EduExperienceData item) {
        return item.time;
    }

    @Override
    protected String detail(EduExperienceData item) {
        return item.major;
    }
}
