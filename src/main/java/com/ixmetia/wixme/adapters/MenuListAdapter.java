/*
 * Shows a list of plain strings as menu rows, each drawn in white with the typeface returned by
 * Common.getFontAwesomeFont. The typeface is loaded once in the constructor and applied to every
 * row as it is bound, while rows reuse their inflated view through a ViewHolder kept in the view's
 * tag.
 */
package com.ixmetia.wixme.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixmetia.wixme.R;
import com.ixmetia.wixme.util.Common;

import java.util.List;

public class MenuListAdapter extends ArrayAdapter<String> {
	private LayoutInflater inflater;
	Typeface font = null;

	public MenuListAdapter(Context context, LayoutInflater inflater,
			List<String> menuItems) {
		super(context, R.layout.menu_listitem, menuItems);
		this.inflater = inflater;
		font =Common.getFontAwesomeFont(context.getAssets());
	}

	private static class ViewHolder {

		protected final TextView menu;

		public ViewHolder(TextView menu) {
			this.menu = menu;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View listItem = convertView;
		final ViewHolder holder;
		if (convertView == null) {
			listItem = inflater.inflate(R.layout.menu_listitem, parent,
					false);
			final TextView menu = (TextView) listItem
					.findViewById(R.id.txtMenu);
			holder = new ViewHolder(menu);
			listItem.setTag(holder);
		} else
			holder = (ViewHolder) listItem.getTag();
		// Colour and typeface are set on each bind rather than once at inflation, so every row,
		// fresh or recycled, gets them.
		holder.menu.setText(getItem(position));
		holder.menu.setTextColor(Color.WHITE);
		holder.menu.setTypeface(font);
		return listItem;
	}
}
