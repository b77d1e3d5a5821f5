/*
 * Hosts a Cordova web view that runs one tagged app, chosen by the appTag intent extra, and adds
 * native controls over it: a back button, a side menu that a swipe can close, and a drawer that
 * shows cache download progress. onCreate reads the intent, picks a resource client from the app's
 * stored type, builds the menus, starts two five-second polling loops and loads the launch page
 * with JavaScript globals that describe the app. The page calls back through the interface methods
 * to register input boxes, start or stop a load watchdog, show the back button and open a QR
 * scanner. Two background tasks move the per-app file cache: one zips the local cache files with
 * an XML manifest and uploads them, and the other downloads server files missing locally and then
 * restarts the activity. A restart or update always finishes this instance and launches a fresh
 * one with the same tag and an action extra.
 */
package com.ixmetia.wixme;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmetia.wixme.adapters.MenuListAdapter;
import com.ixmetia.wixme.db.NotificationManager;
import com.ixmetia.wixme.db.NotificationManagerImpl;
import com.ixmetia.wixme.interfaces.H5AppBuilderInterface;
import com.ixmetia.wixme.models.AppCache;
import com.ixmetia.wixme.models.AppSetting;
import com.ixmetia.wixme.models.CacheUrl;
import com.ixmetia.wixme.models.CustomApp;
import com.ixmetia.wixme.models.Notification;
import com.ixmetia.wixme.util.Common;
import com.ixmetia.wixme.util.H5CacheHelper;
import com.ixmetia.wixme.util.ImageUtils;
import com.ixmetia.wixme.util.Settings;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.cordova.CordovaActivity;

/**
 * The activity is also the H5AppBuilderInterface target for the page, and its per-app state sits
 * in instance fields that the menu handlers, polling runnables and background tasks read and
 * write.
 */
@SuppressLint("SetJavaScriptEnabled")
public class AppBuilder extends CordovaActivity implements H5AppBuilderInterface {

    /**
     * Request code passed to startActivityForResult by launchQRScanner and matched again in
     * onActivityResult.
     */
    private static final int SCAN_QR_CODE = 0;
    /**
     * Intent extras and settings are captured in initializeComponents; textBoxId and
     * pushMessageInputId stay null until the page registers them through launchQRScanner and
     * initializePushMessage.
     */
    private String appTag, appTagName, appToDoAction, deviceType, developerMode, sendUsageData, textBoxId,
            pushMessageInputId;
    private ImageView btnBackButton;
    private CustomApp customApp;
    private H5Application app;
    private ProgressDialog progressDialog;
    private ResourceClientBase resourceClient;
    /**
     * 120000 ms, or two minutes, used both as Cordova's URL load timeout and as the delay before
     * the startMonitorTagPagesLoad watchdog forces an update reload.
     */
    private final int TAG_PAGES_LOAD_TIMEOUT_MS = 120000;
    /**
     * backButtonRedirectUrl holds the page URL captured when the back button was shown, and while
     * it is empty goBackToPreviousUrl does nothing. A non-empty currentWixUrl keeps the back
     * button hidden.
     */
    private String backButtonRedirectUrl = "", currentWixUrl = "";

    // variables for images and caches
    private boolean isUpdatingCache = false;
    /**
     * Set by onResume and cleared by onPause, so the notification loop refreshes the menu only
     * while the activity is visible.
     */
    private boolean isActivityForeground = false;
    /**
     * Cache drawer widgets are bound in initializeComponents and later changed only through
     * runnables posted to progressHandler.
     */
    private Button btnSliderToggle;
    private ProgressBar prSliderProgress;
    private TextView tvSliderProgress;
    private SlidingDrawer sdCacheSlider;
    /**
     * Right-hand compound drawable of the drawer toggle; it animates while a download runs and
     * stops when the progress reaches its maximum.
     */
    private AnimationDrawable frameAnimation;

    // private handlers
    private Handler pushHandler = new Handler();
    /**
     * The activity is constructed on the main thread, so these handlers bind there and their
     * runnables run there; progressHandler is how the background tasks reach the views.
     * startMonitorTagPagesLoad replaces tagPagesHandler and stopMonitorTagPagesLoad sets it to
     * null, hence the null check in onDestroy.
     */
    private Handler tagPagesHandler = new Handler();
    private Handler notificationHandler = new Handler();
    private Handler progressHandler = new Handler();

    // touch positions for the side menu swipe
    private float startLeftX = 0.0F;
    /**
     * X positions of the last touch down and touch up on the menu list, compared to detect a
     * right-to-left swipe.
     */
    private float endLeftX = 0.0F;

    /**
     * The order matters: initializeComponents sets app, appTag and the resource client that later
     * steps use, and initSideMenus creates menuListAdapter before initNotificationHandler
     * schedules a runnable that refreshes it. Both polling loops first fire five seconds after
     * scheduling.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init();

        initializeComponents();
        initSideMenus();

        initPushMessageHandler();
        initNotificationHandler();
        loadCustomApp();

        // The instructions overlay is skipped entirely when Settings.isH5B is set.
        if (!Settings.isH5B)
            showOverlayMessage();

        // log the locally cached files
        List<AppCache> localCacheList = app.getAppCacheManager().getAll(appTag);
        for (AppCache cache : localCacheList) {
            Log.d("Wixme", "cache file:" + cache.getNewUrl());
        }
    }

    /**
     * Shows the instructions overlay for any UI version other than V3. The isShowInsOverlay
     * setting is stored with value 1 on first use, so the overlay opens on every launch until that
     * setting holds something other than 1.
     */
    void showOverlayMessage() {
        if (!Settings.getUIVersion(this.app).equalsIgnoreCase("V3")) {
            AppSetting oSetting = app.getAppSettingsManager().getAppSetting("isShowInsOverlay");

            // A missing setting is saved, not just defaulted in memory, so later reads find a
            // stored value.
            if (oSetting == null) {
                oSetting = new AppSetting("isShowInsOverlay", "1");
                app.getAppSettingsManager().saveAppSetting(oSetting);

            }
            if (oSetting.getValue().equalsIgnoreCase("1")) {
                // Started from the application context, which Android only allows with
                // FLAG_ACTIVITY_NEW_TASK; MULTIPLE_TASK together with it opens the overlay in its
                // own task.
                Intent notificationIntent = new Intent(getApplicationContext(), V2OverlayActivity.class);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(notificationIntent);
            }
        }
    }

    @Override
    public String getAppTag() {
        return appTag;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityForeground = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityForeground = true;
    }

    /**
     * Removes every pending callback from the push, notification and watchdog handlers; the
     * watchdog handler can already be null after stopMonitorTagPagesLoad.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        pushHandler.removeCallbacksAndMessages(null);
        notificationHandler.removeCallbacksAndMessages(null);
        if (tagPagesHandler != null)
            tagPagesHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Maps a menu position to an action using the non-H5B order built by getMenuItems: 0 restart,
     * 1 update, 2 notifications, 3 settings, 4 home. Changing that order means changing this
     * switch too.
     */
    private void handlePopupItemClick(int position) {
        switch (position) {
            case 0:
                reloadApp("restart");
                break;
            case 1:
                // An update needs the network; without it only a dialog is shown and the activity
                // keeps running as it is.
                if (!Common.isNetworkAvailable(this)) {
                    Common.showOkDialog(this, getResources().getString(R.string.app_name), "No network connection");
                } else
                    reloadApp("update");
                break;
            case 2:
                Intent notificationListIntent = new Intent(this, NotificationListActivity.class);
                notificationListIntent.putExtra("appTag", appTag);
                startActivity(notificationListIntent);
                break;
            case 3:
                startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
                break;
            case 4:
                // For UI version V3, home is the app list filtered to active, non-template apps;
                // otherwise it is the V2 home screen. CLEAR_TOP plus finish remove this activity
                // from the back stack.
                Intent i;
                if (Settings.getUIVersion(this.app).equalsIgnoreCase("V3")) {
                    i = new Intent(getApplicationContext(), CustomAppListActivity.class);
                    i.putExtra("isShowActiveApps", true);
                    i.putExtra("isShowTemplateApps", false);
                } else {
                    i = new Intent(getApplicationContext(), V2HomeActivity.class);
                }
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
                break;
        }
    }

    /**
     * Same actions as handlePopupItemClick shifted by two, because getMenuItems puts the
     * save-cache and load-cache entries first when Settings.isH5B is set: position 2 here is
     * position 0 there.
     */
    private void handlePopupItemClickH5B(int position) {
        switch (position) {
            case 0:
                saveCache();
                break;
            case 1:
                loadCache();
                break;
            case 2:
                reloadApp("restart");
                break;
            case 3:
                if (!Common.isNetworkAvailable(this)) {
                    Common.showOkDialog(this, getResources().getString(R.string.app_name), "No network connection");
                } else
                    reloadApp("update");
                break;
            case 4:
                Intent notificationListIntent = new Intent(this, NotificationListActivity.class);
                notificationListIntent.putExtra("appTag", appTag);
                startActivity(notificationListIntent);
                break;
            case 5:
                startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
                break;
            case 6:
                Intent i;
                if (Settings.getUIVersion(this.app).equalsIgnoreCase("V3")) {
                    i = new Intent(getApplicationContext(), CustomAppListActivity.class);
                    i.putExtra("isShowActiveApps", true);
                    i.putExtra("isShowTemplateApps", false);
                } else {
                    i = new Intent(getApplicationContext(), V2HomeActivity.class);
                }
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
                break;
        }
    }

    /**
     * Runs the zip-and-upload work off the main thread; the user sees it only as the progress
     * dialog that the task shows and dismisses.
     */
    private void saveCache() {

        new UploadAppCacheTask().execute();
    }

    /**
     * Drops cache records whose file no longer exists in <cache dir>/<appTag>. Then, if the
     * network is up, it starts the remote loader, which downloads every server-listed file missing
     * from that directory. Without a network only the stale records are removed.
     */
    private void loadCache() {
        List<AppCache> localCacheList = app.getAppCacheManager().getAll(appTag);
        for (AppCache cache : localCacheList) {
            // Same path that getAppCacheDirPath builds, but without creating the directory; if the
            // directory is absent every record counts as missing.
            String cacheDir = getApplicationContext().getCacheDir().getAbsolutePath();
            cacheDir = cacheDir + File.separator + appTag;
            File fi = new File(cacheDir, cache.getFileName());
            if (!fi.exists()) {
                Log.d("Wixme", "File is missing, deleting:" + cache.getNewUrl());
                app.getAppCacheManager().deleteAppCache(cache);
            }
        }

        // download missing cache files from the server
        if (Common.isNetworkAvailable(this)) {
            Toast.makeText(this, "start loading...", Toast.LENGTH_SHORT).show();
            new RemoteCacheLoaderTask(localCacheList).execute();
        }

    }

    /**
     * Reads the launch intent, adds the back button and cache drawer over the Cordova content
     * view, marks the app record as loaded and attaches the resource client that matches the app
     * type.
     */
    private void initializeComponents() {

        super.init();

        app = (H5Application) getApplication();
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        appTag = getIntent().getStringExtra("appTag");
        appTagName = getIntent().getStringExtra("appTagName");
        appToDoAction = getIntent().getStringExtra("appTagToDoAction");
        developerMode = String.valueOf(Settings.isDeveloperMode(this));
        sendUsageData = String.valueOf(Settings.isSendUsageData(this));
        deviceType = Common.getDeviceType(this);

        // The overlays are added to the window's content frame after the web view, so they draw
        // above the page rather than inside its layout.
        ViewGroup linearLayout = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.backbutton, null);
        linearLayout.addView(view);

        // init slider view for caching
        View sliderView = inflater.inflate(R.layout.cache_progress_slider, null);
        linearLayout.addView(sliderView);
        btnSliderToggle = (Button) sliderView.findViewById(R.id.btnSliderToggle);
        btnSliderToggle.setTypeface(Common.getFontAwesomeFont(getAssets()));
        // The loader animation goes in the right-hand slot, which is why index 2 of
        // getCompoundDrawables (left, top, right, bottom) is cast to AnimationDrawable below.
        btnSliderToggle.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(R.drawable.icon_loader_animation), null);

        btnSliderToggle.setText(getResources().getString(R.string.slide_down));
        frameAnimation = (AnimationDrawable) btnSliderToggle.getCompoundDrawables()[2];
        // The drawer stays hidden until openDownloadSlider shows it, and updateDownloadProgress
        // hides it again once done equals max.
        sdCacheSlider = (SlidingDrawer) sliderView.findViewById(R.id.sdCacheSlider);
        sdCacheSlider.setVisibility(View.GONE);
        // The toggle label follows the drawer state: slide_up when closed and slide_down when
        // open, matching the initial slide_down text set above.
        sdCacheSlider.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

            @Override
            public void onDrawerClosed() {
                btnSliderToggle.setText(getResources().getString(R.string.slide_up));
            }
        });
        sdCacheSlider.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

            @Override
            public void onDrawerOpened() {
                btnSliderToggle.setText(getResources().getString(R.string.slide_down));
            }
        });
        prSliderProgress = (ProgressBar) sliderView.findViewById(R.id.prSliderProgress);
        tvSliderProgress = (TextView) sliderView.findViewById(R.id.tvSliderProgress);

        // end of slider view initialization
        btnBackButton = (ImageView) view.findViewById(R.id.btnBackButton);
        // Hidden until the page calls showBackButton.
        btnBackButton.setVisibility(View.GONE);
        btnBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackToPreviousUrl();
            }
        });

        // check if custom app tag item is loaded
        customApp = app.getCustomAppManager().findCustomAppByTag(appTag);
        // The record for appTag is used without a null check, so the launching screen must pass a
        // tag that exists. On the first launch the loaded flag is set and saved.
        if (!customApp.isLoaded()) {
            customApp.setLoaded(true);
            app.getCustomAppManager().updateCustomApp(customApp);
        }
        // The client is attached before loadCustomApp loads any page, so page requests go through
        // it. UploadAppCacheTask later reads the URL sets it has collected.
        resourceClient = getResourceClient(customApp.getAppType());
        appView.setResourceClient(resourceClient);
        Log.d("Wixme", "Using Resource Client:" + resourceClient.getClass().getName());
        // set exception handler
        Thread.setDefaultUncaughtExceptionHandler(new H5ExceptionHandler(this));
    }

    /**
     * Parses the stored app type as an integer. Null or empty becomes 1, the values 1 to 8 each
     * select one client class, and any other number falls back to the same class as 5. A
     * non-numeric type makes Integer.parseInt throw NumberFormatException out of onCreate.
     * Example: "3" takes case 3, and "12" takes the default.
     */
    private ResourceClientBase getResourceClient(String appType) {
        int resourceType = 1;
        if (appType != null && appType.length() > 0)
            resourceType = Integer.parseInt(appType);

        ResourceClientBase base;
        switch (resourceType) {
            case 1:
                base = new WixResourceClient(this, appView);
                break;
            case 2:
                base = new FacebookResourceClient(this, appView);
                break;
            case 3:
                base = new WebcomResourceClient(this, appView);
                break;
            case 4:
                base = new WeeblyResourceClient(this, appView);
                break;
            case 5:
                base = new GoDaddyResourceClient(this, appView);
                break;
            case 6:
                base = new SquareSpaceResourceClient(this, appView);
                break;
            case 7:
                base = new BrandedMeResourceClient(this, appView);
                break;
            case 8:
                base = new JimdoResourceClient(this, appView);
                break;
            default:
                base = new GoDaddyResourceClient(this, appView);
                break;
        }

        return base;

    }

    /**
     * Does nothing until showBackButton has captured a URL. If that URL is the bundled home page
     * the activity finishes; otherwise the page goes back two history entries. The button is
     * hidden in both cases.
     */
    private void goBackToPreviousUrl() {
        String homeHtml = "file:///android_asset/www/home.html";
        if (backButtonRedirectUrl.length() > 0) {
            btnBackButton.setVisibility(View.GONE);
            if (backButtonRedirectUrl.equalsIgnoreCase(homeHtml)) {
                // cordova home page
                finish();
            } else
                appView.loadUrl("javascript:window.history.go(-2);");
        }
    }

    /**
     * Created in initSideMenus and refilled every five seconds by the notification loop.
     */
    MenuListAdapter menuListAdapter;

    /**
     * Inflates the left drawer menu and adds it over the content view. An item click closes the
     * drawer before dispatching by position, and a leftward swipe over the list also closes it.
     */
    @SuppressLint("ClickableViewAccessibility")
    void initSideMenus() {
        ViewGroup linearLayout = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View rlMenuSlider = inflater.inflate(R.layout.menu_slider, null);
        final ListView lvSliderMenuItems = (ListView) rlMenuSlider.findViewById(R.id.lvSliderMenuItems);
        final MultiDirectionSlidingDrawer leftDrawer = (MultiDirectionSlidingDrawer) rlMenuSlider
                .findViewById(R.id.drawer_left);
        // With Settings.isH5B the list has seven entries instead of five, so the drawer takes the
        // taller menu_height_6 dimension.
        if (Settings.isH5B)
            // resize to accommodate the additional cache items
            leftDrawer.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.menu_height_6);
        menuListAdapter = new MenuListAdapter(this, inflater, getMenuItems());

        lvSliderMenuItems.setOnTouchListener(new View.OnTouchListener() {

            // close the drawer on a right-to-left swipe over the menu list
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN records the start. On ACTION_UP, a leftward move larger than the
                // device's touch slop closes the drawer and returns true, which consumes the
                // event. Example: down at x=300 and up at x=120 gives 180, which closes the drawer
                // whenever the slop is under 180 pixels. Any other gesture returns false and the
                // list handles it normally.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startLeftX = event.getX();

                        break;
                    case MotionEvent.ACTION_UP:
                        endLeftX = event.getX();
                        if (startLeftX - endLeftX > ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
                            leftDrawer.animateClose();
                            return true;
                        }
                }

                return false;
            }
        });
        lvSliderMenuItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                leftDrawer.animateClose();

                if (Settings.isH5B)
                    handlePopupItemClickH5B(position);
                else
                    handlePopupItemClick(position);
            }
        });

        lvSliderMenuItems.setAdapter(menuListAdapter);
        lvSliderMenuItems.invalidate();
        linearLayout.addView(rlMenuSlider);
    }

    /**
     * Builds the labels whose positions the click handlers depend on. The notification entry is
     * the bell string, a space, the current count for appTag and then " Notification(s)", so three
     * notifications end in " 3 Notification(s)". Each call reads the count through a new
     * NotificationManagerImpl.
     */
    private List<String> getMenuItems() {
        List<String> menuItems = new ArrayList<String>();
        // get current notifications
        NotificationManager mngr = new NotificationManagerImpl(this);

        int currentCount = mngr.getNotifications(appTag).size();
        if (Settings.isH5B) {

            menuItems.add(getResources().getString(R.string.savecache_app));
            menuItems.add(getResources().getString(R.string.loadcache_app));

        }
        menuItems.add(getResources().getString(R.string.restart_app));
        menuItems.add(getResources().getString(R.string.update_app));
        menuItems.add(getResources().getString(R.string.bell) + " " + currentCount + " Notification(s)");
        menuItems.add(getResources().getString(R.string.settings_app));
        menuItems.add(getResources().getString(R.string.home_app));
        return menuItems;
    }

    /**
     * Periodically copies the latest push message into the page's input box.
     */
    private void initPushMessageHandler() {

        final Runnable pushAction = new Runnable() {

            public void run() {

                // Nothing is sent until the page registers an input id through
                // initializePushMessage. The loop still reschedules itself every 5000 ms until
                // onDestroy clears the handler.
                if (pushMessageInputId != null && !pushMessageInputId.isEmpty()) {

                    List<Notification> notifications = app.getNotificationManager().getNotifications(appTag);
                    if (notifications.size() > 0) {
                        // The last element of the stored list is taken as the newest message, and
                        // it is sent again on every tick, not only when it changes.
                        Notification latestItem = notifications.get(notifications.size() - 1);
                        Log.d("Wixme",
                                "sending msg to html [" + pushMessageInputId + "]:" + latestItem.getMessage());
                        // The message is escaped because it sits inside a single-quoted JavaScript
                        // literal; the input id is inserted exactly as the page gave it.
                        String loadUrl = "javascript:window.native.CopyPushMessageToTextBox('" + pushMessageInputId
                                + "','" + escapeJsString(latestItem.getMessage()) + "');";
                        loadUrl(loadUrl);
                    }

                }

                pushHandler.postDelayed(this, 5000);

            };
        };

        pushHandler.removeCallbacks(pushAction);
        pushHandler.postDelayed(pushAction, 5000);

    }

    /**
     * Every 5000 ms, and only while the activity is in the foreground, the menu list is rebuilt so
     * the notification count stays current. The runnable reschedules itself whether or not the
     * activity is visible, until onDestroy removes it.
     */
    private void initNotificationHandler() {

        final Runnable notificationAction = new Runnable() {

            public void run() {

                if (isActivityForeground) {
                    menuListAdapter.clear();
                    menuListAdapter.addAll(getMenuItems());
                    menuListAdapter.notifyDataSetChanged();
                }

                notificationHandler.postDelayed(this, 5000);

            };
        };

        notificationHandler.removeCallbacks(notificationAction);
        notificationHandler.postDelayed(notificationAction, 5000);

    }

    // escapes a value for use inside a single-quoted JavaScript string
    private static String escapeJsString(String value) {
        // A null value is returned as null, which string concatenation in the callers turns into
        // the text null inside the script.
        if (value == null)
            return null;
        // Backslashes are doubled first; doing that later would also double the backslashes added
        // for quotes and line breaks. Example: a'b becomes a\'b, and a lone backslash becomes two.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    // implementation of interfaces
    /**
     * Path where the downloaded cache resides. Each instance has different
     * directory name based on tag name
     */
    @Override
    public String getAppCacheDirPath() {

        String cacheDir = getApplicationContext().getCacheDir().getAbsolutePath();
        cacheDir = cacheDir + File.separator + appTag;
        File extStorageAppCachePath = new File(cacheDir);
        // The directory is created on demand, so every caller can write into the returned path;
        // repeat calls only check that it exists.
        if (!extStorageAppCachePath.exists()) {
            extStorageAppCachePath.mkdirs();
        }

        return extStorageAppCachePath.getAbsolutePath();
    }

    /**
     * Only SCAN_QR_CODE results are handled: the scanned text is escaped and passed, together with
     * the textBoxId saved by launchQRScanner, to the page's CopyFromQRToTextBox function. A
     * cancelled result for any request code shows a Cancelled toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            if (requestCode == SCAN_QR_CODE) {
                String scannedValue = intent.getStringExtra("SCAN_RESULT");
                String loadUrl = "javascript:window.native.CopyFromQRToTextBox('" + textBoxId + "','"
                        + escapeJsString(scannedValue) + "');";
                super.loadUrl(loadUrl);
            }
        } else if (resultCode == RESULT_CANCELED) {
            Toast.makeText(this, "Cancelled", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Restarts with the current tag. The action string reaches the new instance as the
     * appTagToDoAction extra, and from there becomes the page variable _appTag_Todo.
     */
    private void reloadApp(String action) {
        reloadApp(appTag, appTagName, action);
    }

    private void reloadApp(String tag, String name, String action) {
        appTag = tag;
        appTagName = name;
        // This instance is finished and a fresh one is started, which runs onCreate, the menus,
        // both loops and loadCustomApp from the start.
        finish();
        startCordovaActivity(appTag, appTagName, action);
    }

    private void startCordovaActivity(String tag, String appTagName, String action) {
        Intent i = new Intent(getApplicationContext(), AppBuilder.class);
        i.putExtra("appTag", tag);
        i.putExtra("appTagName", appTagName);
        // A null or empty action leaves the extra out, so the new instance sees no to-do action.
        if (action != null && action.length() > 0)
            i.putExtra("appTagToDoAction", action);
        startActivity(i);
    }

    /**
     * Loads the launch page with the two-minute load timeout, then queues scripts that define the
     * page globals _appTag, _appName, _appTag_Todo, _appTag_DeveloperMode and _appTag_SendUsage
     * from the intent extras and settings.
     */
    private void loadCustomApp() {
        boolean hasToDoAction = false;

        if (appToDoAction != null && appToDoAction.length() > 0)
            hasToDoAction = true;

        loadUrlTimeoutValue = TAG_PAGES_LOAD_TIMEOUT_MS;
        super.loadUrl(launchUrl, 3000);
        super.loadUrl("javascript:var _appTag='" + appTag + "';");
        // Only the name has its apostrophes escaped; the tag and action go in as given. Example:
        // the name Cafe's Menu yields var _appName='Cafe\'s Menu';.
        super.loadUrl("javascript:var _appName='" + appTagName.replace("'", "\\'") + "';");
        // The developer-mode and usage flags arrive as the text true or false, produced by
        // String.valueOf in initializeComponents.
        super.loadUrl("javascript:var _appTag_Todo='" + (hasToDoAction ? appToDoAction : "") + "';");
        super.loadUrl("javascript:var _appTag_DeveloperMode='" + developerMode + "';");
        super.loadUrl("javascript:var _appTag_SendUsage='" + sendUsageData + "';");
    }

    /**
     * Called by the page to start a watchdog. A fresh handler gets one runnable that, after
     * TAG_PAGES_LOAD_TIMEOUT_MS, reloads the app with the update action unless a cache download is
     * running; in that case it does nothing and schedules no retry. stopMonitorTagPagesLoad
     * cancels it.
     */
    @Override
    public void startMonitorTagPagesLoad() {
        Log.d("Wixme", "Start monitoring tag pages load..");
        final Runnable monitorAction = new Runnable() {

            public void run() {
                // check if cache is still updating
                if (!isUpdatingCache)
                    reloadApp("update");

            }
        };

        // A new handler is created on every call, so a start that follows stopMonitorTagPagesLoad
        // works even though stop left the field null.
        tagPagesHandler = new Handler();
        tagPagesHandler.removeCallbacksAndMessages(null);
        tagPagesHandler.postDelayed(monitorAction, TAG_PAGES_LOAD_TIMEOUT_MS);

    }

    @Override
    public void stopMonitorTagPagesLoad() {
        Log.d("Wixme", "Stop monitoring tag pages load..");
        // The field then stays null until the next start, which is why onDestroy checks it.
        tagPagesHandler.removeCallbacksAndMessages(null);
        tagPagesHandler = null;
    }

    /**
     * The page passes a colon-separated string whose second piece is the id of the input box to
     * fill. Example: scan:txtCode sets textBoxId to txtCode, while a string without a colon starts
     * nothing.
     */
    @Override
    public void launchQRScanner(String url) {

        String[] urlVars = url.split(":");
        if (urlVars.length > 1) {
            textBoxId = urlVars[1];
            // Opens the scanner through an implicit intent action in QR mode; its result comes
            // back to onActivityResult under SCAN_QR_CODE.
            Intent intent = new Intent("com.google.zxing.wixme.android.SCAN");
            intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
            startActivityForResult(intent, SCAN_QR_CODE);
        }

    }

    @Override
    public void showBackButton() {
        // View changes must happen on the UI thread, so the update is posted there. The web view's
        // current URL is stored as the back target only while currentWixUrl is empty; otherwise
        // the button stays hidden.
        AppBuilder.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentWixUrl.length() == 0) {
                    backButtonRedirectUrl = appView.getUrl();
                    btnBackButton.setVisibility(View.VISIBLE);
                } else
                    btnBackButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Uses the same colon-separated format as launchQRScanner: for push:txtMessage, the push loop
     * starts filling txtMessage on its next tick.
     */
    @Override
    public void initializePushMessage(String url) {
        String[] urlVars = url.split(":");
        if (urlVars.length > 1) {
            Log.d("Wixme", "pushMessageInputId:" + urlVars[1]);
            pushMessageInputId = urlVars[1];
        }
    }

    @Override
    public H5Application getH5Application() {
        return app;
    }

    /**
     * Turns null into the empty string, so callers can test its length without a null check.
     */
    @Override
    public String getCurrentWixUrl() {
        if (currentWixUrl == null)
            currentWixUrl = "";
        return currentWixUrl;
    }

    /**
     * Downloads each file that the server lists for this tag and device type but that is absent
     * from the local cache directory. It records each download in the cache manager and reports
     * progress in the drawer.
     */
    class RemoteCacheLoaderTask extends AsyncTask<String, Integer, Boolean> {

        List<AppCache> localList;

        public RemoteCacheLoaderTask(List<AppCache> localList) {
            this.localList = localList;

        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // fetch the list of cache files stored on the server
                List<AppCache> remoteList = ServiceInvoker.getRemoteCacheResources(appTag, deviceType);
                Log.d("Wixme",
                        "AppTag:" + appTag + ", Device:" + deviceType + ",Result:" + remoteList.size());
                // An empty server list, or one whose files all exist locally, leaves
                // isUpdatingCache false, so onPostExecute does not restart.
                if (remoteList.size() > 0) {

                    List<AppCache> toDownloadCache = new ArrayList<AppCache>();
                    for (AppCache cache : remoteList) {
                        // Tag and device type are set on each server record before it is saved, so
                        // the saved records carry this app's tag and device.
                        cache.setAppTag(appTag);
                        cache.setDeviceType(deviceType);
                        File fCache = new File(getAppCacheDirPath() + File.separator + cache.getFileName());
                        if (!fCache.exists()) {
                            Log.d("Wixme", "Missing cache:" + cache.toString());
                            toDownloadCache.add(cache);

                        }
                    }
                    if (toDownloadCache.size() > 0) {
                        // The watchdog runnable in startMonitorTagPagesLoad also reads
                        // isUpdatingCache, and it skips its forced update while this download
                        // runs.
                        isUpdatingCache = true;
                        int max = toDownloadCache.size();
                        openDownloadSlider();
                        updateDownloadProgress(max, 0);
                        // done starts at 1 because progress is reported after each file, and the
                        // call above has already shown 0 of max. Example: with 4 files the drawer
                        // goes through 0, 25, 50, 75 and 100 percent, and the final update hides
                        // it.
                        int done = 1;
                        for (AppCache cache : toDownloadCache) {

                            InputStream is = ServiceInvoker.getRemoteCacheStream(cache.getFileID());
                            // A null stream skips the file without saving a record, but progress
                            // still advances. Image types arrive as base64 text and are decoded
                            // into the file; all other types are written as received.
                            if (is != null) {
                                Log.d("Wixme", "Creating cache from remote:" + cache.toString());
                                if (Common.isImageMimeType(cache.getMimeType())) {
                                    String base64String = Common.inputStreamToString(is);
                                    ImageUtils.base64ToFile(base64String,
                                            getAppCacheDirPath() + File.separator + cache.getFileName());
                                } else {
                                    Common.inputStreamToFile(is, getAppCacheDirPath(), cache.getFileName());
                                }

                                app.getAppCacheManager().saveAppCache(cache);

                            }
                            updateDownloadProgress(max, done);
                            done++;
                        }
                    }
                }

            } catch (Exception ex) {
                // Any failure stops the remaining downloads and is only logged. The task still
                // returns true, and onPostExecute still restarts if the download phase had begun.
                Log.d("Wixme", "Error:" + ex.toString());
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The flag is cleared before reloadApp so the watchdog no longer sees a running
            // download; the restart makes the new instance load the newly written files.
            if (isUpdatingCache) {
                isUpdatingCache = false;
                reloadApp("restart");
            }
        }

    }

    /**
     * Chunk size in bytes used when copying each file into the zip.
     */
    private static final int BUFFER = 2048;

    /**
     * Builds this tag's full cache for this device and publishes it. It gathers URLs from the
     * resource client, makes sure each has a cache file, writes a CacheSettings.xml manifest, zips
     * the files and uploads the zip. Along the way it marks the server state as processing, then
     * as success or failed. Nothing happens when the client's to-process set is empty.
     */
    private class UploadAppCacheTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            String lastProcessUrl = null;
            int size = resourceClient.getToProcessCacheUrlSet().size();
            if (size > 0) {

                try {
                    for (CacheUrl cUrl : resourceClient.getToProcessCacheUrlSet()) {
                        Log.d("Wixme", "Url:" + cUrl.getUrl());
                    }

                    // Shown through progressHandler because this code runs on the background
                    // thread.
                    showProgressDialog(1, "Uploading cache(" + appTag + ")...");

                    // delete all resources
                    ServiceInvoker.setAppTagDeviceAsProcessing(appTag, deviceType);
                    // The server state is set to processing, then this tag and device's existing
                    // server resources are removed, before any local file work starts.
                    ServiceInvoker.deleteAppTagDeviceResources(appTag, deviceType);

                    // create cache settings xml
                    List<String> allCacheFiles = new ArrayList<String>();
                    StringBuilder cacheSettingsXml = new StringBuilder();
                    cacheSettingsXml.append("<?xml version=\"1.0\"?>\n");
                    cacheSettingsXml.append("<CacheFiles>\n");
                    // toProcessUrls merges both resource-client sets, skipping duplicates through
                    // Common.isExist, with the to-process URLs first.
                    List<String> toProcessUrls = new ArrayList<String>();
                    for (CacheUrl cUrl : resourceClient.getToProcessCacheUrlSet()) {
                        toProcessUrls.add(cUrl.getUrl());
                    }
                    // add urls from toCompareSet
                    for (CacheUrl cUrl : resourceClient.getToCompareUrlSet()) {
                        if (!Common.isExist(toProcessUrls, cUrl.getUrl()))
                            toProcessUrls.add(cUrl.getUrl());
                    }
                    // For the two app kinds checked here, site.css gets its own handling: its font
                    // URLs are rewritten to point at the current webpage, the original font URLs
                    // are queued for caching, and its file name is remembered so the main loop
                    // skips it.
                    String webpageSiteCssMD5Url = "";
                    AppCache appSiteCssCache = null;
                    if (customApp.isGodaddy() || customApp.isSquareSpace()) {
                        List<String> fontUrlToProcess = new ArrayList<String>();
                        for (String tUrl : toProcessUrls) {
                            lastProcessUrl = tUrl;
                            String md5UrlFileName = Common.convertToMd5(tUrl) + ".cache";
                            if (isWebpageSiteCss(tUrl)) {
                                webpageSiteCssMD5Url = md5UrlFileName;
                                appSiteCssCache = H5CacheHelper.createAppTagCache(getAppCacheDirPath(), getAppTag(),
                                        Common.getDeviceType(getApplicationContext()), new CacheUrl(tUrl));
                                if (appSiteCssCache != null) {
                                    // update site.css files font url
                                    String staticHostUrl = customApp.isGodaddy() ? "https://img4.wsimg.com/" : "//static.squarespace.com/";
                                    // The host prefix chosen just above is what updateSiteCss
                                    // replaces with the current webpage URL. The downloaded
                                    // site.css is read back from its MD5-named file, rewritten and
                                    // saved as UTF-8 before its record is stored.
                                    String siteCssPath = getAppCacheDirPath() + File.separator + md5UrlFileName;
                                    String origCss = FileUtils.readFileToString(new File(siteCssPath));
                                    String newCss = updateSiteCss(origCss, staticHostUrl, fontUrlToProcess);
                                    FileUtils.write(new File(siteCssPath), newCss, Charset.forName("UTF-8"));
                                    app.getAppCacheManager().saveAppCache(appSiteCssCache);
                                }

                            }
                        }

                        for (String fUrl : fontUrlToProcess) {
                            if (customApp.isSquareSpace()) {
                                if (Settings.CURRENT_WEBPAGE_URL.startsWith("https"))
                                    fUrl = "https:" + fUrl;
                                else
                                    fUrl = "http:" + fUrl;
                            }
                            // Only URLs not already listed are added, so a font that the resource
                            // client already collected is cached once.
                            if (!Common.isExist(toProcessUrls, fUrl)) {

                                toProcessUrls.add(fUrl);
                            }
                        }
                    }
                    // For two app kinds every URL is fetched again through createAppTagCache,
                    // instead of reusing an existing file or homepage.cache.
                    boolean isRetrieveFromRemote = false;
                    // always retrieve page sources
                    if (customApp.isFacebook() || customApp.isSquareSpace())
                        isRetrieveFromRemote = true;
                    List<AppCache> allCacheItems = new ArrayList<AppCache>();
                    for (String tUrl : toProcessUrls) {

                        lastProcessUrl = tUrl;
                        // Each cache file is named by the MD5 of its URL plus .cache. A name equal
                        // to site.css's is skipped here, because that record was already built
                        // above.
                        String md5UrlFileName = Common.convertToMd5(tUrl) + ".cache";
                        if (!webpageSiteCssMD5Url.equalsIgnoreCase(md5UrlFileName)) {

                            File fi = new File(getAppCacheDirPath() + File.separator + md5UrlFileName);
                            AppCache newItem;
                            // A record comes from one of three sources. The homepage maps to
                            // homepage.cache, which is downloaded only if absent. An existing
                            // MD5-named file is reused and labelled text/html and UTF-8. Anything
                            // else is downloaded by createAppTagCache; if that returns null, the
                            // URL is dropped.
                            if (H5CacheHelper.isHomepage(tUrl) && !isRetrieveFromRemote) {
                                // we already cached homepage content
                                newItem = new AppCache();
                                String fileName = "homepage.cache";
                                if (!new File(getAppCacheDirPath(), fileName).exists())
                                    Common.inputStreamToFile(H5CacheHelper.executeGet(new CacheUrl(tUrl)).getContent(),
                                            getAppCacheDirPath(), fileName);
                                newItem.setFileName(fileName);
                                newItem.setMimeType("text/html");
                                newItem.setOrigUrl(tUrl);
                                newItem.setNewUrl(tUrl);
                                newItem.setAppTag(getAppTag());
                                newItem.setEncoding("UTF-8");
                                newItem.setDeviceType(Common.getDeviceType(getApplicationContext()));
                                // For one app kind, the static-storage URLs in the homepage file
                                // are rewritten to the homepage's own host on every upload.
                                if (customApp.isWix()) {
                                    String homepagePath = getAppCacheDirPath() + File.separator + fileName;
                                    String origContent = FileUtils
                                            .readFileToString(new File(homepagePath));
                                    String newContent = updateWixHomepageHtml(origContent, tUrl);
                                    FileUtils.write(new File(homepagePath), newContent,
                                            Charset.forName("UTF-8"));
                                }
                            } else if (fi.exists() && !isRetrieveFromRemote) {
                                // web files can use md5 hash of their url for
                                // file name
                                newItem = new AppCache();
                                String fileName = md5UrlFileName;
                                newItem.setFileName(fileName);
                                newItem.setMimeType("text/html");
                                newItem.setOrigUrl(tUrl);
                                newItem.setNewUrl(tUrl);
                                newItem.setAppTag(getAppTag());
                                newItem.setEncoding("UTF-8");
                                newItem.setDeviceType(Common.getDeviceType(getApplicationContext()));
                            } else {

                                newItem = H5CacheHelper.createAppTagCache(getAppCacheDirPath(), getAppTag(),
                                        Common.getDeviceType(getApplicationContext()), new CacheUrl(tUrl));
                            }
                            if (newItem != null) {
                                // The record is saved before the image branch below renames its
                                // file to the img_ copy.
                                app.getAppCacheManager().saveAppCache(newItem);
                                // convert images to base64
                                String fileName = newItem.getFileName();
                                // Images are turned into base64 text in an img_-prefixed file, and
                                // the manifest and zip list that file. Example: abc.cache becomes
                                // img_abc.cache. If the conversion fails, the item is left out of
                                // the manifest and zip.
                                if (Common.isImageMimeType(newItem.getMimeType())) {
                                    try {
                                        String base64String = ImageUtils
                                                .imageFileToBase64(getAppCacheDirPath() + File.separator
                                                        + newItem.getFileName());
                                        fileName = "img_" + fileName;
                                        newItem.setFileName(fileName);
                                        String imgFilename = getAppCacheDirPath() + File.separator + fileName;
                                        FileUtils.write(new File(imgFilename), base64String);

                                    } catch (Exception e) {
                                        Log.d("Wixme", "Cannot convert to base64:" + newItem.getFileName()
                                                + "-->" + newItem.getNewUrl());
                                        continue;
                                    }
                                }

                                allCacheItems.add(newItem);

                            }
                        }

                    }
                    // add site css cache
                    if (appSiteCssCache != null)
                        allCacheItems.add(appSiteCssCache);
                    // Writes one Cache element per distinct file path, so a second record pointing
                    // at the same file, such as two homepage URLs sharing homepage.cache, is
                    // skipped. The URL goes inside CDATA, while the file name, MIME type and
                    // encoding are written as they are.
                    for (AppCache newItem : allCacheItems) {

                        String filePath = getAppCacheDirPath() + File.separator + newItem.getFileName();
                        if (!Common.isExist(allCacheFiles, filePath)) {
                            cacheSettingsXml.append("<Cache>\n");
                            cacheSettingsXml.append("<FileName>" + newItem.getFileName() + "</FileName>\n");
                            cacheSettingsXml.append("<ForUrl><![CDATA[" + newItem.getNewUrl() + "]]></ForUrl>\n");
                            cacheSettingsXml.append("<MimeType>" + newItem.getMimeType() + "</MimeType>\n");
                            cacheSettingsXml.append("<Encoding>" + newItem.getEncoding() + "</Encoding>\n");
                            cacheSettingsXml.append("</Cache>\n");
                            allCacheFiles.add(filePath);
                        }

                    }

                    cacheSettingsXml.append("</CacheFiles>\n");
                    // A failure writing the manifest is only printed. The path is still added to
                    // the list, so if the file was never created, zipFiles fails to open it and
                    // the outer catch marks the upload as failed.
                    String cacheSettingsPath = getAppCacheDirPath() + File.separator + "CacheSettings.xml";
                    try {

                        FileUtils.write(new File(cacheSettingsPath), cacheSettingsXml);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    allCacheFiles.add(cacheSettingsPath);
                    // zip files
                    String zipFilePath = getAppCacheDirPath() + File.separator + getAppTag() + ".zip";
                    // The zip is written to the same cache directory as <appTag>.zip. Because it
                    // is built from an explicit list of paths, it never includes itself.
                    zipFiles(allCacheFiles, zipFilePath);

                    // After this logging the zip is uploaded and then the success mark is set, in
                    // that order; an exception from either one reaches the catch below, which
                    // reports failed instead.
                    for (String tUrl : toProcessUrls)
                        Log.d("Wixme", "Manual Cache url:" + tUrl);

                    // upload cache
                    ServiceInvoker.uploadRemoteCache(zipFilePath, getAppTag(),
                            Common.getDeviceType(getApplicationContext()));
                    // set tag as success
                    ServiceInvoker.setAppTagDeviceAsSuccess(appTag, deviceType);

                } catch (Exception ex) {
                    // lastProcessUrl names the last URL either loop reached, or stays null if the
                    // failure came before them.
                    Log.d("Wixme", "Error uploading url:" + lastProcessUrl + "-->" + ex.getMessage());
                    ex.printStackTrace();
                    ServiceInvoker.setAppTagDeviceAsFailed(appTag, deviceType, "Error uploading url:" + ex.getMessage());
                }

            }

            return true;
        }

        /**
         * This is a plain substring test, so any URL containing site.css anywhere counts.
         */
        private boolean isWebpageSiteCss(String url) {
            return url.contains("site.css");
        }

        private String updateSiteCss(String origCss, String toReplaceWithBaseUrl, List<String> fontUrlToProcess) {

            // The lazy quantifier stops at the first .ttf or .woff, and quotes end a match, so a
            // .woff2 URL matches only up to its .woff part.
            Pattern pattern = Pattern.compile("(https:)?//[^\"']+?\\.(ttf|woff)");

            Matcher matcher = pattern.matcher(origCss);
            String newContent = origCss;
            String webpageUrl = Settings.CURRENT_WEBPAGE_URL;
            if (!webpageUrl.endsWith("/")) {
                webpageUrl += "/";
            }
            while (matcher.find()) {

                String oldFontUrl = matcher.group(0);
                // The old URL is quoted, so replacing it in the whole CSS is literal. A font that
                // appears several times is added once per match, and the caller's isExist check
                // removes the repeats.
                if (oldFontUrl.contains(".ttf") || oldFontUrl.contains(".woff")) {

                    String newFontUrl = oldFontUrl.replaceAll(toReplaceWithBaseUrl, webpageUrl);
                    System.out.println("godaddy font ::  old font url:" + oldFontUrl + ", new font url:" + newFontUrl);
                    newContent = newContent.replaceAll(Pattern.quote(oldFontUrl), newFontUrl);
                    fontUrlToProcess.add(oldFontUrl);
                }
            }

            return newContent;
        }

        /**
         * Replaces fixed static-storage prefixes in the homepage with the homepage's base URL. It
         * handles both the plain form and the escaped form found inside JSON strings, where each
         * slash is preceded by a backslash.
         */
        private String updateWixHomepageHtml(String origHtml, String homepageUrl) {
            String content = origHtml;
            Map<String, String> wixStaticStorageUrlMap = new HashMap<String, String>();
            String baseUrl = Common.getBaseUrl(homepageUrl);
            // static.parastorage.com
            wixStaticStorageUrlMap.clear();
            wixStaticStorageUrlMap.put("http://static.parastorage.com/rendered-pages/",
                    baseUrl + "/rendered-pages/");
            wixStaticStorageUrlMap.put("http://static.parastorage.com/services/", baseUrl + "/services/");
            wixStaticStorageUrlMap.put("http://static.parastorage.com/sites/", baseUrl + "/sites/");
            // encoded
            String eBaseUrl = "http:\\/\\/" + Common.getHost(homepageUrl);
            // The escaped replacements always use http plus the homepage host, whatever scheme the
            // homepage itself has.
            wixStaticStorageUrlMap.put("http:\\/\\/static.parastorage.com\\/rendered-pages\\/",
                    eBaseUrl + "\\/rendered-pages\\/");
            wixStaticStorageUrlMap.put("http:\\/\\/static.parastorage.com\\/services\\/",
                    eBaseUrl + "\\/services\\/");
            wixStaticStorageUrlMap.put("http:\\/\\/static.parastorage.com\\/sites\\/", eBaseUrl + "\\/sites\\/");

            for (String k : wixStaticStorageUrlMap.keySet()) {
                Log.d("Wixme", "Replacing " + k + " with " + wixStaticStorageUrlMap.get(k) + "...");
                // Pattern.quote makes each key a literal match, and the mapped value is used as
                // the replacement.
                content = content.replaceAll(Pattern.quote(k), wixStaticStorageUrlMap.get(k));
            }
            return content;
        }

        /**
         * Writes each distinct path once into a new zip at zipFile, naming each entry by the text
         * after the last slash, so the archive has no folders. Any exception is printed and
         * rethrown, and the finally block quietly closes both streams.
         */
        private void zipFiles(List<String> files, String zipFile) throws Exception {
            BufferedInputStream origin = null;
            ZipOutputStream out = null;
            try {
                FileOutputStream dest = new FileOutputStream(zipFile);
                out = new ZipOutputStream(new BufferedOutputStream(dest));
                byte data[] = new byte[BUFFER];
                List<String> addedToZip = new ArrayList<String>();
                for (String file : files) {
                    if (!Common.isExist(addedToZip, file)) {// prevents same file from adding it twice
                        Log.d("add:", file);
                        Log.v("Compress", "Adding: " + file);
                        FileInputStream fi = new FileInputStream(file);
                        origin = new BufferedInputStream(fi, BUFFER);

                        ZipEntry entry = new ZipEntry(file.substring(file.lastIndexOf("/") + 1));
                        out.putNextEntry(entry);
                        int count;

                        while ((count = origin.read(data, 0, BUFFER)) != -1) {
                            out.write(data, 0, count);
                        }
                        // Each input is closed here before the next file opens; the finally block
                        // only covers the last one.
                        origin.close();
                        addedToZip.add(file);
                    }

                }

                out.close();
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            } finally {
                IOUtils.closeQuietly(origin);
                IOUtils.closeQuietly(out);
            }

        }

        /**
         * A convenient function to show progress dialog.
         *
         * @param maxSize the size denoting the maximum number of progress.
         * @param message the message to be shown on the progress dialog.
         */
        private void showProgressDialog(final int maxSize, final String message) {
            // Runs on the main thread through progressHandler and replaces the dialog from
            // initializeComponents with a new indeterminate one, which onPostExecute later
            // dismisses.
            progressHandler.post(new Runnable() {
                @Override
                public void run() {
                    progressDialog = new ProgressDialog(AppBuilder.this);
                    progressDialog.setCancelable(false);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage(message);
                    progressDialog.show();
                }
            });
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            progressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The isShowing check is needed because the show call is only posted, and when the
            // to-process set is empty no dialog was ever shown.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Posted to the main thread because RemoteCacheLoaderTask calls it from its background work.
     * It shows the drawer, opens it and starts the animation.
     */
    private void openDownloadSlider() {
        progressHandler.post(new Runnable() {
            @Override
            public void run() {
                sdCacheSlider.setVisibility(View.VISIBLE);
                sdCacheSlider.open();
                frameAnimation.start();
            }
        });
    }

    /**
     * Sets the bar to done of max and the label to the percentage, formatted by
     * Common.formatDecimal with the pattern ##. Once done reaches max, the drawer is hidden and
     * the animation stops. Example: max 4 and done 3 give 75.
     */
    private void updateDownloadProgress(final int max, final int done) {
        progressHandler.post(new Runnable() {
            @Override
            public void run() {
                prSliderProgress.setMax(max);
                prSliderProgress.setProgress(done);
                float perc = 0;
                // A done value of 0 keeps 0 without dividing; the only caller always passes a max
                // of at least 1.
                if (done > 0) {
                    perc = (((float) done / (float) max)) * 100;
                }
                String val = Common.formatDecimal(perc, "##");
                tvSliderProgress.setText(val + "%");
                if (done == max) {
                    sdCacheSlider.setVisibility(View.GONE);
                    if (frameAnimation.isRunning())
                        frameAnimation.stop();
                }
            }
        });
    }
}
