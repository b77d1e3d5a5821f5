/*
 * Renders stored Notification records as rows with a message, an app icon and a formatted creation
 * time. getView reuses inflated rows through a ViewHolder tag, then picks the text and icon by the
 * notification's tag: the tag "general" gets the bare message and the bundled icon, while any
 * other tag is treated as an app whose name and tag prefix the message and whose icon is read from
 * a PNG named after the tag.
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
import com.ixmetia.wixme.models.Notification;
import com.ixmetia.wixme.util.Constants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

public class NotificationAdapter extends ArrayAdapter<Notification> {
	private LayoutInflater inflater;
	private Context context;

	public NotificationAdapter(Context context, LayoutInflater inflater,
			List<Notification> notifications) {
		super(context, R.layout.notification_item, android.R.id.text1, notifications);
		this.inflater = inflater;
		this.context = context;
	}

	private static class ViewHolder {

		protected final TextView message;
		protected final TextView notificationDate;
		protected final ImageView notificationIcon;

		public ViewHolder(TextView message, TextView notificationDate,ImageView notificationIcon) {
			this.message = message;
			this.notificationDate  =notificationDate;
			this.notificationIcon  =notificationIcon;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View listItem = convertView;
		final ViewHolder holder;
		if (convertView == null) {
			listItem = inflater.inflate(R.layout.notification_item, parent,
					false);
			final TextView message = (TextView) listItem
					.findViewById(R.id.txtNotificationMessage);
			final TextView notificationDate = (TextView) listItem
					.findViewById(R.id.txtNotificationDate);
			final ImageView notificationIcon = (ImageView) listItem
					.findViewById(R.id.imgNotifAppIcon);

			holder = new ViewHolder(message,notificationDate,notificationIcon);
			listItem.setTag(holder);
		} else
			holder = (ViewHolder) listItem.getTag();
		final Notification notification = getItem(position);
		
		
		// getTag must be non-null here, since equalsIgnoreCase is called on it. For an app named
		// "Mail" with tag "m1" and message "Hi", the text becomes "Mail(m1):Hi".
		if(!notification.getTag().equalsIgnoreCase("general")){
			holder.message.setText(notification.getAppName()+"("+notification.getTag()+"):"+notification.getMessage());
			Bitmap bm=null;
			String  iconPath =Constants.IMAGES_DIRECTORY+"app_icon_"+notification.getTag()+".png";
			File iconFile = new File(iconPath);
			
			// Falls back to the bundled icon drawable when no app_icon_<tag>.png exists under
			// IMAGES_DIRECTORY.
			if(iconFile.exists()){
				bm = BitmapFactory.decodeFile(iconPath);
			}else{

			bm	= BitmapFactory.decodeResource(context.getResources(),R.drawable.icon);
			}
			holder.notificationIcon.setImageBitmap(bm);
			holder.notificationIcon.setVisibility(View.VISIBLE);
		}else{
			holder.message.setText(notification.getMessage());
			Bitmap bm = BitmapFactory.decodeResource(context.getResources(),R.drawable.icon);
			holder.notificationIcon.setImageBitmap(bm);
			holder.notificationIcon.setVisibility(View.VISIBLE);
			
		}
		
		// The pattern gives a two-digit month and day, a four-digit year and a 12-hour clock with
		// an AM/PM marker, in the device's default locale.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
		String notifDate =  sdf.format(notification.getDateCreated());
		holder.notificationDate.setText(notifDate);
		return listItem;
	}
}
