/*
 * Renders AppDialogItem entries as list rows with a name, an icon and a centred badge carrying the
 * item's right-hand text. getView inflates app_dialog_item only when no recycled view is offered,
 * caches the child views and a BadgeView in a ViewHolder stored as the row's tag, and then rebinds
 * every field on each call.
 */
package com.ixmetia.wixme.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmetia.wixme.R;
import com.ixmetia.wixme.models.AppDialogItem;
import com.ixmetia.wixme.util.BadgeView;

import java.util.List;

public class AppDialogAdapter extends ArrayAdapter<AppDialogItem> {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Parsed once for the class and applied as the badge background on every bind.
	 */
	private static final int badgeColor  = Color.parseColor("#d8d8d8");

	public AppDialogAdapter(Context context, LayoutInflater inflater,
			List<AppDialogItem> dialogItems) {
		super(context, R.layout.app_dialog_item, android.R.id.text1,
				dialogItems);
		this.inflater = inflater;
		this.context = context;
	}

	/**
	 * Built once per inflated row so later binds skip findViewById; the badge lives here too, so a
	 * recycled row reuses its existing BadgeView instead of creating another around the same text
	 * view.
	 */
	private static class ViewHolder {

		protected final TextView name;
		protected final TextView rightText;
		protected final ImageView icon;
		protected final BadgeView badge;

		public ViewHolder(TextView name, TextView rightText, ImageView icon, BadgeView badge) {
			this.name = name;
			this.rightText = rightText;
			this.icon  =icon;
			this.badge = badge;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View listItem = convertView;
		final ViewHolder holder;
		if (convertView == null) {
			listItem = inflater.inflate(R.layout.app_dialog_item, parent,
					false);
			final TextView name = (TextView) listItem
					.findViewById(R.id.tvAppDialogItemName);
			final TextView rightText = (TextView) listItem
					.findViewById(R.id.tvAppDialogItemRightText);
			final ImageView icon = (ImageView) listItem.findViewById(R.id.imgAppDialogItemIcon);
			final BadgeView badge = new BadgeView(context, rightText);
			holder = new ViewHolder(name, rightText,icon, badge);
			listItem.setTag(holder);
		} else
			holder = (ViewHolder) listItem.getTag();
		// All badge styling is reapplied on each bind, not only at creation, so a recycled row
		// ends in the same state as a freshly inflated one.
		final AppDialogItem dialogItem = getItem(position);
		holder.name.setText(dialogItem.getName());
		holder.icon.setImageDrawable(dialogItem.getIcon());
		holder.badge.setText(dialogItem.getRightText());
		holder.badge.setTextColor(Color.BLUE);
		holder.badge.setTextSize(18);
		holder.badge.setBadgeBackgroundColor(badgeColor);
		holder.badge.setBadgePosition(BadgeView.POSITION_CENTER);
		holder.badge.show();
	
		
		return listItem;
	}
}
