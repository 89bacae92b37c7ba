/*
 * Keeps values for one named control: each instance pairs a name, which isYourName matches
 * exactly, with a map of values that callers read back as Object or as text.
 */
package com.galnetra.bean;

import java.util.HashMap;
import java.util.Map;

public class ViewControlBean {

	private String name;
	private Map map;

	public String getName(){
		return name;
	}

	//コントロール名を比較する
	//同一ならtrue
	public boolean isYourName(String pName){
		if (name.equals(pName)){
			return true;
		}
		return false;
	}
	private ViewControlBean() {

	}

	public ViewControlBean(String pName) {
	     name = pName;
	     map  = new HashMap(20);
	}

	public Object getKeepValue(String pKey) {
		Object obj = null;
		if (map!=null) {
			obj = map.get(pKey);
		}
		return obj;
	}

	/**
	 * Returns "" for a missing key or a null stored value, and the value's toString() otherwise.
	 */
	public String getKeepString(String pKey) {
		String result="";
		Object obj = getKeepValue(pKey);
		if (obj!=null){
			result=obj.toString();
		}
		return result;
	}


	public void setKeepValue(String pKey,Object pValue) {
		if (map==null) {
			map = new HashMap(20);
		}
		map.put(pKey,pValue);
	}
}
