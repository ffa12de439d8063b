/*
 * Runs the plugin's tabbed screen. On Android 12 and later, startup waits for the Bluetooth
 * connect permission. Once it is granted, the activity creates a ConnectionController and a
 * TabHost whose TabManager swaps one fragment per tab into R.id.realtabcontent. onResume starts
 * the controller and registers an ActivityEventForwarder, whose integer events drive the progress
 * bar, tab creation and error dialogs; onPause stops the controller and unregisters the forwarder.
 * Permission refusals lead to chained dialog fragments whose results return through
 * FragmentManager result listeners keyed by request strings. Tab tags, tab titles and the About
 * result code survive recreation in the saved-state bundle, and the last chosen tab is kept in
 * shared preferences.
 */
package com.draratro.songpal.ev.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.ev.R;
import com.draratro.songpal.ev.app.about.AboutActivity;

import app.device2.UniqueId;
import app.calvezo.AfterOsPermissionDialog;
import app.calvezo.BeforeOsPermissionDialog;
import app.calvezo.FaderBalanceFragment;
import app.calvezo.CalveZoFragment;
import app.calvezo.NotificationPermissionDialog;
import app.calvezo.PermissionSettingsFragment;
import app.res.PreferenceHelper;
import app.speaker.DeviceType;
import app.speaker.FaderSettingType;
import app.speaker.ListeningSettingType;
import connection.ConnectionController;
import connection.EventListener2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map.Entry;

/**
 * Main activity of the EV plugin.
 * It shows one tab per supported function, each tab backed by a fragment.
 */
public class EvPluginMainActivity
        extends AppCompatActivity
        implements
        PluginHost,
        ConfirmDialogFragment.ConfirmListener
{
    private final String TAG = getClass().getSimpleName();

    private TabHost tabHost = null;
    /**
     * Created together with the TabHost in initTabHost, so it stays null until the Bluetooth
     * permission allows setup; onSaveInstanceState checks for that.
     */
    private TabManager tabManager = null;
    /**
     * Null until initPluginManager runs and reset to null in onDestroy; onResume treats null as a
     * sign that onCreate skipped setup for lack of permission.
     */
    private ConnectionController pluginManager=null;
    private ProgressBar progressBar;
    /**
     * A new forwarder is made on every onResume and removed in onPause, so controller events reach
     * this activity only between those two calls.
     */
    private ActivityEventForwarder eventListener =null;
    /**
     * Every access goes through the list's own monitor in addListener and removeListener.
     */
    private ArrayList<Listener> listeners = new ArrayList<Listener>();
    // result code reported by AboutActivity
    private int aboutResult = 1;
    /**
     * Kept from onCreate or onRestoreInstanceState so initTabHost can still rebuild saved tabs
     * when setup is deferred to onRequestPermissionsResult or onResume.
     */
    private Bundle savedState=null;
    /**
     * Ensures the POST_NOTIFICATIONS request (code 102) is issued at most once per activity
     * instance, even though onCreate, onResume and the Bluetooth result handler can each reach it.
     */
    private boolean notificationAsked = false;
    private final ActivityResultLauncher<Intent> aboutLauncher;
    public EvPluginMainActivity(){
        super();
        // The launcher is registered in the constructor because activity result launchers must be
        // registered before the activity reaches STARTED; results land in onAboutResult.
        aboutLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onAboutResult(result)
        );
    }

    /**
     * On Android 12+ without BLUETOOTH_CONNECT, this returns before any controller or tab exists;
     * onRequestPermissionsResult (code 101) or onResume does that setup once the permission is
     * present. Below Android 12 it goes straight to setup.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored so that the deferred initTabHost calls can still restore the tabs saved before
        // recreation.
        savedState = savedInstanceState;

        /*
         * Set UI
         */
        setContentView(R.layout.evplugin_main_layout);
        final Toolbar tool_bar = (Toolbar)findViewById(R.id.tool_bar);
        setSupportActionBar(tool_bar);
        ActionBar actionBar = getSupportActionBar();
        // The Up arrow enabled here is handled in onOptionsItemSelected, where it acts as Back.
        actionBar.setDisplayHomeAsUpEnabled(true);

        //permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            requestBtPermissions(); // remove permission fragment on screen
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT)
                    != PackageManager.PERMISSION_GRANTED) {
                // to show BT OS pre-permission OS dialog?
                boolean shown = PreferenceHelper.getPreferences(this)
                        .getBoolean("do_not_show_bt_pre_dialog", false);
                // The flag is set only after a denial for which Android offers no rationale. Later
                // launches therefore skip the pre-dialog and go straight to the denied screen and
                // the post-permission dialog.
                if (!shown) {
                    // show BT OS pre-permission alert dialog
                    showBtPreDialog();
                } else {
                    // show BT permission denied
                    showBtPermissionDenied();
                    // show BT post-permission dialog
                    showNotificationDenied();
                }
                // Controller and tab setup are skipped here; they run in
                // onRequestPermissionsResult on a grant, or in onResume if the permission was
                // granted from outside the app.
                return;
            }

            // android13 get notification permission
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    if (!notificationAsked) {
                        notificationAsked = true;
                        // The answer comes back in onRequestPermissionsResult under code 102;
                        // setup below continues without waiting for it.
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.POST_NOTIFICATIONS}, 102);
                    }
                }
            }
        }

        // Reached only when the Bluetooth permission is held, or on versions below Android 12.
        initPluginManager();

        initTabHost(savedState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_optionmenu, menu);
        return true;
    }

    /**
     * Releases the controller. Clearing plugin data and disabling the plugin happen only when the
     * activity is finishing, not on a configuration change.
     */
    @Override
    protected void onDestroy() {
        if (pluginManager != null) {
            if (isFinishing()) {
                pluginManager.clearPluginData(getApplicationContext());
                pluginManager.disablePlugin();
            }
            // destroy runs in both cases, and the field is nulled afterwards.
            pluginManager.destroy();
            pluginManager = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up in the toolbar behaves exactly like Back.
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            return true;
        case R.id.Menu_About:
            openAbout();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * When aboutResult is 2 the whole block is skipped, matching onResume, which returns early in
     * that case without starting the controller. Otherwise this undoes the start and addListener
     * done in onResume.
     */
    @Override
    protected void onPause() {
        if (aboutResult != 2 && pluginManager != null) {
            pluginManager.stop();
            pluginManager.removeListener(eventListener);
            progressBar.setVisibility(View.INVISIBLE);
            // A finishing activity clears its data and disables the plugin as soon as it pauses,
            // rather than waiting for onDestroy.
            if (isFinishing()) {
                pluginManager.clearPluginData(getApplicationContext());
                pluginManager.disablePlugin();
            }
        }

        super.onPause();
    }

    /**
     * Handles the two request codes used here: 101 for the Bluetooth connect and scan pair asked
     * in onBtPreResult, and 102 for notifications.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101: // BT
                // Only the first result is checked, which is BLUETOOTH_CONNECT because it is
                // listed first in the request. An empty array, as from a cancelled request, falls
                // into the denial branch.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!hasNotificationPermission() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (!notificationAsked) {
                            notificationAsked = true;
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.POST_NOTIFICATIONS}, 102);
                        }
                    }
                    // Performs the setup that onCreate skipped; savedState lets tabs saved before
                    // recreation come back.
                    initPluginManager();
                    initTabHost(savedState);
                } else {
                    // No rationale to show any more: don't show BT OS pre-permission dialog next time
                    boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(
                            this, Manifest.permission.BLUETOOTH_CONNECT);
                    // shouldShowRequestPermissionRationale returns false once the system will no
                    // longer prompt after a denial, so from then on onCreate skips the pre-dialog.
                    if (!shouldShow) {
                        PreferenceHelper.getPreferences(this)
                                .edit()
                                .putBoolean("do_not_show_bt_pre_dialog", true)
                                .apply();
                    }
                    // show BT permission denied
                    showBtPermissionDenied();

                    // show BT post-permission dialog
                    showNotificationDenied();
                }
                break;
            case 102: // Notification permission
                // An empty result array shows nothing; only an explicit denial leads to the dialog
                // that offers app settings.
                if(grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED){
                    showNotificationPermissionDialog();
                }
                break;
            default:
                break;
        }
    }
    /**
     * Runs after onCreate has already used the same bundle. It refreshes savedState for deferred
     * setup and restores aboutResult, which defaults to 1 when absent.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedState){
        super.onRestoreInstanceState(savedState);
        this.savedState = savedState;
        aboutResult = savedState.getInt("about_result", 1);
    }
    @Override
    protected void onResume() {
        super.onResume();

        // AboutActivity returned result code 2
        if(aboutResult == 2 ){
            // aboutResult equal to 2, also after recreation, shows the disconnect dialog and skips
            // starting the controller; onPause skips its teardown in the same case.
            showDisconnectMessage();
            return;
        }
        // The controller is null when onCreate returned early for lack of permission. If the
        // permission is still missing, nothing starts and the permission UI already on screen
        // stays.
        if (pluginManager == null) {
            if(ContextCompat.checkSelfPermission( this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                // permission has been granted since onCreate
                requestBtPermissions();
                // notification
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // not be asked
                    if (!hasNotificationPermission() && !notificationAsked) {
                        notificationAsked = true;
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.POST_NOTIFICATIONS}, 102);
                    }
                }
                // Same setup sequence as the grant branch of onRequestPermissionsResult, for a
                // permission granted in system settings while this activity was in the background.
                initPluginManager();
                initTabHost(savedState);
            }else
                return ;
        }

        // Each resume enables and starts the controller and registers a fresh forwarder; onPause
        // undoes the start and the registration.
        pluginManager.enablePlugin();

        pluginManager.start();

        eventListener = new ActivityEventForwarder(this);
        pluginManager.addListener(eventListener);

        // Returns early while the TabHost has no tabs. On a fresh start the tabs appear only when
        // event 4 triggers initTabs, which calls this again.
        restoreLastTab();

        // Looked up here rather than in onCreate, so the field is set only after a resume that got
        // past the permission check.
        progressBar = (ProgressBar) findViewById(R.id.initialprogress);
        // Status 3 is the same number the forwarder maps to showProgress, so a connection already
        // in that state at resume shows the spinner without waiting for an event.
        if(pluginManager.getConnectStatus()==3)
            progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The tabs are saved as two parallel lists in insertion order, so initTabHost pairs tag i
        // with title i.
        super.onSaveInstanceState(outState);
        if (tabManager != null) {
            ArrayList tags = tabManager.getTabTags();
            ArrayList titles = tabManager.getTabTitles();
            outState.putStringArrayList("TAB_TAGS", tags);
            outState.putStringArrayList("TAB_TITLES", titles);
        }
        outState.putInt("about_result",aboutResult);
    }

    @Override
    public void onConfirm() {
        // This activity's response to any confirmation is to finish, so every message dialog shown
        // through showMessageDialog ends the screen once confirmed.
        finish();
    }

    @Override
    public void removeListener(Listener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public void addListener(Listener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public boolean isActive() {
        // Always reports true, whatever the lifecycle state.
        return true;
    }

    /**
     * Uses the application context so the controller does not hold this activity. Called from
     * onCreate, from the grant branch for code 101 and from onResume when the field is null.
     */
    private void initPluginManager() {
        pluginManager = new ConnectionController(getApplicationContext());
        pluginManager.enablePlugin();
    }

    /**
     * Selects the tab stored under LAST_FUNCTION_KEY (default "eq") or, if no such tab is
     * registered, stays on the current one. For example, stored "eq" with only "fad_bal"
     * registered gives defaultTab "fad_bal"; that is already current, so onTabChanged is called
     * directly, because TabHost fires no change when the selected index does not move.
     */
    private void restoreLastTab() {
        if (this.tabHost == null) {
            return;
        }

        String currentTabTag = tabHost.getCurrentTabTag();

        if (currentTabTag == null) {
            return;
        }

        String defaultTab = PreferenceHelper.getPreferences(
                getApplicationContext())
                .getString(
                        getString(R.string.LAST_FUNCTION_KEY),
                        "eq");

        if (tabManager.tabs.get(defaultTab) == null) {
            defaultTab = tabHost.getCurrentTabTag();
        }

        if (currentTabTag.equals(defaultTab)) {
            tabManager.onTabChanged(defaultTab);
        } else {
            tabHost.setCurrentTabByTag(defaultTab);
        }
    }

    /**
     * Creates the TabManager and, when a saved bundle exists, re-adds the saved tabs in order. A
     * fresh start adds no tabs here; initTabs adds them once the controller reports event 4.
     * titles must be at least as long as tags, as onSaveInstanceState writes them.
     */
    private void initTabHost(Bundle savedState) {
        // Setup tab host
        this.tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();
        tabManager = new TabManager(this, tabHost, R.id.realtabcontent);

        if(savedState != null){
            ArrayList<String> tags = savedState.getStringArrayList("TAB_TAGS");
            ArrayList<String> titles = savedState.getStringArrayList("TAB_TITLES");
            if (tags != null) {
                for (int i = 0; i < tags.size(); i++) {
                    TabSpec t = createTabSpec(tabHost, tags.get(i), titles.get(i));
                    // Only "fad_bal" maps to FaderBalanceFragment. Any other saved tag gets
                    // CalveZoFragment.
                    Class<?> c = tags.get(i).equals("fad_bal") ?
                            FaderBalanceFragment.class :
                            CalveZoFragment.class;
                    tabManager.addTab(t, titles.get(i), c, null);
                }
            }
        }
    }

    /**
     * True when any supported type reported by the controller is a FaderSettingType.
     */
    private boolean hasFaderBalanceTab() {
        for (DeviceType type : pluginManager.getSupportedTypes()) {
            if (type instanceof FaderSettingType) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any supported type reported by the controller is a ListeningSettingType.
     */
    private boolean hasCalveZoTab() {
        for (DeviceType type : pluginManager.getSupportedTypes()) {
            if (type instanceof ListeningSettingType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on event 4 and changes nothing once any tab exists, for example tabs restored by
     * initTabHost. Otherwise it adds the fader/balance tab before the listening-position tab, each
     * only when a matching supported type exists. removeTab in the else branches returns false
     * unless that tag is registered.
     */
    private void initTabs() {

        if (!TextUtils.isEmpty(tabHost.getCurrentTabTag())) {
            return;
        }

        if (hasFaderBalanceTab()) {
            TabSpec spec = createTabSpec(tabHost, "fad_bal", getString(R.string.SoundMenuFaderBalance));
            tabManager.addTab(spec, getString(R.string.SoundMenuFaderBalance), FaderBalanceFragment.class, null);
        } else {
            tabManager.removeTab("fad_bal");
        }

        if (hasCalveZoTab()) {
            TabSpec spec = createTabSpec(tabHost, "listening_position", getString(R.string.SoundMenuCalveZo));
            tabManager.addTab(spec, getString(R.string.SoundMenuCalveZo), CalveZoFragment.class, null);
        } else {
            tabManager.removeTab("listening_position");
        }
    }

    /**
     * The label is set twice: first as plain text, then replaced by an inflated custom_tab_widget
     * view whose title TextView carries the same text. The view is inflated without a parent.
     */
    @SuppressLint("InflateParams")
    private TabSpec createTabSpec(final TabHost tabHost, String tabTag,
                                  String tabLabelTxt) {
        TabSpec tabSpec = tabHost.newTabSpec(tabTag).setIndicator(tabLabelTxt);

        View tabIndicator = getLayoutInflater().inflate(R.layout.custom_tab_widget, null);
        TextView tabLabel = (TextView) tabIndicator.findViewById(android.R.id.title);
        tabLabel.setText(tabLabelTxt);
        tabSpec.setIndicator(tabIndicator);

        return tabSpec;
    }

    private void openAbout() {
        Intent aboutIntent = new Intent(this, AboutActivity.class);
        aboutLauncher.launch(aboutIntent);
    }

    private void onAboutResult(ActivityResult result) {
        // Stores whatever code AboutActivity returns, including a cancel from Back; only 2 changes
        // the behaviour of onResume and onPause.
        this.aboutResult = result.getResultCode();
    }

    /**
     * Keeps the tabs in insertion order and swaps each tab's fragment in and out of the container.
     * The TabHost only shows empty placeholder views, while onTabChanged detaches the old fragment
     * and adds or attaches the new one. The activity is held weakly: most helpers return null or
     * do nothing once it is gone, while onTabChanged and saveLastTab throw IllegalStateException.
     */
    public static class TabManager implements OnTabChangeListener {

        /**
         * Insertion order sets the saved tab order and the order in which removeTab rebuilds the
         * TabHost.
         */
        private final LinkedHashMap<String, TabInfo> tabs = new LinkedHashMap<String, TabInfo>();

        private WeakReference<Activity> activityRef;
        private final TabHost tabHost;
        private final int containerId;
        /**
         * The tab whose fragment is attached; it stays null until the first onTabChanged.
         */
        private TabInfo currentTab;

        public TabManager(final AppCompatActivity activity, final TabHost tabHost,
                          final int containerId) {
            this.activityRef = new WeakReference<Activity>(activity);
            this.tabHost = tabHost;
            this.containerId = containerId;

            tabHost.setOnTabChangedListener(this);
        }

        /**
         * Pops the top back-stack entry asynchronously; the tab transactions made here are never
         * added to the back stack.
         */
        private void popBackStack() {
            final AppCompatActivity activity = (AppCompatActivity) getActivity();
            if (activity != null) {
                activity.getSupportFragmentManager().popBackStack();
            }
        }

        private Fragment findFragment(final String tag) {
            final AppCompatActivity activity = (AppCompatActivity) getActivity();
            if (activity != null) {
                return activity.getSupportFragmentManager()
                        .findFragmentByTag(tag);
            }
            return null;
        }

        private Activity getActivity() {
            return activityRef.get();
        }

        /**
         * Builds the same indicator as the activity's createTabSpec. Without a live activity it
         * returns a bare spec with no indicator.
         */
        @SuppressLint("InflateParams")
        private TabSpec createTabSpec(String tabTag, String tabLabelTxt) {
            Activity activity = activityRef.get();
            if (activity == null) {
                return tabHost.newTabSpec(tabTag);
            }
            TabSpec tabSpec = tabHost.newTabSpec(tabTag).setIndicator(
                    tabLabelTxt);

            View tabIndicator = activity.getLayoutInflater().inflate(R.layout.custom_tab_widget, null);
            TextView tabLabel = (TextView) tabIndicator.findViewById(android.R.id.title);
            tabLabel.setText(tabLabelTxt);
            tabSpec.setIndicator(tabIndicator);

            return tabSpec;
        }

        /**
         * Persists the tag under LAST_FUNCTION_KEY for restoreLastTab, and throws if the activity
         * has been collected.
         */
        private void saveLastTab(TabInfo tabInfo) {
            Activity activity = activityRef.get();
            if (activity == null) {
                throw new IllegalStateException();
            }
            SharedPreferences.Editor editor = PreferenceHelper
                    .getPreferences(activity.getApplicationContext())
                    .edit();
            editor.putString(activity.getString(R.string.LAST_FUNCTION_KEY),
                    tabInfo.tag);
            editor.apply();
        }

        /**
         * Registers a tab with an empty placeholder content. A fragment the fragment manager
         * already holds under this tag, as after recreation, is reused but detached first, so that
         * only onTabChanged attaches it. Re-adding an existing tag replaces its TabInfo while
         * keeping its original position in the map.
         */
        public void addTab(TabSpec tabSpec, String title, Class<?> clss,
                           Bundle args) {
            tabSpec.setContent(new EmptyTabContentFactory(getActivity()));
            String tag = tabSpec.getTag();

            TabInfo info = new TabInfo(tag, title, clss, args);

            info.fragment = findFragment(tag);
            if (info.fragment != null && !info.fragment.isDetached()) {
                FragmentManager fm = getFragmentManager();
                if (fm != null) {
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.detach(info.fragment);
                    ft.commit();
                }
            }

            // Must come before tabHost.addTab: adding the first tab makes TabHost select it and
            // call onTabChanged, which looks the tag up in this map.
            tabs.put(tag, info);

            tabHost.addTab(tabSpec);
        }

        FragmentManager getFragmentManager() {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            if (activity != null) {
                return activity.getSupportFragmentManager();
            }
            return null;
        }

        /**
         * Returns keys in insertion order, index-aligned with getTabTitles.
         */
        public ArrayList getTabTags() {
            ArrayList<String> tags = new ArrayList<String>();
            for (Entry<String, TabInfo> tabInfo : tabs.entrySet()) {
                tags.add(tabInfo.getKey());
            }
            return tags;
        }

        /**
         * Returns titles in the same order as getTabTags.
         */
        public ArrayList getTabTitles() {
            ArrayList<String> titles = new ArrayList<String>();
            for (Entry<String, TabInfo> tabInfo : tabs.entrySet()) {
                String title = tabInfo.getKey();
                titles.add(tabInfo.getValue().title);
            }
            return titles;
        }

        /**
         * Removes the tag and detaches its fragment if it is added, then rebuilds the TabHost from
         * the remaining tabs, since TabHost has no removal of a single tab. An unknown tag returns
         * false and changes nothing.
         */
        public boolean removeTab(String tag) {
            if (tabs.containsKey(tag)) {
                tabs.remove(tag);
                Fragment f = findFragment(tag);
                if (f != null && f.isAdded()) {
                    FragmentManager fm = getFragmentManager();
                    if (fm != null) {
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.detach(f);
                        ft.commit();
                    }
                }
                // clearAllTabs resets the current index, so adding the first remaining tab selects
                // it again and fires onTabChanged.
                tabHost.clearAllTabs();
                // Add left tabs again
                for (Entry<String, TabInfo> tabInfo : tabs.entrySet()) {
                    TabSpec tabSpec = createTabSpec(tabInfo.getKey(), tabInfo.getValue().title);
                    tabHost.addTab(tabSpec);
                }
                return true;
            }
            return false;
        }

        @Override
        public void onTabChanged(String tabId) {
            Activity activity = activityRef.get();
            if (activity == null) {
                throw new IllegalStateException();
            }
            TabInfo newTab = tabs.get(tabId);

            TabInfo oldTab = currentTab;

            if (oldTab != null && newTab != null
                    && oldTab.tag.equals(newTab.tag)) {
                return;
            }

            FragmentManager fm = getFragmentManager();
            if (fm == null) {
                return;
            }

            FragmentTransaction ft = fm.beginTransaction();

            if (currentTab != null && currentTab.fragment != null) {
                ft.detach(currentTab.fragment);
            }

            if (newTab != null) {
                if (newTab.fragment == null) {
                    // New fragments get a bundle holding only the current session's UniqueId under
                    // BundleKeyUniqueId. setArguments replaces the instantiated args, and this
                    // step needs the host to be an EvPluginMainActivity whose controller has a
                    // current session.
                    newTab.fragment = Fragment.instantiate(getActivity(),
                            newTab.clazz.getName(), newTab.args);

                    EvPluginMainActivity evPluginActivity = (EvPluginMainActivity) activity;

                    UniqueId uniqueId = evPluginActivity
                            .pluginManager
                            .getCurrentSession()
                            .getUniqueId();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("BundleKeyUniqueId", uniqueId);
                    newTab.fragment.setArguments(bundle);
                    ft.add(containerId, newTab.fragment, newTab.tag);
                } else {
                    ft.attach(newTab.fragment);
                }
            }

            currentTab = newTab;
            ft.commit();
            popBackStack();

            // Only real switches are persisted. The first selection at startup, when oldTab is
            // null, does not overwrite the stored tab.
            if (oldTab != null && !oldTab.tag.equals(currentTab.tag)) {
                saveLastTab(currentTab);
            }
        }

        /**
         * fragment is filled lazily, by addTab's lookup or by the first onTabChanged, and then
         * kept so later switches attach it instead of recreating it.
         */
        static final class TabInfo {
            private final String tag;
            private final Class<?> clazz;
            private final Bundle args;
            private final String title;
            private Fragment fragment;

            TabInfo(String tag, String title, Class<?> clazz, Bundle args) {
                this.tag = tag;
                this.title = title;
                this.clazz = clazz;
                this.args = args;
            }
        }

        /**
         * Gives TabHost a zero-size blank view per tab, because the real content lives in
         * fragments placed in the container.
         */
        static class EmptyTabContentFactory implements TabContentFactory {
            WeakReference<Context> contextRef;

            public EmptyTabContentFactory(Context context) {
                contextRef = new WeakReference<Context>(context);
            }

            @Override
            public View createTabContent(String tag) {
                Context context = contextRef.get();
                if (context == null) {
                    return null;
                }
                View v = new View(context);
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }

        }
    }

    /**
     * Turns the controller's integer events into calls on the activity, which it holds weakly so
     * the registered listener does not keep the activity alive. Codes outside 0 to 10 are ignored,
     * as are events after the activity has been collected; codes 0, 2 and 6 map to empty handlers.
     */
    protected static class ActivityEventForwarder implements EventListener2 {
        WeakReference<EvPluginMainActivity> activityRef = null;

        public ActivityEventForwarder(EvPluginMainActivity activity) {
            this.activityRef = new WeakReference<EvPluginMainActivity>(activity);
        }

        @Override
        public void onStateChanged(int event) {
            if (activityRef == null) {
                return;
            }
            EvPluginMainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (event) {
            case 0:
                activity.onStateNone();
                break;
            case 1:
                activity.connectDevice();
                break;
            case 2:
                activity.onStateUnused();
                break;
            case 3:
                activity.showProgress();
                break;
            case 4:
                activity.hideProgressAndInitTabs();
                break;
            case 5:
                activity.onStateIdle();
                break;
            case 6:
                activity.onStateIgnored();
                break;
            case 7:
                activity.onDisconnected();
                break;
            case 8:
                activity.onTandemVersionError();
                break;
            case 9:
                activity.onConnectFailed();
                break;
            case 10:
                activity.onConnectTimeout();
                break;

            default:
                break;
            }

        }
    }
    // pre-permission OS dialog
    private final String BT_PRE_DIALOG_REQ_CODE = "request_code__bt_pre";
    /**
     * Request key shared by AfterOsPermissionDialog and its result listener. It must differ from
     * the pre-dialog key so each result reaches its own handler.
     */
    private final String BT_POST_DIALOG_REQ_CODE = "request_code__bt_post";

    private void showTandemVersionError() {
        showMessageDialog(getString(R.string.Common_Caution),
                getString(R.string.ErrMsg_TandemLinkVersion),
                "protocol_version_error");
    }

    private void showProgress(){
        progressBar.setVisibility(View.VISIBLE);
    }

    private void onConnectTimeout() {
        showConnectTimeout();
    }
    private void onStateIdle() {
        showDisconnectMessage();
    }
    private void onStateUnused() {}
    private void onStateIgnored() {}
    private void onConnectFailed() {
        showConnectFailed();
    }
    private void onTandemVersionError() {
        showTandemVersionError();
    }
    private void onStateNone() {}

    private void onDisconnected() {
        showDisconnectMessage();
    }

    /**
     * Handles event 4: hides the spinner, adds the tabs that the controller's supported types call
     * for, then selects the remembered tab.
     */
    private void hideProgressAndInitTabs(){
        progressBar.setVisibility(View.INVISIBLE);
        initTabs();
        restoreLastTab();
    }

    /**
     * Handles event 1 by asking the controller to connect.
     */
    private void connectDevice(){
        pluginManager.connect();
    }

    private void showConnectFailed(){
        showMessageDialog(null, getString(R.string.ErrMsg_SPP_ConnectFailed), "connection_error");
    }
    /**
     * Shows the same text as a connect failure, but under its own tag, so each tag replaces only
     * an earlier dialog of its own kind.
     */
    private void showConnectTimeout() {
        showMessageDialog(null, getString(R.string.ErrMsg_SPP_ConnectFailed), "connection_timeout");
    }
    private void showDisconnectMessage() {
        showMessageDialog(null, getString(R.string.DisConnectMessage), "disconnection_notification");
    }

    /**
     * Removes any earlier dialog with the same tag in the same transaction, so repeated events
     * leave at most one dialog per tag; show commits that transaction.
     */
    private void showMessageDialog(String title, String message, String tag) {
        FragmentManager manager = getSupportFragmentManager();
        final FragmentTransaction transaction = manager.beginTransaction();
        Fragment prev = manager.findFragmentByTag(tag);
        if (prev != null) transaction.remove(prev);
        final DialogFragment newFragment = ConfirmDialogFragment.newInstance(title, message);
        newFragment.show(transaction, tag);
    }
    /**
     * Below Android 13 notifications need no runtime permission, so it reports true. From 13 on it
     * checks whether notifications are enabled for the app, which also reflects the user turning
     * them off in settings.
     */
    private boolean hasNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            NotificationManagerCompat manager = NotificationManagerCompat.from(this);
            return manager.areNotificationsEnabled();
        }
        return true;
    }
    // show BT OS pre-permission OS dialog
    private void showBtPreDialog() {
        // runOnUiThread runs the call at once when already on the main thread, and posts it
        // otherwise.
        runOnUiThread(this::showBeforeOsPermissionDialog);
    }

    // ask for the BT permissions once the pre-permission dialog returns its result
    private void onBtPreResult(String requestKey, Bundle result) {
        // Any result from the pre-dialog, whatever its bundle holds, leads to the system request
        // for CONNECT and SCAN under code 101.
        if (BT_PRE_DIALOG_REQ_CODE.equals(requestKey)) {
            runOnUiThread(() -> {
                ActivityCompat.requestPermissions(this,
                        new String[]{
                                Manifest.permission.BLUETOOTH_CONNECT,
                                Manifest.permission.BLUETOOTH_SCAN},
                        101);
            });
        }
    }

    // show BT OS pre-permission alert dialog
    private void showBeforeOsPermissionDialog() {
        DialogFragment dialog = BeforeOsPermissionDialog.newInstance(BT_PRE_DIALOG_REQ_CODE);
        // Tied to this activity's lifecycle: results arrive only while it is at least STARTED, and
        // registering again under the same key replaces the earlier listener.
        getSupportFragmentManager().setFragmentResultListener(
                BT_PRE_DIALOG_REQ_CODE,
                this,
                (key, result) -> {
                    onBtPreResult(key, result);
                }
        );

        dialog.show(getSupportFragmentManager(), null);
    }

    // show BT permission denied
    private void showBtPermissionDenied() {
        runOnUiThread(() -> {
            // show permission settings fragment
            showPermissionNotAllowed();
        });
    }

    private void removePermissionFragment() {
        FragmentManager manager = getSupportFragmentManager();
        final FragmentTransaction transaction = manager.beginTransaction();
        // The tag matches the one used in showPermissionNotAllowed.
        PermissionSettingsFragment frag = (PermissionSettingsFragment) manager.findFragmentByTag("permissionNotAllow");
        if (frag != null) {
            transaction.remove(frag);
        }
        // Commits even when no fragment was found, which makes an empty transaction.
        transaction.commit();
    }
    // remove the permission fragment on the UI thread
    private void requestBtPermissions() {
        runOnUiThread(this::removePermissionFragment);
    }

    // BT OS post-permission OS dialog event
    private void onBtPostResult(String requestKey, Bundle result) {
        // Any result from the post-permission dialog leads back to the permission settings screen.
        if (BT_POST_DIALOG_REQ_CODE.equals(requestKey)) {
            runOnUiThread(() -> {
                onBtPostConfirmed();
            });
        }
    }

    // BT OS post-permission dialog confirmation event
    private void onBtPostConfirmed() {
        showBtPermissionDenied();
    }

    // show BT post-permission dialog
    private void showNotificationDenied() {
        runOnUiThread(this::showAfterOsPermissionDialog);
    }

    // show after permission OS alert dialog
    private void showAfterOsPermissionDialog() {
        DialogFragment dialog = AfterOsPermissionDialog.newInstance(BT_POST_DIALOG_REQ_CODE);
        getSupportFragmentManager().setFragmentResultListener(
                BT_POST_DIALOG_REQ_CODE,
                this,
                (key, result) -> {
                    onBtPostResult(key, result);
                }
        );

        dialog.show(getSupportFragmentManager(), null);
    }

    // show dialog after the notification permission was denied
    private void showNotificationPermissionDialog() {
        runOnUiThread(this::showNotificationRequestDialog);
    }

    // Notification permission denied dialog
    private final String NOTIFICATION_DIALOG_REQ_CODE="request_code_notification_post";
    private void showNotificationRequestDialog(){
        DialogFragment dialog = NotificationPermissionDialog.newInstance(NOTIFICATION_DIALOG_REQ_CODE);
        getSupportFragmentManager().setFragmentResultListener(
                NOTIFICATION_DIALOG_REQ_CODE,
                this,
                (requestKey,result)->{
                    if(NOTIFICATION_DIALOG_REQ_CODE.equals(requestKey)){
                        runOnUiThread(()->{
                            onNotificationResult(result);
                        });
                    }
                }
        );
        dialog.show(getSupportFragmentManager(),null);
    }
    private void onNotificationResult(Bundle result) {
        // button 1 of the dialog opens the app settings
        int which = result.getInt("bundle_key_which");
        // Only which equal to 1 opens app settings; any other value, or a missing key read as 0,
        // does nothing further.
        if (which == 1) {
            openAppSettings();
        }
    }

    // open app's system settings page
    private void openAppSettings() {
        // Opens this package's details page in system settings, where the user can allow
        // notifications after a denial.
        Intent openAppSettings= new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        openAppSettings.setData(uri);
        startActivity(openAppSettings);
    }
    // show permission fragment on the screen
    private void showPermissionNotAllowed(){
        FragmentManager manager = getSupportFragmentManager();
        final FragmentTransaction transaction = manager.beginTransaction();
        // replace puts the settings fragment into the same container the tab fragments use,
        // removing whatever fragment is there.
        transaction.replace(R.id.realtabcontent, new PermissionSettingsFragment(), "permissionNotAllow");
        transaction.commit();
    }
}
