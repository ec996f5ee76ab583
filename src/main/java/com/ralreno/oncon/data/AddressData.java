package com.ralreno.oncon.data;

import java.io.Serializable;

/** A delivery address: receiver, phone, district code (and its Chinese name), street and postcode. */
public class AddressData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id, name, mobile, district, district_zh_cn, address, postcode;
}
