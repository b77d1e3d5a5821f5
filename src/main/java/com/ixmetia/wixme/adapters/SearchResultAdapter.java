/*
 * Renders SearchResultItem entries as rows with a name, a description and an avatar image. Each
 * bind first puts the bundled noimage drawable in the image view, then starts an ImageLoadTask
 * with the item's avatar value and that same view, leaving any further work on the image to that
 * task. Rows reuse inflated views through a ViewHolder kept in the tag.
 */
package com.ixmetia.wixme.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmetia.wixme.R;
import com.ixmetia.wixme.models.SearchResultItem;
import com.ixmetia.wixme.tasks.ImageLoadTask;

import java.util.List;

public class SearchResultAdapter extends ArrayAdapter<SearchResultItem> {
	private LayoutInflater inflater;
	private Context context;

	public SearchResultAdapter(Context context, LayoutInflater inflater,
			List<SearchResultItem> searchResults) {
		super(context, R.layout.v2_facebook_searchresult_item, android.R.id.text1,
				searchResults);
		this.inflater = inflater;
		this.context = context;
	}

	private static class ViewHolder {

		protected final TextView tvName;
		protected final TextView tvDescription;
		protected final ImageView imgIcon;

		public ViewHolder(TextView tvName, TextView tvDescription,ImageView imgIcon) {
			this.tvName = tvName;
			this.tvDescription  =tvDescription;
			this.imgIcon  = imgIcon;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View listItem = convertView;
		final ViewHolder holder;
		if (convertView == null) {
			listItem = inflater.inflate(R.layout.v2_facebook_searchresult_item, parent,
					false);
			final TextView tvName = (TextView) listItem
					.findViewById(R.id.tvSearchResultName);
			final TextView tvDescription = (TextView) listItem
					.findViewById(R.id.tvSearchResultDescription);
			final ImageView imgIcon = (ImageView) listItem
					.findViewById(R.id.imgSearchResultIcon);
			

			holder = new ViewHolder(tvName,tvDescription,imgIcon);
			listItem.setTag(holder);
		} else
			holder = (ViewHolder) listItem.getTag();
		final SearchResultItem item = getItem(position);
		holder.tvName.setText(item.getName());
		holder.tvDescription.setText(item.getDescription());	
		// Set on every bind, before the task starts, so a recycled row shows the placeholder
		// instead of the previous item's picture.
		Bitmap bm = BitmapFactory.decodeResource(context.getResources(),R.drawable.noimage);
		holder.imgIcon.setImageBitmap(bm);
		// A new task is started on each bind, including repeat binds of the same position.
		new ImageLoadTask(item.getAvatar(), holder.imgIcon).execute();

		return listItem;
	}
}
