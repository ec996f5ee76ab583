package com.ralreno.oncon.app.team;

/**
 * 以 "LISTENER_NoEnter" 注册；未进入企业的状态刷新后，重新查询用户的企业信息
 */
public interface NoEnterListener {
    void queryUserCorpInfo();
}
