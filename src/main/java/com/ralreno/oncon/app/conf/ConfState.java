package com.ralreno.oncon.app.conf;

/**
 * 会议邀请在服务端的处理状态
 */
public class ConfState {
}
