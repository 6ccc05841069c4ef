/*
 * Feeds CategoryItem rows to a list view. Each row is inflated once and then recycled, and it
 * shows the item's name with its id in a second text view.
 */
package com.taltevex.sanaltv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltevex.sanaltv.R;

import java.util.List;

/**
 * Shows the category list; each row keeps its id in the hidden KategoriNo view.
 */
public class CategoryAdapter extends BaseAdapter {
	Context context;
	List<CategoryItem> categories;

	/**
	 * The raw List is stored unchecked, so an element that isn't a CategoryItem fails only when
	 * its row is drawn.
	 */
	public CategoryAdapter(Context context, List categories) {
		this.context = context;
		this.categories = categories;
	}

	public int getCount() { return categories.size(); }
	public Object getItem(int position) { return categories.get(position); }
	public long getItemId(int position) { return position; }

	public View getView(int position, View row, ViewGroup parent) {
		// A recycled row keeps its views, so only a null row is inflated. Both texts are set again
		// below, so no old values remain.
		if (row == null) {
			row = LayoutInflater.from(context).inflate(R.layout.row_category, parent, false);
		}
		CategoryItem category = categories.get(position);
		((TextView) row.findViewById(R.id.KategoriAdi)).setText(category.getName());
		((TextView) row.findViewById(R.id.KategoriNo)).setText(category.getId());
		return row;
	}
}
