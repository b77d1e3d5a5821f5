/*
 * Lets the user enter the address of a published site for one site-builder type, checks it on the
 * server, and creates an app from it, sending the user to log in first when nobody is signed in.
 * The type code arrives as the "appType" intent extra and drives the label text, the validation
 * call, the creation request and which sample apps are offered. A generate click runs a network
 * check, background validation, then checkValidationResult, which starts CreateAppTask and
 * receives the outcome in onAppCreated. Sample apps are fetched, or read from stored templates, at
 * start, saved locally by loadSampleApps, and shown in CustomAppListActivity once their images
 * load.
 */
package com.ixmetia.wixme;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.ixmetia.wixme.interfaces.CreateAppCallback;
import com.ixmetia.wixme.interfaces.LoadImageCompletedCallback;
import com.ixmetia.wixme.models.AppType;
import com.ixmetia.wixme.models.CreateAppInfo;
import com.ixmetia.wixme.models.CreateAppResult;
import com.ixmetia.wixme.models.CustomApp;
import com.ixmetia.wixme.models.SampleAppResult;
import com.ixmetia.wixme.models.UserInfo;
import com.ixmetia.wixme.tasks.CreateAppTask;
import com.ixmetia.wixme.tasks.LoadCustomAppImagesTask;
import com.ixmetia.wixme.util.Common;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the callback for both CreateAppTask (onAppCreated) and LoadCustomAppImagesTask
 * (onLoadImageCompleted); each one dismisses the shared progress dialog that the click handlers
 * show.
 */
public class V2CreateFromWebpageActivity extends SherlockFragmentActivity implements CreateAppCallback, LoadImageCompletedCallback {
    TransparentProgressDialog progressDialog;
    Button btnWebpageSampleApps;
    TextView tvUrlLabel;
    /**
     * Filled in checkSampleApps only when the server is asked; when template apps are already
     * stored it stays empty, so the sample button passes an empty list and loadSampleApps goes
     * straight to opening the list.
     */
    List<CustomApp> sampleApps = new ArrayList<CustomApp>();
    TextView tvWebpageBack;
    Button btnGenerateWebpageApp;
    EditText txtWebpageUrl;
    /**
     * Request code that onActivityResult uses to recognise the login result.
     */
    static final int LOGIN_CODE = 1;
    private H5Application app;
    /**
     * Site-builder type code from the launching intent; it falls back to the WIX code when the
     * extra is absent.
     */
    int appType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_create_webpage);
        app = (H5Application) getApplication();
        appType = getIntent().getIntExtra("appType", AppType.WIX.getAppTypeCode());

        progressDialog = new TransparentProgressDialog(this, R.drawable.spinner9);
        tvUrlLabel = (TextView) findViewById(R.id.tvUrlLabel);
        // %s is filled with the builder's name; a code that matches none of the branches leaves
        // the layout's default label text.
        String label = "Enter your published %s site page address";

        if (appType == AppType.WIX.getAppTypeCode()) {
            tvUrlLabel.setText(String.format(label, "Wix.com"));
        } else if (appType == AppType.WEBCOM.getAppTypeCode()) {
            tvUrlLabel.setText(String.format(label, "Web.com"));
        } else if (appType == AppType.WEEBLY.getAppTypeCode()) {
            tvUrlLabel.setText(String.format(label, "Weebly.com"));
        } else if (appType == AppType.GODADDY.getAppTypeCode()) {
            tvUrlLabel.setText(String.format(label, "GoDaddy.com"));
        } else if (appType == AppType.SQUARESPACE.getAppTypeCode()) {
            tvUrlLabel.setText(String.format(label, "SquareSpace.com"));
        } else if (appType == AppType.BRANDEDME.getAppTypeCode()) {
            tvUrlLabel.setText(String.format(label, "Branded.me"));
        } else if (appType == AppType.JIMDO.getAppTypeCode()) {
            tvUrlLabel.setText(String.format(label, "Jimdo.com"));
        }


        btnGenerateWebpageApp = (Button) findViewById(R.id.btnGenerateWebpageApp);
        btnGenerateWebpageApp.setTypeface(Common.getFontAwesomeFont(getAssets()));
        txtWebpageUrl = (EditText) findViewById(R.id.txtWebpageUrl);

        btnWebpageSampleApps = (Button) findViewById(R.id.btnWebpageSampleApps);
        btnWebpageSampleApps.setTypeface(Common.getFontAwesomeFont(getAssets()));
        btnWebpageSampleApps.setText(Html.fromHtml("<b>&#xf00a;&nbsp;&nbsp;&nbsp;Sample apps</b>"));
        // Stays hidden until checkSampleApps finds at least one stored template or fetched sample
        // for this type.
        btnWebpageSampleApps.setVisibility(View.GONE);

        btnWebpageSampleApps.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog stays up through loadSampleApps and is dismissed in
                // onLoadImageCompleted or in onPause.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }

                loadSampleApps(sampleApps);
            }


        });

        btnGenerateWebpageApp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checked before any work, so no task starts and no dialog shows while offline.
                if (!Common.isNetworkAvailable(getApplicationContext())) {
                    showAlertDialog("Error", "No network connection!");
                    return;
                }
                // Read once on the UI thread; the background task uses this captured value and
                // never touches the EditText.
                final String newWebpageUrl = getWebpageURL();
                AsyncTask<String, Integer, String> task = new AsyncTask<String,
                        Integer, String>() {

                    @Override
                    protected String doInBackground(String... params) {
                        // An empty string means the address passed; any other text is later shown
                        // to the user as the error message.
                        return ServiceInvoker.validateWebpageUrl(newWebpageUrl, appType);
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Runs on the UI thread, so it may start activities, dialogs and the
                        // create task.
                        checkValidationResult(newWebpageUrl, result);
                    }
                };
                task.execute();
            }
        });
        tvWebpageBack = (TextView) findViewById(R.id.tvWebpageBack);
        tvWebpageBack.setTypeface(Common.getFontAwesomeFont(getAssets()));
        tvWebpageBack.setText(Html.fromHtml("<strong>" + getString(R.string.back_create) + "</strong>"));
        tvWebpageBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        checkSampleApps();
        txtWebpageUrl.requestFocus();
        txtWebpageUrl.postDelayed(new Runnable() {
            @Override
            public void run() {
                showOrHideSoftKeyboard(true);

            }
        }, 200);

    }

    void showOrHideSoftKeyboard(boolean show) {
        InputMethodManager imm = (InputMethodManager) txtWebpageUrl.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            imm.showSoftInput(txtWebpageUrl, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(txtWebpageUrl.getWindowToken(), 0);
        }
    }

    String getWebpageURL() {
        String url = txtWebpageUrl.getText().toString();
        boolean hasProtocol = false;
        if (url.toLowerCase().startsWith("https://")) {
            hasProtocol = true;
        }
        if (url.toLowerCase().startsWith("http://")) {
            hasProtocol = true;
        }
        if (!hasProtocol) {
            url = "http://" + url;
        }
        return url;
    }

    /**
     * With no signed-in user the login screen opens, and after a successful login onActivityResult
     * repeats the whole generate click, so the URL is read and validated again.
     */
    void checkValidationResult(String webpageUrl, String result) {
        if (result.isEmpty()) {
            UserInfo currentUser = app.getUserInfoManager().getCurrentUser();

            if (currentUser == null) {
                Intent i = new Intent(getApplicationContext(), V2LoginActivity.class);
                startActivityForResult(i, LOGIN_CODE);
            } else {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
                Log.d("Wixme", "Current User is not null?:" + (currentUser != null));
                // The request carries the normalized URL, the device type, the user's ID and this
                // screen's type code; the result arrives in onAppCreated.
                CreateAppInfo appInfo = new CreateAppInfo(webpageUrl, Common.getDeviceType(getApplicationContext()), currentUser.getUserID(), appType);
                new CreateAppTask(this, appInfo).execute();
            }

        } else {
            showAlertDialog("Error", result);
        }
    }

    void checkSampleApps() {
        // When template apps of this type are already stored, the button appears at once and no
        // network call is made.
        int templateAppSize = app.getCustomAppManager().getTemplateApps(String.valueOf(appType)).size();
        if (templateAppSize > 0) {
            btnWebpageSampleApps.setVisibility(View.VISIBLE);
        } else {
            AsyncTask<String, Integer, List<CustomApp>> task = new AsyncTask<String,
                    Integer, List<CustomApp>>() {
                @Override
                protected List<CustomApp> doInBackground(String... params) {
                    SampleAppResult sResult = ServiceInvoker.getSampleApps();
                    List<CustomApp> customApps = new ArrayList<CustomApp>();
                    if (sResult.getSampleApps() != null) {
                        for (CustomApp c : sResult.getSampleApps()) {
                            // Keeps only samples whose type string matches this screen's code,
                            // ignoring case.
                            if (c.getAppType().equalsIgnoreCase(String.valueOf(appType))) {
                                customApps.add(c);
                            }

                        }
                        return customApps;
                    } else {
                        return customApps;
                    }
                }

                @Override
                protected void onPostExecute(List<CustomApp> result) {
                    super.onPostExecute(result);
                    // With no matching samples the button stays hidden.
                    if (result != null && result.size() > 0) {
                        sampleApps = result;
                        btnWebpageSampleApps.setVisibility(View.VISIBLE);
                    }
                }
            };
            task.execute();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed login does nothing and leaves the user on this screen.
        if (requestCode == LOGIN_CODE && resultCode == RESULT_OK) {
            btnGenerateWebpageApp.performClick();
        }
    }

    @Override
    protected void onPause() {
        // Keeps the dialog from being left on screen when the activity leaves the foreground.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onAppCreated(CreateAppResult result) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // A null result counts as failure and shows an error. On success the app is stored locally
        // with origin account, then AppBuilder opens and this screen finishes.
        if (result != null) {

            CustomApp customApp = new CustomApp();
            customApp.setTag(result.getAppTag());
            customApp.setName(result.getAppName());
            customApp.setAppOrigin("account");
            app.getCustomAppManager().saveCustomApp(customApp);

            Intent i = new Intent(getApplicationContext(), AppBuilder.class);
            i.putExtra("appTag", result.getAppTag());
            i.putExtra("appTagName", result.getAppName());
            startActivity(i);
            finish();
        } else {
            showAlertDialog("Error", "Oops! Cannot create app, please try again later");
        }
    }

    /**
     * Saves each sample that is not in the deleted list as a local template with origin device, or
     * only renames an already stored app with the same tag. New apps with an app icon or a new
     * icon are queued for image loading. contains relies on CustomApp.equals, so that method
     * decides what counts as deleted.
     */
    private void loadSampleApps(List<CustomApp> result) {

        List<CustomApp> customAppsWithImages = new ArrayList<CustomApp>();
        List<CustomApp> deletedApps = app.getCustomAppManager().getDeletedApps();

        for (CustomApp customApp : result) {
            if (!deletedApps.contains(customApp)) {
                CustomApp foundApp = app.getCustomAppManager().findCustomAppByTag(customApp.getTag());

                if (foundApp != null) {
                    foundApp.setName(customApp.getName());
                    app.getCustomAppManager().updateCustomApp(foundApp);
                } else {
                    // added keeps an app that has both an app icon and a new icon from being
                    // queued twice.
                    boolean added = false;
                    if (customApp.getNewApp() == null) {
                        // Missing fields get defaults before saving: false for the new-app flag
                        // and empty strings for the icons.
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
                    customApp.setAppOrigin("device");
                    customApp.setTemplate(true);
                    app.getCustomAppManager().saveCustomApp(customApp);
                }
            }
        }

        // Both paths end in onLoadImageCompleted, which dismisses the dialog and opens the list;
        // with nothing to load it is called directly.
        if (customAppsWithImages.size() > 0) {
            new LoadCustomAppImagesTask(customAppsWithImages, this).execute("");
        } else {
            onLoadImageCompleted();
        }
    }

    @Override
    public void onLoadImageCompleted() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Opens the list with template apps only and passes this screen's type code along.
        Intent i = new Intent(getApplicationContext(), CustomAppListActivity.class);
        i.putExtra("isShowActiveApps", false);
        i.putExtra("isShowTemplateApps", true);
        i.putExtra("appType", appType);
        startActivity(i);
    }

    /**
     * The Ok button only cancels the dialog, so the screen stays as it was.
     */
    void showAlertDialog(String title, String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,
                AlertDialog.THEME_HOLO_LIGHT);
        alertDialogBuilder
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
