package com.ralreno.onloc.activity;

/**
 * 易位用户验证的结果；实现它的页面打开时由 BaseActivity 验证当前用户
 */
public interface AuthenUserListener {
    void authenSuc();

    void authenFail(String message);
}
