package com.ralreno.oncon.api.core.im.listener;

/**
 * 登录结果。
 */
public interface IMLoginListener extends IMLoginoutListener {
}
