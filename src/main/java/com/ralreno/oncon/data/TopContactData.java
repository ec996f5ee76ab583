package com.ralreno.oncon.data;

import java.io.Serializable;

/** A contact the user often reaches, with how often by each way (the top_contact table's columns). */
public class TopContactData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String contact_name, contact_mobile, contact_desc, header_img;
	public String call_times, p2p_times, email_times, communication_times;
	public String update_time, upd_time;
}
