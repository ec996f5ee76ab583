package com.ralreno.oncon.data;

/** An entry of the menu that drops from the title's centre. */
public class TitleTopCenterData {

	public String name;
}
