/*
 * Renders SettingItem entries whose type string decides the control at the right of the row:
 * "switch" shows a Switch, "checkbox" a CheckBox, both set from isChecked, and any other type
 * shows only an arrow image. All three controls are inflated in every row and toggled by
 * visibility, with the child views cached in a ViewHolder stored as the row's tag.
 */
package com.ixmetia.wixme.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.ixmetia.wixme.R;
import com.ixmetia.wixme.models.SettingItem;

import java.util.List;

public class SettingsAdapter extends ArrayAdapter<SettingItem> {

	LayoutInflater inflater;
	List<SettingItem> settingsItems;

	public SettingsAdapter(Context context, LayoutInflater inflater,
			List<SettingItem> settingsItems) {
		super(context, R.layout.settings_item, settingsItems);
		this.inflater = inflater;
		this.settingsItems = settingsItems;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View listItem = convertView;
		ViewHolder holder;
		if (convertView == null) {
			listItem = inflater.inflate(R.layout.settings_item, parent, false);
			TextView settingName = (TextView) listItem
					.findViewById(R.id.txtSettingName);
			Switch swCheckOption = (Switch) listItem
					.findViewById(R.id.swCheckOption);
			CheckBox chkCheckOption = (CheckBox) listItem
					.findViewById(R.id.chkCheckOption);
			ImageView ivSettingArrow = (ImageView) listItem
					.findViewById(R.id.ivSettingArrow);
			holder = new ViewHolder(settingName, swCheckOption, chkCheckOption,
					ivSettingArrow);
			listItem.setTag(holder);
		} else {
			holder = (ViewHolder) listItem.getTag();
		}
		SettingItem sItem = getItem(position);
		holder.itemName.setText(sItem.getName());
		// Every bind first resets to the arrow-only state, so a recycled row that last showed a
		// switch or checkbox cannot keep it.
		holder.swCheckOption.setVisibility(View.GONE);
		holder.chkCheckOption.setVisibility(View.GONE);
		holder.ivSettingArrow.setVisibility(View.VISIBLE);
		// The match ignores case, so "Switch" also selects the switch; getType must be non-null.
		if (sItem.getType().equalsIgnoreCase("switch")) {
			holder.swCheckOption.setVisibility(View.VISIBLE);
			holder.swCheckOption.setChecked(sItem.isChecked());
			holder.ivSettingArrow.setVisibility(View.GONE);
		} else if (sItem.getType().equalsIgnoreCase("checkbox")) {
			holder.chkCheckOption.setVisibility(View.VISIBLE);
			holder.chkCheckOption.setChecked(sItem.isChecked());
			holder.ivSettingArrow.setVisibility(View.GONE);
		}

		return listItem;
	}

	/**
	 * Holds the four child views found once per inflated row so later binds skip findViewById.
	 */
	private class ViewHolder {
		TextView itemName;
		Switch swCheckOption;
		CheckBox chkCheckOption;
		ImageView ivSettingArrow;

		public ViewHolder(TextView itemName, Switch swCheckOption,
				CheckBox chkCheckOption, ImageView ivSettingArrow) {
			this.itemName = itemName;
			this.swCheckOption = swCheckOption;
			this.chkCheckOption = chkCheckOption;
			this.ivSettingArrow = ivSettingArrow;
		}

	}

}
