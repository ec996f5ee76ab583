package com.ralreno.oncon.app.conf;

import java.io.Serializable;

/**
 * 会议中待处理或已离开的事件
 */
public class ConfEvent implements Serializable {
}
