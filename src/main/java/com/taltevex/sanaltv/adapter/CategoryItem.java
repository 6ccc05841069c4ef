package com.taltevex.sanaltv.adapter;

/**
 * One category of the media server's list: A its id ("0" lists all channels), B its name. C, D
 * and E are passed by the callers but nothing reads them.
 */
public class CategoryItem {
	String id, name;

	public CategoryItem(String a, String b, String c, String d, String e) {
		id = a;
		name = b;
	}

	public String getId() { return id; }
	public String getName() { return name; }
}
