/*
 * Shows either the work or the education experience list, chosen by the "experience_type" intent
 * extra, which also sets the title. Tapping an entry or the add button opens the matching detail
 * activity for a result. onActivityResult matches the returned entry by expid: it replaces or
 * appends on save and removes on delete. It then refreshes the adapter (creating one if needed)
 * and, in most branches, recomputes the list height.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.adapter.EduExperienceAdapter;
import com.ralreno.oncon.adapter.WorkExperienceAdapter;
import com.ralreno.oncon.app.im.util.ListViewUtil;
import com.ralreno.oncon.data.EduExperienceData;
import com.ralreno.oncon.data.WorkExperienceData;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;

/**
 * 履历列表页面
 */
public class ExperienceActivity extends BaseActivity {

  /**
   * Compared with the "experience_type" extra to choose the list, the title and the detail
   * activity.
   */
  public static final String    WORK_EXPERIENCE_TYPE    = "work_ex";
  public static final String    EDU_EXPERIENCE_TYPE     = "edu_ex";
  /**
   * Request codes sent to the detail screens; onActivityResult pairs each with
   * RESULT_EXPERIENCE_SAVED or RESULT_EXPERIENCE_DELETED.
   */
  public static final int       REQUEST_WORK_EXPERIENCE = 1;
  public static final int       REQUEST_EDU_EXPERIENCE  = 2;
  // 结果码 ： 添加（编辑）履历
  public static final int       RESULT_EXPERIENCE_SAVED = 3;
  public static final int       RESULT_EXPERIENCE_DELETED = 4;

  // 标题
  private TitleView             titleView;

  private ListView              listView;

  private WorkExperienceAdapter workAdapter;
  private EduExperienceAdapter eduAdapter;

  /**
   * When the extra is null or empty, no list is loaded, and item taps and the add button do
   * nothing.
   */
  private String                experienceType;
  /**
   * The lists start empty. setValue replaces them with the lists the intent carries.
   */
  private ArrayList<WorkExperienceData> workList = new ArrayList<>();
  private ArrayList<EduExperienceData>  eduList  = new ArrayList<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initContentView();
    initView();
    setValue();
    setListener();
  }

  public void initContentView() {
    setContentView(R.layout.activity_experience);
  }

  private void initView() {
    titleView = (TitleView) findViewById(R.id.experience_title);
    listView = (ListView) findViewById(R.id.experienceLV);
  }

  private void setListener() {
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (WORK_EXPERIENCE_TYPE.equals(experienceType)) {
          Intent intent = new Intent(ExperienceActivity.this, WorkExperienceDetailActivity.class);
          // position indexes the list that backs the adapter; that entry is sent as the
          // serializable extra "detail_data".
          intent.putExtra("detail_data", workList.get(position));
          startActivityForResult(intent, REQUEST_WORK_EXPERIENCE);
        } else if (EDU_EXPERIENCE_TYPE.equals(experienceType)) {
          Intent intent = new Intent(ExperienceActivity.this, EduExperienceDetailActivity.class);
          intent.putExtra("detail_data", eduList.get(position));
          startActivityForResult(intent, REQUEST_EDU_EXPERIENCE);
        }
      }
    });
  }

  private void setValue() {
    experienceType = getIntent().getStringExtra("experience_type");
    if (!TextUtils.isEmpty(experienceType)) {
      if (WORK_EXPERIENCE_TYPE.equals(experienceType)) {
        titleView.setTitle(getResources().getString(R.string.my_work_experience));
        if (getIntent().hasExtra("work_list")) {
          workList = (ArrayList<WorkExperienceData>) getIntent().getSerializableExtra("work_list");
        }
        // The adapter is attached only when the list has entries. An empty list leaves the
        // ListView without one, and onActivityResult creates it on the first save.
        if (workList != null && workList.size() > 0) {
          workAdapter = new WorkExperienceAdapter(this, workList);
          listView.setAdapter(workAdapter);
          ListViewUtil.setListViewHeight(listView);
        }
      } else if (EDU_EXPERIENCE_TYPE.equals(experienceType)) {
        titleView.setTitle(getResources().getString(R.string.my_edu_experience));
        if (getIntent().hasExtra("edu_list")) {
          eduList = (ArrayList<EduExperienceData>) getIntent().getSerializableExtra("edu_list");
        }
        if (eduList != null && eduList.size() > 0) {
          eduAdapter = new EduExperienceAdapter(this, eduList);
          listView.setAdapter(eduAdapter);
          ListViewUtil.setListViewHeight(listView);
        }
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A result without a data intent (for example, a plain cancel) leaves the list unchanged.
    if (data != null) {
      try {
        // 工作履历
        if (REQUEST_WORK_EXPERIENCE == requestCode && RESULT_EXPERIENCE_SAVED == resultCode) {
          // Replace-or-append by expid. With ids a,b,c, a saved b is removed at index 1 and
          // reinserted there, giving a,b',c. A new id d is appended, giving a,b,c,d.
          WorkExperienceData workEx = (WorkExperienceData) data.getSerializableExtra("exp_new");
          if (workEx != null) {
            int index = -1;
            for (int i = 0; i < workList.size(); i++) {
              // If the returned entry has a null expid, this call throws, and the catch at the end
              // swallows the exception.
              if (workEx.expid.equals(workList.get(i).expid)) {
                index = i;
                workList.remove(i);
                break;
              }
            }
            if (index >= 0) {
              workList.add(index, workEx);
            } else {
              workList.add(workEx);
            }
            // Reuses the adapter when one exists; otherwise creates it over the same workList.
            if (workAdapter != null) {
              workAdapter.setList(workList);
              ListViewUtil.setListViewHeight(listView);
            } else {
              workAdapter = new WorkExperienceAdapter(this, workList);
              listView.setAdapter(workAdapter);
              ListViewUtil.setListViewHeight(listView);
            }
          }
        } else if (REQUEST_WORK_EXPERIENCE == requestCode && RESULT_EXPERIENCE_DELETED == resultCode) {
          // Only the first entry with a matching expid is removed. An unknown id leaves the list
          // as is, and an empty id skips the update.
          String exp_id = data.getStringExtra("exp_id");
          if (!TextUtils.isEmpty(exp_id)) {
            for (int i = 0; i < workList.size(); i++) {
              if (exp_id.equals(workList.get(i).expid)) {
                workList.remove(i);
                break;
              }
            }
            if (workAdapter != null) {
              workAdapter.setList(workList);
              if (Build.VERSION.SDK_INT >= 19) {
              } else {
                ListViewUtil.setListViewHeight(listView);
              }
            } else {
              workAdapter = new WorkExperienceAdapter(this, workList);
              listView.setAdapter(workAdapter);
              if (Build.VERSION.SDK_INT >= 19) {
              } else {
                ListViewUtil.setListViewHeight(listView);
              }
            }
          }
        }
        // 教育经历
        else if (REQUEST_EDU_EXPERIENCE == requestCode && RESULT_EXPERIENCE_SAVED == resultCode) {
          // Same replace-or-append by expid as the work branch, applied to eduList.
          EduExperienceData eduEx = (EduExperienceData) data.getSerializableExtra("exp_new");
          if (eduEx != null) {
            int index = -1;
            for (int i = 0; i < eduList.size(); i++) {
              if (eduEx.expid.equals(eduList.get(i).expid)) {
                index = i;
                eduList.remove(i);
                break;
              }
            }
            if (index >= 0) {
              eduList.add(index, eduEx);
            } else {
              eduList.add(eduEx);
            }
            if (eduAdapter != null) {
              eduAdapter.setList(eduList);
              ListViewUtil.setListViewHeight(listView);
            } else {
              eduAdapter = new EduExperienceAdapter(this, eduList);
              listView.setAdapter(eduAdapter);
              // After a first save the list always has at least one entry, so the height is
              // recomputed here.
              if (eduList.size() > 0) {
                ListViewUtil.setListViewHeight(listView);
              }
            }
          }
        } else if (REQUEST_EDU_EXPERIENCE == requestCode && RESULT_EXPERIENCE_DELETED == resultCode) {
          String exp_id = data.getStringExtra("exp_id");
          if (!TextUtils.isEmpty(exp_id)) {
            for (int i = 0; i < eduList.size(); i++) {
              if (exp_id.equals(eduList.get(i).expid)) {
                eduList.remove(i);
                break;
              }
            }
            if (eduAdapter != null) {
              eduAdapter.setList(eduList);
              if (eduList.size() > 0) {
                if (Build.VERSION.SDK_INT >= 19) {
                } else {
                  ListViewUtil.setListViewHeight(listView);
                }
              }
            } else {
              eduAdapter = new EduExperienceAdapter(this, eduList);
              listView.setAdapter(eduAdapter);
              if (Build.VERSION.SDK_INT >= 19) {
              } else {
                ListViewUtil.setListViewHeight(listView);
              }
            }
            // Runs after either adapter branch, so the view redraws after a deletion.
            eduAdapter.notifyDataSetChanged();
          }
        }
      } catch (Exception e) {
        e.getStackTrace();
      }
    }
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);

    switch (v.getId()) {
      case R.id.common_title_TV_left:
        // Closes without setting a result.
        finish();
        break;
      case R.id.add_experience: // 创建一个工作或者教育经历
        // Starts the detail screen without "detail_data"; the entry it returns is handled by the
        // same save path, and a new expid is appended.
        if(WORK_EXPERIENCE_TYPE.equals(experienceType)){
          Intent intent = new Intent(this, WorkExperienceDetailActivity.class);
          startActivityForResult(intent, REQUEST_WORK_EXPERIENCE);
        } else if(EDU_EXPERIENCE_TYPE.equals(experienceType)) {
          Intent intent = new Intent(this, EduExperienceDetailActivity.class);
          startActivityForResult(intent, REQUEST_EDU_EXPERIENCE);
        }
        break;
      default:
        break;
    }
  }
}
