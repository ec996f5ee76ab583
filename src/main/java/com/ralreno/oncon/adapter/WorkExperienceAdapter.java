/*
 * Gives ExperienceAdapter the three texts of each work entry: the company as the title, the time
 * text, and the position as the detail line.
 */
package com.ralreno.oncon.adapter;

import android.content.Context;

import com.ralreno.oncon.data.WorkExperienceData;

import java.util.List;

/** The work experience entries of the profile: company, time and position per row. */
public class WorkExperienceAdapter extends ExperienceAdapter<WorkExperienceData> {

    public WorkExperienceAdapter(Context context, List<WorkExperienceData> list) {
        super(context, list);
    }

    @Override
    protected String title(WorkExperienceData item) {
        return item.company;
    }

    @Override
    protected String time(WorkExperienceData item) {
        // The time string is passed on as stored, with no formatting here.
        return item.time;
    }

    @Override
    protected String detail(WorkExperienceData item) {
        return item.position;
    }
}
