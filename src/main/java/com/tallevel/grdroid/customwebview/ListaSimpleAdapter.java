/*
 * Supplies a fixed array of labels to a ListView, one item_menu_widget row per string. Row ids
 * equal positions, which CustomWebView uses as command codes.
 */
package com.tallevel.grdroid.customwebview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tallevel.grdroid.R;

public class ListaSimpleAdapter extends BaseAdapter {
	
	private static final String EMPTY = "";

	private Context mContext;
	private String[] arrString;
	
	public ListaSimpleAdapter(Context context, String[] arrString) {
		mContext	= context;
		this.arrString	= arrString;
	}

	@Override
	public int getCount() {
		return arrString.length;
	}

	@Override
	public Object getItem(int position) {
		// Always null; callers work from the position or the id instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TextView view;
		
		// A recycled row is reused and only its text is set; a new row is inflated only when none
		// is supplied.
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_menu_widget, null);
		} 
		
		view = (TextView)convertView.findViewById(R.id.text1);
		// A position past the end of the array shows an empty label instead of throwing.
		view.setText(position < arrString.length ? arrString[position] : EMPTY);
		
		return convertView;
	}
}
