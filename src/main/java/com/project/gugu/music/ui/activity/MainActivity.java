/*
 * Hosts the app's main screen: a five-page ViewPager kept in step with a bottom navigation bar, a
 * toolbar whose title, search bar and menu items change with the page, and a first-run guide
 * carousel. Navigation taps call setCurrentItem, and page changes call back into onPageSelected,
 * which reselects the matching nav item and sets toolbar visibility, so both mappings must keep
 * the same index order. Lifecycle callbacks forward to AdHelper and throttle native-ad preloading.
 * Event-bus events set the reward-ad flag that gates the no-ad menu item, adjust the pager's
 * bottom margin, and can reopen the guide.
 */
package com.project.gugu.music.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.kobakei.ratethisapp.RateThisApp;
import com.project.gugu.music.R;
import com.project.gugu.music.app.App;
import com.project.gugu.music.mvvm.ui.activity.BaseAdActivity;
import com.project.gugu.music.mvvm.utils.ViewModelFactory;
import com.project.gugu.music.mvvm.viewmodel.MyMusicViewModel;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.service.eventbus.events.EventBusEvent;
import com.project.gugu.music.service.eventbus.events.MarginBottomUpdateEvent;
import com.project.gugu.music.ui.adapter.MyFragmentViewPagerAdapter;
import com.project.gugu.music.ui.dialog.NoAdDialog;
import com.project.gugu.music.utils.AdHelper;
import com.project.gugu.music.utils.CommonUtil;
import com.project.gugu.music.utils.NavigationHelper;
import com.project.gugu.music.utils.PrefsUtils;
import com.project.gugu.music.utils.YYConstants;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.yuyakaido.android.rxmedialoader.util.PermissionUtil;
import com.zhouwei.mzbanner.MZBannerView;
import com.zhouwei.mzbanner.holder.MZViewHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends BaseAdActivity implements ViewPager.OnPageChangeListener, EasyPermissions.PermissionCallbacks {
    public static final boolean DEBUG = false;
    /**
     * Only the record-audio permission, passed to requestPermissions in verifyPermissions before
     * the recognition screen can open.
     */
    private static String[] PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO
    };
    /**
     * Guide images in carousel order; the last index (2 here) is the page that shows the enter
     * button.
     */
    public static final int[] GUIDES = {
            R.mipmap.guide01,
            R.mipmap.guide02,
            R.mipmap.guide03};
    @BindView(R.id.nav_view)
    BottomNavigationView navView;
    @BindView(R.id.toolbar)
    androidx.appcompat.widget.Toolbar toolbar;
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_search)
    TextView tvSearchbar;
    @BindView(R.id.toolbar_shadow)
    View toolbar_shadow;
    @BindView(R.id.banner)
    MZBannerView mMZBanner;

    private MyFragmentViewPagerAdapter viewPagerAdapter;
    private MenuItem menu_noad;
    private MenuItem menu_acr;
    /**
     * Becomes false only while the search page (index 3) is selected, hiding the no-ad menu item
     * there.
     */
    private boolean noadEnabled = true;
    /**
     * Set only by event type 0; the no-ad item stays hidden until it is true, even when
     * noadEnabled is true.
     */
    private boolean mRewardAdLoaded = false;
    /**
     * Starts at 0, so the first onResume always preloads because the elapsed time far exceeds 120
     * seconds.
     */
    private long nativeAdPreloadTime = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Binding must come first, because every later step in onCreate and init uses the bound
        // views.
        ButterKnife.bind(this);
        initTopBanner(false);

        // Looks up the same view as the bound toolbar field; this local copy is only used to
        // install it as the action bar.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // 设置不显示ActionBar的默认标题
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle(null);
        }
        
        // init runs after the action bar is set, so onCreateOptionsMenu may run later and
        // menu_noad and menu_acr can still be null when the first page is selected.
        init();
        PermissionUtil.checkNotificationsEnabled(this);
    }


    @Override
    protected void onResume() {
        AdHelper.getInstance().onResume(this);
        super.onResume();


        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean languageChanged = sharedPref.getBoolean(YYConstants.KEY_LANGUAGE_CHANGE, false);
        // The flag is cleared before recreate is posted, so the recreated activity's own onResume
        // does not recreate again.
        if (languageChanged) {
            sharedPref.edit().putBoolean(YYConstants.KEY_LANGUAGE_CHANGE, false).apply();
            App.getApp().setSettingLanguage(true);
            // Posting defers recreate until after onResume has finished rather than tearing the
            // activity down mid-callback.
            new Handler(Looper.getMainLooper()).post(this::recreate);
        }

        AdHelper.getInstance().showInterstitialAd(this, () -> {});

        // Preloads at most once per 120 * 1000 = 120000 ms; a resume 90 s after the last preload
        // skips it, one at 130 s runs it.
        if ((System.currentTimeMillis() - nativeAdPreloadTime) > 120 * 1000) {
            // 查询预载广告原生广告
            AdHelper.getInstance().preloadNativeAds(this)
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(data -> {}, error -> error.printStackTrace());
            // The timestamp is taken when the request starts, not when it succeeds, so a failed
            // preload still waits the full interval.
            nativeAdPreloadTime = System.currentTimeMillis();
        }
    }

    @Override
    public int getBottomPosY() {
        // Adds one pixel to the bottom bar height; a 56 px dimension gives 57.
        return getResources().getDimensionPixelOffset(R.dimen.bottom_title_bar_height) + 1;
    }

    @Override
    public void onPause() {
        AdHelper.getInstance().onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        AdHelper.getInstance().onDestroy(this);
        super.onDestroy();
        mMZBanner.remove();

        // Detaching the adapter and this listener drops the pager's references to the fragment
        // adapter and the activity.
        viewPager.setAdapter(null);
        viewPager.removeOnPageChangeListener(this);
        viewPagerAdapter = null;
    }

    private void init() {
        viewPagerAdapter = new MyFragmentViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.addOnPageChangeListener(this);
        // With five pages, a limit of 4 keeps every page alive whichever one is current, so
        // switching tabs does not rebuild fragments.
        viewPager.setOffscreenPageLimit(4);

        // 先激活你的Handler
        navView.setOnNavigationItemSelectedListener( mOnNavigationItemSelectedListener ) ;

        // Without the permission the app opens on the download page with the toolbar and its
        // shadow hidden; otherwise it opens on discovery.
        if( AppConfig.getInstance().hasPermission() ) {
            navView.setSelectedItemId(R.id.nav_discovery);
        } else {
            toolbar.setVisibility(View.GONE);
            toolbar_shadow.setVisibility(View.GONE);
            navView.setSelectedItemId(R.id.nav_download);
        }

        navView.setItemHorizontalTranslationEnabled(false);

        // A null tint list keeps the icons' own colours instead of the bar's tint.
        navView.setItemIconTintList(null);

        toolbar.setTitle("");
        tvSearchbar.setOnClickListener((View v) -> NavigationHelper.openSearch(this,null) );

        // The first-open flag is cleared right after showing, so the guide appears once; if the
        // app is not downloadable the flag stays true and is checked again next launch.
        if ( PrefsUtils.getBoolean(YYConstants.KEY_FIRST_OPEN, true) && AppConfig.getInstance().isDownloadable() ) {
            showDLGuide();
            PrefsUtils.putBoolean(YYConstants.KEY_FIRST_OPEN, false);
        }


        // Passes 5 and 10 as the library's install-day and launch-count criteria that must be met
        // before the rating dialog is shown.
        RateThisApp.Config config = new RateThisApp.Config(5, 10);
        config.setTitle(R.string.rate_title);
        config.setMessage(R.string.rate_message);
        config.setYesButtonText(R.string.rate_btn_yes);
        config.setNoButtonText(R.string.rate_btn_no);
        config.setCancelButtonText(R.string.rate_btn_cancel);
        config.setUrl(AppConfig.getInstance().getUrl_google_play());
        RateThisApp.init(config);
        RateThisApp.onCreate(this);
        RateThisApp.showRateDialogIfNeeded(this, R.style.AlertDialogCustom);

        // When downloads are unavailable the float-window preference is forced on; the check only
        // skips a redundant write.
        if ( !AppConfig.getInstance().isDownloadable() ) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            boolean enableFloat = preferences.getBoolean(YYConstants.ENABLED_FLOAT_WINDOW_KEY, false);
            if ( !enableFloat ) {
                preferences.edit().putBoolean(YYConstants.ENABLED_FLOAT_WINDOW_KEY, true).apply();
            }
        }

        //初始化广告
        AdHelper.getInstance().initAndLoadRewardAd(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main_fragment_menu, menu);
        // Kept so onPageSelected and the event handler can toggle these items; both stay null
        // until the menu is created.
        menu_noad = menu.findItem(R.id.action_noAd);
        menu_acr = menu.findItem(R.id.action_acr);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_acr: {
                gotoACRCloud();
                return true;
            }
            case R.id.action_noAd: {
                showNoAdDialog();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);

    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        boolean hideSearchbar = false;
        // Reset on every page change so it is false only for the search page chosen below.
        noadEnabled = true;
        boolean showToolbar;
        boolean showACR;

        switch (position) {
            case 0: {//下载
                // Reselecting the nav item fires mOnNavigationItemSelectedListener, which sets the
                // title and asks the pager for this same index.
                navView.setSelectedItemId(R.id.nav_download);
                showToolbar = false;
                showACR = false;
                break;
            }
            case 1: {
                navView.setSelectedItemId(R.id.nav_my_music);
                showToolbar = true;
                showACR = true;
                break;
            }
            case 2: {//发现
                navView.setSelectedItemId(R.id.nav_discovery);
                showToolbar = true;
                showACR = true;
                break;
            }
            case 3: {//搜索
                navView.setSelectedItemId(R.id.nav_search);
                hideSearchbar = true;
                noadEnabled = false;
                showToolbar = true;
                showACR = false;
                break;
            }
            case 4: {//我的
                navView.setSelectedItemId(R.id.nav_mine);
                showToolbar = true;
                showACR = true;
                break;
            }
            // An index outside 0 to 4 leaves the nav selection alone and shows the toolbar and
            // recognition item.
            default:{
                showToolbar = true;
                showACR = true;
            }
        }

        // The search page swaps the title for the search bar; every other page shows the title
        // instead.
        if (hideSearchbar) {
            tvTitle.setVisibility(View.GONE);
            tvSearchbar.setVisibility(View.VISIBLE);
        } else {
            tvSearchbar.setVisibility(View.GONE);
            tvTitle.setVisibility(View.VISIBLE);
        }

        // Both flags are required: on page 3 the item stays hidden even after a reward ad has
        // loaded.
        if (menu_noad != null) menu_noad.setVisible(noadEnabled && mRewardAdLoaded);
        if (menu_acr != null) menu_acr.setVisible(showACR);

        if ( showToolbar ){
            toolbar.setVisibility(View.VISIBLE);
            toolbar_shadow.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
            toolbar_shadow.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


    @Override
    public boolean onKeyUp( int keyCode, KeyEvent event ) {
        // Back moves the whole task behind other apps instead of finishing, so this activity stays
        // alive, then hands off to the float window.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP ) {
            moveTaskToBack(true);
            switchToFloatWindow();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // Shown only when some permission was permanently denied, because the system will no
            // longer prompt for it.
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs the return from the settings screen; the permission is checked again on the
        // next verifyPermissions call.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            Log.d(TAG, "returned from app settings to activity");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    public void showDLGuide() {
        // Does nothing if the banner view is missing or downloads are unavailable, so event-driven
        // calls are harmless in that state.
        if (mMZBanner == null || !AppConfig.getInstance().isDownloadable() ) return;

        List<Integer> bannerDatas = new ArrayList<>();
        for (int i = 0; i < GUIDES.length; i++) {
            bannerDatas.add(GUIDES[i]);
        }

        // 设置指示器样式（选中和默认）
        mMZBanner.setIndicatorRes(R.drawable.yy_indicator_normal, R.drawable.yy_indicator_selected);

        // 设置轮播页面和数据
        mMZBanner.setPages(bannerDatas, BannerViewHolder::new);

        // 设置指示器
        mMZBanner.setIndicatorVisible(true);
        mMZBanner.setVisibility(View.VISIBLE);
    }

    // 创建一个ViewHolder，用于显示图片
    private class BannerViewHolder implements MZViewHolder<Integer> {
        private ImageView mImageView;
        private Button btn_enter;

        @Override
        public View createView(Context context) {
            // 根据布局文件实例化View
            View view = LayoutInflater.from(context).inflate(R.layout.item_guide_banner, null);
            mImageView = view.findViewById(R.id.banner_image);
            btn_enter = view.findViewById(R.id.btn_enter);
            return view;
        }

        @Override
        public void onBind(Context context, int position, Integer data) {
            // A failed bitmap read is reported to Crashlytics and the page is left without a new
            // image instead of crashing the carousel.
            try {
                // 从资源中读取图片并设置给ImageView
                Bitmap bitmap = CommonUtil.readBitmap(MainActivity.this, data);
                mImageView.setImageBitmap(bitmap);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            // Only the last guide page (position 2 for three images) shows the enter button;
            // INVISIBLE keeps its layout space on other pages.
            if (position == GUIDES.length - 1) {
                btn_enter.setVisibility(View.VISIBLE);
            } else {
                btn_enter.setVisibility(View.INVISIBLE);
            }

            btn_enter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the guide just hides the carousel; its pages remain set.
                    mMZBanner.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onEventMainThread(EventBusEvent event){
        super.onEventMainThread(event);
        switch (event.getEventType()) {
            // Marks the reward ad ready; the item is shown only if the current page allows it,
            // matching the rule in onPageSelected.
            case 0: {// reward ad loaded
                mRewardAdLoaded = true;
                if (menu_noad != null) menu_noad.setVisible(noadEnabled);
                break;
            }
            case 5: {// show download guide
                showDLGuide();
                break;
            }
        }
    }

    @Override
    public void onEventSticky(EventBusEvent event){
        // A bottom-margin event reserves space under the pager equal to the bottom layout's height
        // while that layout shows, and removes it otherwise.
        if (event instanceof MarginBottomUpdateEvent) {
            if ( ((MarginBottomUpdateEvent)event).isShowed() ){
                int fullHeight = getResources().getDimensionPixelOffset(R.dimen.bottom_layout_height);
                setMargins(viewPager,0,0,0, fullHeight);
            } else  {
                setMargins(viewPager,0,0,0,0);
            }

        } else if ( event.getEventType() == 5 ) {
            showDLGuide();
        }
    }


    /**
     * Maps each nav item to its page index, in the same order onPageSelected uses in reverse;
     * unknown items return false and are not selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // The toolbar title always follows the selected nav item's title.
            if (tvTitle != null) tvTitle.setText(item.getTitle());
            switch (item.getItemId()) {
                case R.id.nav_download:
                    viewPager.setCurrentItem(0);
                    return true;
                case R.id.nav_my_music:
                    viewPager.setCurrentItem(1);
                    return true;
                case R.id.nav_discovery:
                    viewPager.setCurrentItem(2);
                    return true;
                case R.id.nav_search:
                    viewPager.setCurrentItem(3);
                    return true;
                case R.id.nav_mine:
                    viewPager.setCurrentItem(4);
                    return true;
            }
            return false;
        }
    };

    public void showNoAdDialog() {
        // Skips the dialog when the activity is finishing or destroyed, since its window can no
        // longer show one.
        if (isFinishing()) return;
        if (isDestroyed()) return;
        // The dialog hands the chosen ad type straight to AdHelper to play a reward ad.
        new NoAdDialog(this, 0, (adType) -> AdHelper.getInstance().showRewardAd(this, adType) ).show();
    }

    public void gotoACRCloud() {
        // Opens the recognition screen only when the audio permission is already held; otherwise a
        // request is made and the user must tap again.
        if ( verifyPermissions() ){
            Intent intent = new Intent(this, ACRActivity.class );
            startActivity(intent);
        }
    }

    public boolean verifyPermissions() {
        // Check if we have the record audio permission
        boolean permission = EasyPermissions.hasPermissions(this,Manifest.permission.RECORD_AUDIO);
        // Uses request code 1; the result reaches onRequestPermissionsResult, which only defers to
        // the superclass here.
        if (!permission) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    this,
                    PERMISSIONS,
                    1
            );
            return false;
        }
        return true;
    }


    /**
     * Both the factory and the provider take the given activity, so every caller passing the same
     * activity receives the one shared MyMusicViewModel stored for it.
     */
    public static MyMusicViewModel obtainViewModel(FragmentActivity activity) {
        // 使用ViewModelFactory去创建ViewModel.
        // 注意这里的activity(AppCompatActivity)同时实现ViewModelStoreOwner,LifecycleOwner
        // 故可以作为参数传递给ViewModelProviders.of()
        ViewModelFactory factory = ViewModelFactory.getInstance(activity.getApplication());
        return ViewModelProviders.of(activity, factory).get(MyMusicViewModel.class);
    }
}
