/*
 * Describes one album as a name, a path and its list of PhotoItem objects, with plain getters and
 * setters for each. Equality and hashing go by path alone, so two groups with the same path but
 * different names or items count as the same group.
 */
package com.privania.app.model;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.StringUtils;

public class PhotoGroup implements Serializable{
	
	private static final long serialVersionUID = 5702699517846159671L;

	private String name ;
	
	private String path ;
	 
	private ArrayList<PhotoItem> items ;

	/**
	 * 相册简单说明
	 * @param name 相册名字
	 * @param path 相册地址
	 * @param items 相册所包含的图片
	 */
	public PhotoGroup(String name, String path, ArrayList<PhotoItem> items) {
		super();
		this.name = name;
		this.path = path;
		// Keeps the caller's list itself, so later changes to that list show up in this group.
		this.items = items;
	}
	

	public String getPath() {
		return path;
	}


	public ArrayList<PhotoItem> getItems() {
		return items;
	}


	public String getName() {
		return name;
	}


	public void setPath(String path) {
		this.path = path;
	}


	public void setItems(ArrayList<PhotoItem> items) {
		this.items = items;
	}


	@Override
	public boolean equals(Object o) {
		if(o!=null && o instanceof PhotoGroup){
			// Only the paths are compared; name and items are ignored.
			return StringUtils.isEqual(path, ((PhotoGroup)o).getPath());
		}
		return false;
	}
	
	
	public void setName(String name) {
		this.name = name;
	}


	@Override
	public int hashCode() {
		// A null path falls back to the identity hash; otherwise equal paths give equal hashes,
		// matching equals.
		if(this.path==null){
			 return super.hashCode();
		}else{
			return this.path.hashCode() ;
		}
	}
	
}
