/*
 * Presents the ways to build an app: each site-builder button opens V2CreateFromWebpageActivity
 * with its own type code, one opens V2CreateFromFacebookActivity, and a sample button opens the
 * template list. On creation it fetches every sample app in the background under the progress
 * dialog, stores them locally through loadSampleApps, and reveals the sample button when any come
 * back. The dialog is shown in onPreExecute and dismissed when no samples arrive, when image
 * loading completes, or on pause.
 */
package com.ixmetia.wixme;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.ixmetia.wixme.interfaces.LoadImageCompletedCallback;
import com.ixmetia.wixme.models.AppType;
import com.ixmetia.wixme.models.CustomApp;
import com.ixmetia.wixme.models.SampleAppResult;
import com.ixmetia.wixme.models.UserInfo;
import com.ixmetia.wixme.tasks.LoadCustomAppImagesTask;
import com.ixmetia.wixme.util.Common;
import com.ixmetia.wixme.util.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Receives onLoadImageCompleted from the LoadCustomAppImagesTask started in loadSampleApps.
 */
public class V2CreateOptionsActivity extends SherlockFragmentActivity implements LoadImageCompletedCallback {
    LinearLayout btnBuildWixApp;
    LinearLayout btnBuildWixFB;
    LinearLayout btnBuildWebcom;
    LinearLayout btnBuildWeebly;
    Button btnSampleApps;
    TransparentProgressDialog progressDialog;
    UserInfo currentUser;
    /**
     * Holds the last non-empty sample list from the server, covering every type.
     */
    List<CustomApp> sampleApps = new ArrayList<CustomApp>();
    H5Application app;
    TextView txtCreateAppNow;
    TextView tvBuildOptionBack;

    LinearLayout btnBuildGoDaddy;
    LinearLayout btnBuildSquareSpace;
    LinearLayout btnBuildBrandedMe;
    LinearLayout btnBuildJimdo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_create_option);
        app = (H5Application) getApplication();
        progressDialog = new TransparentProgressDialog(this, R.drawable.spinner9);
        txtCreateAppNow = (TextView) findViewById(R.id.txtCreateAppNow);

        btnSampleApps = (Button) findViewById(R.id.btnSampleApps);
        btnSampleApps.setTypeface(Common.getFontAwesomeFont(getAssets()));
        btnSampleApps.setText(Html.fromHtml("&#xf00a;&nbsp;&nbsp;&nbsp;Sample apps"));
        btnSampleApps.setVisibility(View.GONE);

        //Open custom app list page
        btnSampleApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No appType extra is passed here, so the list opens with template apps only and
                // no type code.
                Intent i = new Intent(getApplicationContext(), CustomAppListActivity.class);
                i.putExtra("isShowActiveApps", false);
                i.putExtra("isShowTemplateApps", true);
                startActivity(i);
            }
        });

        btnBuildWixApp = (LinearLayout) findViewById(R.id.btnBuildWix);
        btnBuildWixApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), V2CreateFromWebpageActivity.class);
                // The builder buttons differ only in the type code put in the appType extra. That
                // code sets the label, validation and creation type on the next screen.
                i.putExtra("appType", AppType.WIX.getAppTypeCode());
                startActivity(i);
            }
        });

        btnBuildWixFB = (LinearLayout) findViewById(R.id.btnBuildWixFB);
        btnBuildWixFB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), V2CreateFromFacebookActivity.class));
            }
        });

        btnBuildWebcom = (LinearLayout) findViewById(R.id.btnBuildWebcom);
        btnBuildWebcom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), V2CreateFromWebpageActivity.class);
                i.putExtra("appType", AppType.WEBCOM.getAppTypeCode());
                startActivity(i);
            }
        });

        btnBuildWeebly = (LinearLayout) findViewById(R.id.btnBuildWeebly);
        btnBuildWeebly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), V2CreateFromWebpageActivity.class);
                i.putExtra("appType", AppType.WEEBLY.getAppTypeCode());
                startActivity(i);
            }
        });

        btnBuildGoDaddy = (LinearLayout) findViewById(R.id.btnBuildGoDaddy);
        btnBuildGoDaddy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), V2CreateFromWebpageActivity.class);
                i.putExtra("appType", AppType.GODADDY.getAppTypeCode());
                startActivity(i);
            }
        });

        btnBuildSquareSpace = (LinearLayout) findViewById(R.id.btnBuildSquareSpace);
        btnBuildSquareSpace.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), V2CreateFromWebpageActivity.class);
                i.putExtra("appType", AppType.SQUARESPACE.getAppTypeCode());
                startActivity(i);
            }
        });

        btnBuildBrandedMe = (LinearLayout) findViewById(R.id.btnBuildBrandedMe);
        btnBuildBrandedMe.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), V2CreateFromWebpageActivity.class);
                i.putExtra("appType", AppType.BRANDEDME.getAppTypeCode());
                startActivity(i);
            }
        });

        btnBuildJimdo = (LinearLayout) findViewById(R.id.btnBuildJimdo);
        btnBuildJimdo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), V2CreateFromWebpageActivity.class);
                i.putExtra("appType", AppType.JIMDO.getAppTypeCode());
                startActivity(i);
            }
        });

        tvBuildOptionBack = (TextView) findViewById(R.id.tvBuildOptionBack);
        tvBuildOptionBack.setTypeface(Common.getFontAwesomeFont(getAssets()));
        tvBuildOptionBack.setText(Html.fromHtml("<strong>" + getString(R.string.back_home) + "</strong>"));
        tvBuildOptionBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Hides the Facebook option when Settings.isShowFacebook returns false for this
        // application.
        if (!Settings.isShowFacebook(app)) {
            btnBuildWixFB.setVisibility(View.GONE);
        }


        // Starts fetching right away, so the progress dialog covers the screen on every launch.
        checkSampleApps();

    }

    void checkSampleApps() {

        AsyncTask<String, Integer, List<CustomApp>> task = new AsyncTask<String,
                Integer, List<CustomApp>>() {
            @Override
            protected List<CustomApp> doInBackground(String... params) {
                List<CustomApp> sampleApps;
                try {
                    // Samples of all types are kept; nothing here filters by type.
                    SampleAppResult sResult = ServiceInvoker.getSampleApps();
                    sampleApps = sResult.getSampleApps();
                } catch (Exception e) {
                    // Any exception becomes an empty list, so onPostExecute just dismisses the
                    // dialog.
                    sampleApps = Collections.emptyList();
                }
                return sampleApps;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }

            @Override
            protected void onPostExecute(List<CustomApp> result) {
                super.onPostExecute(result);
                // A null or empty result leaves the button hidden and closes the dialog here.
                // Otherwise the dialog stays up until loadSampleApps ends in onLoadImageCompleted.
                if (result != null && result.size() > 0) {
                    sampleApps = result;
                    loadSampleApps(sampleApps);
                    btnSampleApps.setVisibility(View.VISIBLE);
                } else if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        };
        task.execute();
    }

    @Override
    public void onPause() {
        // super.onPause runs first, then the dialog is dismissed so it is not left showing while
        // the screen is away.
        super.onPause();
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Stores samples much as V2CreateFromWebpageActivity does, except that an already stored app
     * with the same tag is renamed and also has its origin set back to device. Apps in the deleted
     * list, as judged by CustomApp.equals, are skipped entirely.
     */
    private void loadSampleApps(List<CustomApp> result) {
        List<CustomApp> customAppsWithImages = new ArrayList<CustomApp>();
        List<CustomApp> deletedApps = app.getCustomAppManager().getDeletedApps();
        for (CustomApp customApp : result) {
            Log.d("Wixme", "sample app name:" + customApp.getName());
            if (!deletedApps.contains(customApp)) {
                CustomApp foundApp = app.getCustomAppManager().findCustomAppByTag(customApp.getTag());

                if (foundApp != null) {
                    foundApp.setName(customApp.getName());
                    foundApp.setAppOrigin("device");
                    app.getCustomAppManager().updateCustomApp(foundApp);
                } else {
                    // added stops an app from being queued twice. For example, with both appIcon
                    // and newIcon set it is queued once, and with both null it is not queued at
                    // all.
                    boolean added = false;
                    if (customApp.getNewApp() == null) {
                        customApp.setNewApp("false");
                    }
                    if (customApp.getAppIcon() == null) {
                        customApp.setAppIcon("");
                    } else {
                        customAppsWithImages.add(customApp);
                        added = true;
                    }

                    if (customApp.getNewIcon() == null) {
                        customApp.setNewIcon("");
                    } else {
                        if (!added) {
                            customAppsWithImages.add(customApp);
                        }
                    }
                    // New samples are saved as templates with origin device after their null
                    // fields get defaults.
                    customApp.setAppOrigin("device");
                    customApp.setTemplate(true);
                    app.getCustomAppManager().saveCustomApp(customApp);
                }
            }
        }

        // With no images to load the completion callback is called directly, so the dialog still
        // closes.
        if (customAppsWithImages.size() > 0) {
            new LoadCustomAppImagesTask(customAppsWithImages, this).execute("");
        } else {
            onLoadImageCompleted();
        }
    }

    @Override
    public void onLoadImageCompleted() {
        // Only closes the dialog; nothing else is opened after loading here.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
