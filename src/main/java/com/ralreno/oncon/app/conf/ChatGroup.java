package com.ralreno.oncon.app.conf;

import java.io.Serializable;

/**
 * 会议成员
 */
public class ChatGroup implements Serializable {
}
