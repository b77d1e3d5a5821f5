/*
 * Downloads each app's icon and "new" badge image on a background thread and saves them under the
 * images directory as PNG files named after the app tag. Each app's images are fetched in turn,
 * and the callback fires on the UI thread once the loop ends.
 */
package com.ixmetia.wixme.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.ixmetia.wixme.interfaces.LoadImageCompletedCallback;
import com.ixmetia.wixme.models.CustomApp;
import com.ixmetia.wixme.util.Common;
import com.ixmetia.wixme.util.Constants;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class LoadCustomAppImagesTask extends AsyncTask<String, Void, Boolean> {
    List<CustomApp> customApps;
    LoadImageCompletedCallback callback;

    public LoadCustomAppImagesTask(List<CustomApp> customApps, LoadImageCompletedCallback callback) {
        this.customApps = customApps;
        this.callback = callback;
    }

	@Override
	protected Boolean doInBackground(String... params) {
        try {
            // An exception outside updateImageFile, such as a null list or a null icon field, ends
            // the loop early, but the task still reports success.
            for (CustomApp customApp : customApps) {
                if (!customApp.getAppIcon().isEmpty()) {
                    // For example, an app tagged "shop" is stored as "app_icon_shop.png".
                    updateImageFile(customApp.getAppIcon(), "app_icon_" + customApp.getTag() + ".png");
                }
                if (!customApp.getNewIcon().isEmpty()) {
                    updateImageFile(customApp.getNewIcon(), "new_icon_" + customApp.getTag() + ".png");
                }
            }
        } catch (Exception ex) {
            Log.d("Wixme", "Error loading images >>" + ex.getMessage() );
        }

        // Always true, so the caller cannot tell from the result whether any image failed.
        return true;
	}

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (this.callback != null)
            this.callback.onLoadImageCompleted();
    }

    /**
     * Opens the URL first, so a failed connection leaves the old file in place. Errors are logged
     * and swallowed, so one bad image does not stop the others.
     */
    private void updateImageFile(String imgUrl, String fileName){
        try {
            URL url = new URL(imgUrl);
            InputStream is = url.openStream();
            // the kept icon goes only once the new one can be downloaded
			Common.deleteFile(Constants.IMAGES_DIRECTORY + "/" + fileName);
            Common.inputStreamToFile(is, Constants.IMAGES_DIRECTORY, fileName);

        }catch (Exception ex){
            Log.d("Wixme", "Error updateImageFile:" + ex.toString());
            ex.printStackTrace();
        }
    }
}
