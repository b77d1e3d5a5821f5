/*
 * Renders the user's CustomApp list in either a normal or an editing mode, chosen by isEditing. In
 * normal mode a row shows the app icon plus a badge counting the notifications that the
 * NotificationManagerImpl built in the constructor returns for the app's tag; in editing mode the
 * icon is hidden and a delete icon appears, whose tap is passed to the caller's
 * OnRemoveAppCallback. Icons are PNG files under Constants.IMAGES_DIRECTORY named after the tag,
 * with the bundled icon drawable as fallback.
 */
package com.ixmetia.wixme.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmetia.wixme.R;
import com.ixmetia.wixme.db.NotificationManager;
import com.ixmetia.wixme.db.NotificationManagerImpl;
import com.ixmetia.wixme.models.CustomApp;
import com.ixmetia.wixme.models.Notification;
import com.ixmetia.wixme.util.BadgeView;
import com.ixmetia.wixme.util.Constants;

import java.io.File;
import java.util.List;

public class CustomAppAdapter extends ArrayAdapter<CustomApp> {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Read by getView on each bind; changing it through setIsEditing does not itself redraw
	 * anything, so rows switch mode only when they are next bound.
	 */
	private boolean isEditing = false;
	OnRemoveAppCallback onRemoveCallback;
	NotificationManager notificationManager;

	public CustomAppAdapter(Context context, LayoutInflater inflater,
			List<CustomApp> customApps,OnRemoveAppCallback onRemoveCallback) {
		super(context, R.layout.customapp_item, android.R.id.text1, customApps);
		this.inflater = inflater;
		this.onRemoveCallback  = onRemoveCallback;
		this.context  =context;
		notificationManager = new NotificationManagerImpl(context);
	}

	private static class ViewHolder {

		protected final TextView name;
		protected final TextView tag;
		protected final ImageView deleteIcon;
		protected final ImageView appIcon;
		protected final ImageView newAppIcon;
		protected final ImageView sampleIcon;
		protected final BadgeView badge;

		public ViewHolder(TextView name, TextView tag,ImageView appIcon,ImageView newAppIcon,
				ImageView deleteIcon,ImageView sampleIcon,BadgeView badge) {
			this.name = name;
			this.deleteIcon = deleteIcon;
			this.tag  =tag;
			this.appIcon  =appIcon;
			this.sampleIcon  =sampleIcon;
			this.newAppIcon  =newAppIcon;
			this.badge = badge;
		}
	}

	public void setIsEditing(boolean isEditing){
		this.isEditing  = isEditing;
	}
	public boolean isEditing(){
		return this.isEditing;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View listItem = convertView;
		final ViewHolder holder;
		if (convertView == null) {
			listItem = inflater.inflate(R.layout.customapp_item, parent,
					false);
			final TextView name = (TextView) listItem
					.findViewById(R.id.txtItemAppName);
			final TextView tag = (TextView) listItem
					.findViewById(R.id.txtItemAppTag);
			final ImageView iconView = (ImageView) listItem.findViewById(R.id.imgAppIcon);
			final ImageView newIconView = (ImageView) listItem.findViewById(R.id.imgNewAppIcon);
			final ImageView deleteIconView = (ImageView) listItem.findViewById(R.id.imgDeleteIcon);
			final ImageView sampleView = (ImageView) listItem.findViewById(R.id.imgSampleIcon);
			final BadgeView badge = new BadgeView(context, iconView);

			holder = new ViewHolder(name, tag,iconView,newIconView,deleteIconView,sampleView,badge);
			listItem.setTag(holder);
		} else
			holder = (ViewHolder) listItem.getTag();
		final CustomApp customApp = getItem(position);
		holder.name.setText(customApp.getName());
		holder.tag.setText(customApp.getTag());
		
		// Hidden first on every bind so a recycled row never keeps the count of the app it showed
		// before; it is shown again only in normal mode with a non-empty list, e.g. three
		// notifications give "3".
		holder.badge.hide();
		
		if(!isEditing()){
			List<Notification> appNotifications = notificationManager.getNotifications(customApp.getTag());
			if(appNotifications.size()>0){
				holder.badge.setText(String.valueOf(appNotifications.size()));
				holder.badge.setTextSize(12);
				holder.badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
				holder.badge.setBadgeMargin(0,0);
				holder.badge.show();
			}
			
		}
		
		holder.sampleIcon.setVisibility(customApp.isTemplate() ? View.VISIBLE : View.GONE);

		// Set on every bind because the listener captures this position's customApp; the adapter
		// only reports the tap and leaves removal to the callback.
		holder.deleteIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onRemoveCallback.onRemoveApp(customApp);
			}
		});

		holder.deleteIcon.setVisibility(isEditing() ? View.VISIBLE : View.GONE);
		// Reset to white before the checks below so a recycled row loses the tint an earlier new
		// app gave it.
		listItem.setBackgroundColor(Color.WHITE);
		// getNewApp is a string matched case-insensitively against "true"; tint and new-app icon
		// appear only when it matches and getNewIcon is non-empty, e.g. tag "abc" reads
		// IMAGES_DIRECTORY + "new_icon_abc.png".
		if(customApp.getNewApp() !=null && customApp.getNewApp().equalsIgnoreCase("true")){
			if(customApp.getNewIcon() !=null && !customApp.getNewIcon().isEmpty()){
				String path = Constants.IMAGES_DIRECTORY+"new_icon_"+customApp.getTag()+".png";
				Bitmap bm = BitmapFactory.decodeFile(path);
				holder.newAppIcon.setImageBitmap(bm);
				holder.newAppIcon.setVisibility(View.VISIBLE);
				listItem.setBackgroundColor(Color.rgb(247, 244, 210));
			}else{
				holder.newAppIcon.setVisibility(View.GONE);
			}
		}else{
			holder.newAppIcon.setVisibility(View.GONE);

		}

		if(isEditing()){
			holder.appIcon.setVisibility(View.GONE);
		}else{
			// Width and height are set from dimension resources on each normal-mode bind, and the
			// previous bitmap is cleared before the new one is loaded.
			holder.appIcon.getLayoutParams().height =  context.getResources().getDimensionPixelSize(R.dimen.appicon_height);
			holder.appIcon.getLayoutParams().width =  context.getResources().getDimensionPixelSize(R.dimen.appicon_width);
			holder.appIcon.setImageBitmap(null);
			// Uses IMAGES_DIRECTORY + "app_icon_" + tag + ".png" only when getAppIcon is non-empty
			// and that file exists; every other case shows the bundled icon drawable.
			if(customApp.getAppIcon() !=null && !customApp.getAppIcon().isEmpty()){
				String path = Constants.IMAGES_DIRECTORY+"app_icon_"+customApp.getTag()+".png";
				File iconFile = new File(path);
				Bitmap bm=null;
				if(iconFile.exists()){
					bm = BitmapFactory.decodeFile(iconFile.getAbsolutePath());
				}else{

				bm	= BitmapFactory.decodeResource(context.getResources(),R.drawable.icon);
				}
				holder.appIcon.setImageBitmap(bm);
				holder.appIcon.setVisibility(View.VISIBLE);
			}else{
				Bitmap bm = BitmapFactory.decodeResource(context.getResources(),R.drawable.icon);

				holder.appIcon.setImageBitmap(bm);
				holder.appIcon.setVisibility(View.VISIBLE);
			}
		}
		return listItem;
	}
	public interface OnRemoveAppCallback{
		public void onRemoveApp(CustomApp customApp);
	}
}
