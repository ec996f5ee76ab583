/*
 * Fills a prompt panel, shown to a user who has not entered a team, with up to four entry buttons
 * whose titles are built from two differently colored string resources. initView inflates the
 * layout, looks up the buttons, creates an AccountController and then picks one of two set-ups by
 * package name. The full set-up gives each button a description and routes clicks to admin,
 * employee, invite-code or tab-restore actions. The limited set-up hides the descriptions and
 * routes all four buttons to controller popups.
 */
package com.ralreno.oncon.app.team;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.R;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.controller.AccountController;

/**
 * 未进入团队提示view
 */
public class NoEnterAccountPromptView extends RelativeLayout {

    /**
     * Created in initView before either set-up runs, so every click handler that uses it finds it
     * set.
     */
    AccountController teamController;

    /**
     * The second line of prompt text. The full set-up shows it only when its string resource is
     * non-empty; the limited set-up always hides it.
     */
    TextView contentTwo;
    /**
     * All four buttons are looked up as NoEnterAccountPromptViewBtn, and the set-ups fill in its
     * titleView, descView and iconView.
     */
    NoEnterAccountPromptViewBtn adminBtn;
    NoEnterAccountPromptViewBtn employeeBtn;
    NoEnterAccountPromptViewBtn customerBtn;
    NoEnterAccountPromptViewBtn confBtn;

    public NoEnterAccountPromptView(Context context) {
        super(context);
        initView();
    }

    /**
     * In the full set-up each button gets a two-part colored title, a description and an icon. The
     * fourth button is shown only when both conference switches in AppSettings are on.
     */
    private void initFullButtons() {

        /**
         * 描述
         */
        String contentTwoStr = getResources().getString(
                R.string.app_team_noenter_account_popwindow_content2);
        // An empty string resource hides the second line instead of leaving an empty TextView in
        // the layout; a non-empty one makes the line visible again.
        if (TextUtils.isEmpty(contentTwoStr)) {
            contentTwo.setVisibility(GONE);
        } else {
            contentTwo.setVisibility(VISIBLE);
        }

        /**
         * 管理员入口
         */
        // part1
        String iamPart1 = getResources().getString(
                R.string.app_team_noenter_account_popwindow_iam);
        // Each title is built as two spannables, each colored over its own full length, and then
        // the second is appended to the first.
        SpannableStringBuilder spannable1Part1 = new SpannableStringBuilder(
                iamPart1);
        // Each color resource is fetched from Resources again for every button instead of being
        // stored once.
        ForegroundColorSpan colorSpan1Part1 = new ForegroundColorSpan(
                getResources().getColor(
                        R.color.app_team_noenter_account_popwindow_iam_text));
        spannable1Part1.setSpan(colorSpan1Part1, 0, iamPart1.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // part2
        String part2 = getResources().getString(
                R.string.app_team_noenter_account_popwindow_admin);
        // The second part gets the admin color, so the prefix and the role word show in different
        // colors.
        SpannableStringBuilder spannable1Part2 = new SpannableStringBuilder(
                part2);
        ForegroundColorSpan colorSpan1Part2 = new ForegroundColorSpan(
                getResources()
                        .getColor(
                                R.color.app_team_noenter_account_popwindow_admin_text));
        spannable1Part2.setSpan(colorSpan1Part2, 0, part2.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // Appending a Spanned copies its text together with its color span onto the end of the
        // first part.
        spannable1Part1.append(spannable1Part2);

        // Title
        adminBtn.titleView.setText(spannable1Part1);
        // 描述
        adminBtn.descView
                .setText(R.string.app_team_noenter_account_popwindow_admin_content);
        // 图标
        adminBtn.iconView.setImageResource(R.drawable.ic_noenter_admin);
        adminBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Admin clicks go to the controller built in initView and pass this view's
                // context, looked up at click time.
                teamController.openAdminPopup(getContext());
            }
        });

        /**
         * 雇员入口
         */
        // part1
        String employPart1 = getResources().getString(
                R.string.app_team_noenter_account_popwindow_iam);
        // Uses the same two-part title pattern as the admin button, with the same first-part
        // string and color but the employee second part and color.
        SpannableStringBuilder spannable2Part1 = new SpannableStringBuilder(
                employPart1);
        ForegroundColorSpan colorSpan2Part1 = new ForegroundColorSpan(
                getResources().getColor(
                        R.color.app_team_noenter_account_popwindow_iam_text));
        spannable2Part1.setSpan(colorSpan2Part1, 0, employPart1.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // part2
        String employPart2 = getResources().getString(
                R.string.app_team_noenter_account_popwindow_employee);
        SpannableStringBuilder spannable2Part2 = new SpannableStringBuilder(
                employPart2);
        ForegroundColorSpan colorSpan2Part2 = new ForegroundColorSpan(
                getResources()
                        .getColor(
                                R.color.app_team_noenter_account_popwindow_employee_text));
        spannable2Part2.setSpan(colorSpan2Part2, 0, employPart2.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        spannable2Part1.append(spannable2Part2);

        // Title
        employeeBtn.titleView.setText(spannable2Part1);
        // 描述
        employeeBtn.descView
                .setText(R.string.app_team_noenter_account_popwindow_employee_content);
        // 图标
        employeeBtn.iconView.setImageResource(R.drawable.ic_noenter_employee);
        employeeBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Employee clicks go through the same controller instance as admin clicks.
                teamController.openEmployeePopup(getContext());
            }
        });

        /**
         * 客户入口
         */
        // part1
        String inputPart1 = getResources().getString(
                R.string.app_team_noenter_account_popwindow_input);
        // The customer title starts with a different prefix string and colors that prefix with the
        // customer color. Its second part reuses the prefix color of the other buttons, so the
        // color order is swapped here.
        SpannableStringBuilder spannable3Part1 = new SpannableStringBuilder(
                inputPart1);
        ForegroundColorSpan colorSpan3Part1 = new ForegroundColorSpan(
                getResources()
                        .getColor(
                                R.color.app_team_noenter_account_popwindow_customer_text));
        spannable3Part1.setSpan(colorSpan3Part1, 0, inputPart1.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // part2
        String inputPart2 = getResources().getString(
                R.string.app_team_noenter_account_popwindow_enter_invite_code);
        SpannableStringBuilder spannable3Part2 = new SpannableStringBuilder(
                inputPart2);
        ForegroundColorSpan colorSpan3Part2 = new ForegroundColorSpan(
                getResources()
                        .getColor(
                                R.color.app_team_noenter_account_popwindow_iam_text));
        spannable3Part2.setSpan(colorSpan3Part2, 0, inputPart2.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // As with the other buttons, the title is set only after the append, so the TextView
        // receives the finished two-part text.
        spannable3Part1.append(spannable3Part2);
        // Title
        customerBtn.titleView.setText(spannable3Part1);
        // 描述
        customerBtn.descView
                .setText(R.string.app_team_noenter_account_popwindow_customer_content);
        // 图标
        customerBtn.iconView.setImageResource(R.drawable.ic_noenter_customer);
        customerBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the other entries, the invite-code action is a static call and needs no
                // controller instance.
                AccountController.openInviteCode(getContext());
            }
        });
        // 判断开关
        if (AppSettings.confEnabled && AppSettings.confVisible) {
            String confPart1 = getResources().getString(
                    R.string.app_team_noenter_account_popwindow_join);
            // The conference title follows the same two-part pattern, with its own join prefix and
            // conference colors.
            SpannableStringBuilder spannableConfPart1 = new SpannableStringBuilder(
                    confPart1);
            ForegroundColorSpan colorSpanConfPart1 = new ForegroundColorSpan(
                    getResources()
                            .getColor(
                                    R.color.app_team_noenter_account_popwindow_join_text));
            spannableConfPart1.setSpan(colorSpanConfPart1, 0,
                    confPart1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            // part2
            String confPart2 = getResources().getString(
                    R.string.app_team_noenter_account_popwindow_conf);
            SpannableStringBuilder spannableConfPart2 = new SpannableStringBuilder(
                    confPart2);
            ForegroundColorSpan colorSpanConfPart2 = new ForegroundColorSpan(
                    getResources()
                            .getColor(
                                    R.color.app_team_noenter_account_popwindow_conf_text));
            spannableConfPart2.setSpan(colorSpanConfPart2, 0,
                    confPart2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            spannableConfPart1.append(spannableConfPart2);

            // Title
            confBtn.titleView.setText(spannableConfPart1);
            // 描述
            confBtn.descView
                    .setText(R.string.app_team_noenter_account_popwindow_conf_content);
            // 图标
            confBtn.iconView.setImageResource(R.drawable.ic_noenter_conf);
            confBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // This click only restores the selected tab of FragmentMainActivity; with any
                    // other host context it does nothing.
                    if (getContext() instanceof FragmentMainActivity) {
                        ((FragmentMainActivity) getContext())
                                .restoreSelectedTab();
                    }
                }
            });
        } else {
            // GONE hides the button and also removes the space it would take in the layout.
            confBtn.setVisibility(View.GONE);
        }
    }

    /**
     * The limited set-up runs for one package name. All four buttons share the same first-part
     * title string and color, their descriptions are hidden, the second line of text is always
     * hidden, and every click opens a controller popup. The fourth button is always shown here,
     * with no check of the conference switches.
     */
    private void initLimitedButtons() {

        contentTwo.setVisibility(View.GONE);
        /**
         * 管理员入口
         */
        // part1
        String iamPart1 = getResources().getString(
                R.string.app_team_noenter_account_popwindow_iam);
        // The admin title is built exactly as in the full set-up; only the description differs,
        // because it is hidden.
        SpannableStringBuilder spannable1Part1 = new SpannableStringBuilder(
                iamPart1);
        ForegroundColorSpan colorSpan1Part1 = new ForegroundColorSpan(
                getResources().getColor(
                        R.color.app_team_noenter_account_popwindow_iam_text));
        spannable1Part1.setSpan(colorSpan1Part1, 0, iamPart1.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // part2
        String part2 = getResources().getString(
                R.string.app_team_noenter_account_popwindow_admin);
        SpannableStringBuilder spannable1Part2 = new SpannableStringBuilder(
                part2);
        ForegroundColorSpan colorSpan1Part2 = new ForegroundColorSpan(
                getResources()
                        .getColor(
                                R.color.app_team_noenter_account_popwindow_admin_text));
        spannable1Part2.setSpan(colorSpan1Part2, 0, part2.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        spannable1Part1.append(spannable1Part2);

        // Title
        adminBtn.titleView.setText(spannable1Part1);
        // 描述
        adminBtn.descView.setVisibility(View.GONE);
        // 图标
        adminBtn.iconView.setImageResource(R.drawable.ic_noenter_admin);
        adminBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                teamController.openAdminPopup(getContext());
            }
        });

        /**
         * 雇员入口
         */
        // part1
        String employPart1 = getResources().getString(
                R.string.app_team_noenter_account_popwindow_iam);
        // The employee title also matches the full set-up.
        SpannableStringBuilder spannable2Part1 = new SpannableStringBuilder(
                employPart1);
        ForegroundColorSpan colorSpan2Part1 = new ForegroundColorSpan(
                getResources().getColor(
                        R.color.app_team_noenter_account_popwindow_iam_text));
        spannable2Part1.setSpan(colorSpan2Part1, 0, employPart1.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // part2
        String employPart2 = getResources().getString(
                R.string.app_team_noenter_account_popwindow_employee);
        SpannableStringBuilder spannable2Part2 = new SpannableStringBuilder(
                employPart2);
        ForegroundColorSpan colorSpan2Part2 = new ForegroundColorSpan(
                getResources()
                        .getColor(
                                R.color.app_team_noenter_account_popwindow_employee_text));
        spannable2Part2.setSpan(colorSpan2Part2, 0, employPart2.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        spannable2Part1.append(spannable2Part2);

        // Title
        employeeBtn.titleView.setText(spannable2Part1);
        // 描述
        employeeBtn.descView.setVisibility(View.GONE);
        // 图标
        employeeBtn.iconView.setImageResource(R.drawable.ic_noenter_employee);
        employeeBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                teamController.openEmployeePopup(getContext());
            }
        });

        /**
         * 第三个入口
         */
        // part1
        String inputPart1 = getResources().getString(
                R.string.app_team_noenter_account_popwindow_iam);
        // The third button keeps the customer icon but reads the shared prefix plus its own btn3
        // second part, and its click opens openBtn3Popup instead of the invite-code screen.
        SpannableStringBuilder spannable3Part1 = new SpannableStringBuilder(
                inputPart1);
        ForegroundColorSpan colorSpan3Part1 = new ForegroundColorSpan(
                getResources()
                        .getColor(
                                R.color.app_team_noenter_account_popwindow_iam_text));
        spannable3Part1.setSpan(colorSpan3Part1, 0, inputPart1.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // part2
        String inputPart2 = getResources().getString(
                R.string.app_team_noenter_account_popwindow_btn3_part2);
        SpannableStringBuilder spannable3Part2 = new SpannableStringBuilder(
                inputPart2);
        ForegroundColorSpan colorSpan3Part2 = new ForegroundColorSpan(
                getResources()
                        .getColor(
                                R.color.app_team_noenter_account_popwindow_btn3_part2_text));
        spannable3Part2.setSpan(colorSpan3Part2, 0, inputPart2.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        spannable3Part1.append(spannable3Part2);
        // Title
        customerBtn.titleView.setText(spannable3Part1);
        // 描述
        customerBtn.descView.setVisibility(View.GONE);
        // 图标
        customerBtn.iconView.setImageResource(R.drawable.ic_noenter_customer);
        customerBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                teamController.openBtn3Popup(getContext());
            }
        });

        // The fourth button gets the same treatment with its btn4 strings, the role4 icon and
        // openBtn4Popup, whatever the AppSettings conference switches say.
        String confPart1 = getResources().getString(
                R.string.app_team_noenter_account_popwindow_iam);
        SpannableStringBuilder spannableConfPart1 = new SpannableStringBuilder(
                confPart1);
        ForegroundColorSpan colorSpanConfPart1 = new ForegroundColorSpan(
                getResources().getColor(
                        R.color.app_team_noenter_account_popwindow_iam_text));
        spannableConfPart1.setSpan(colorSpanConfPart1, 0, confPart1.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // part2
        String confPart2 = getResources().getString(
                R.string.app_team_noenter_account_popwindow_btn4_part2);
        SpannableStringBuilder spannableConfPart2 = new SpannableStringBuilder(
                confPart2);
        ForegroundColorSpan colorSpanConfPart2 = new ForegroundColorSpan(
                getResources().getColor(
                        R.color.app_team_noenter_account_popwindow_btn4_part2_text));
        spannableConfPart2.setSpan(colorSpanConfPart2, 0, confPart2.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        spannableConfPart1.append(spannableConfPart2);
        // Title
        confBtn.titleView.setText(spannableConfPart1);
        // 描述
        confBtn.descView.setVisibility(View.GONE);
        // 图标
        confBtn.iconView.setImageResource(R.drawable.ic_noenter_role4);
        confBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                teamController.openBtn4Popup(getContext());
            }
        });
    }

    private void initView() {

        // The layout is inflated into this RelativeLayout itself, so the found views are its
        // children and findViewById can be called on it directly.
        LayoutInflater.from(getContext()).inflate(
                R.layout.widget_noenteraccount_popupwindow, this);

        // content2 is looked up here so that either set-up can show or hide it.
        contentTwo = findViewById(R.id.content2);

        // 管理员入口
        adminBtn = findViewById(R.id.btn1);
        // 雇员入口
        employeeBtn = findViewById(R.id.btn2);
        // 客户群入口
        customerBtn = findViewById(R.id.btn3);
        // 会议入口
        confBtn = findViewById(R.id.btn4);

        // The controller is made before either set-up because their click handlers use it.
        teamController = new AccountController(getContext());

        // Exactly one set-up runs: the limited one for this single package name, and the full one
        // for every other build.
        if (getContext().getPackageName().equals("com.ralreno.xingfugaoxin")) {
            initLimitedButtons();
        } else {
            initFullButtons();
        }
    }

    /**
     * Used when the view is inflated from XML. attrs go only to RelativeLayout and are not read by
     * initView.
     */
    public NoEnterAccountPromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NoEnterAccountPromptView(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public NoEnterAccountPromptView(Context context, AttributeSet attrs,
                                    int defStyle, int defStyleRes) {
        // This four-argument form calls the RelativeLayout constructor that needs API level 21 or
        // later.
        super(context, attrs, defStyle, defStyleRes);
        initView();
    }

}
