package com.ralreno.oncon.data;

/** An app marked as commonly used, by the id of its base app. */
public class PersonAppCommonlyData {

	public String baseAppId;
}
