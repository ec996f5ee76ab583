package com.ralreno.oncon.activity;

/**
 * 注册入口（登录页的注册、第三方账号未注册时）：手机号和短信验证码一页完成，即BaseRegisterActivity2
 */
public class RegisterActivity1 extends BaseRegisterActivity2 {
}
