/*
 * Runs the app's main screen: a header with logo, VIP, settings, custom-face and feedback entries,
 * a bottom tab bar, and a container that holds one fragment per tab tag. Tab changes from the bar,
 * from a deep link in the launch or new intent, and from EventBus TabExtra events all end in
 * switchTab, which hides the current fragment and shows or adds the target. A deep link is parsed
 * into pendingTab and used by handleMainTab for main tabs or handleRouteExtra for other paths;
 * each clears it once used. Login and payment events rebuild the views and queue a one-shot idle
 * warm-up, and the feedback button slides in and out on a five-second timer.
 */
package com.ks.app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.ks.app.R;
import com.ks.app.entity.TabExtra;
import com.ks.app.view.DakaCamUiTabLayout;
import com.ks.app.vm.ServiceEntryViewModel;
import com.ks.base.application.BaseActivity;
import com.ks.base.config.ConfigHelper;
import com.ks.base.entity.BaseWorkTab;
import com.ks.base.event.BaseLoginResultEvent;
import com.ks.base.event.BasePaySuccessEvent;
import com.ks.base.router.RouteNavigator;
import com.ks.base.router.RouteRequest;
import com.ks.base.service.AdRouter;
import com.ks.base.service.CartoonRouter;
import com.ks.base.service.CutoutRouter;
import com.ks.base.service.CustomServiceHelper;
import com.ks.base.service.GalbeRioRouter;
import com.ks.base.service.LoginRouter;
import com.ks.base.service.PayRouter;
import com.ks.base.service.UpgradeRouter;
import com.ks.base.storage.FileStorageManager;
import com.ks.base.ui.ContactUsActivity;
import com.ks.base.utils.ChannelUtils;
import com.ks.base.utils.DeviceInfo;
import com.ks.base.utils.PackageUtils;
import com.ks.common.widget.GradientTextView;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.EventBusUtil;
import com.syridor.common.VideoLogger;

import app.navigation.MainTabPresenter;
import app.navigation.RouteHandler;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered under this path so the router can open this screen by path.
 */
@Route(path = "/app/main")
public class MainActivity extends BaseActivity {

    private ImageView vipLogo;
    private GradientTextView logoText;
    private ImageView settingLogo;
    private DakaCamUiTabLayout tabLayout;

    private TextView customTabIcon;
    private ImageView feedbackIcon;

    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always shows the hint.
     */
    private long lastBackPressTime;
    /**
     * True while the feedback icon is fully slid in. A tap opens feedback only in that state.
     */
    private boolean feedbackShown;
    /**
     * currentFragment and currentTag change together, only after a transaction commits in
     * switchTab. currentTag also makes a repeated switch to the same tab do nothing.
     */
    private Fragment currentFragment;
    private String currentTag;
    private MainTabPresenter tabController;

    private TextView userIdText;
    private ServiceEntryViewModel viewModel;
    /**
     * Deep-link target waiting to be handled. It is set from an intent or an event and set to null
     * once handled.
     */
    private TabExtra pendingTab;


    @Override
    protected boolean shouldUseImmersiveMode() {
        return false;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dakacam_activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved state is not handed to the superclass.
        super.onCreate(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveLoginResp(BaseLoginResultEvent event) {
        initAfterLogin();
    }


    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Registering here lets the login, payment and TabExtra subscribers receive events.
        // onDestroy unregisters.
        EventBusUtil.register(this);
        viewModel = new ViewModelProvider(this).get(ServiceEntryViewModel.class);
        pendingTab = RouteHandler.parseTabExtra(getIntent().getStringExtra("uri"));
        if (!TextUtils.isEmpty(pendingTab.url)) {
            VideoLogger.logObject("路由：首页路由---" + pendingTab.url);
        }
        setTransparentWindowLater();
        setupViews();
        bindListeners();
        observeViewModel();
        // A deep link handed on from the launch screen opens its tab or page now.
        handlePendingTab();
        // Runs once, when the main queue first goes idle, because initFeedbackSdk returns false
        // and the queue then drops the handler.
        Looper.myQueue().addIdleHandler(this::initFeedbackSdk);
    }

    private void setupViews() {
        userIdText = findViewById(R.id.mainpage_userid_text);
        View reportBtn = findViewById(R.id.reportBtn);
        // The report button shows only when reporting is allowed and the channel is exactly
        // "cutout_huawei".
        if (PackageUtils.isReportAllowed() && ChannelUtils.getChannel() != null && ChannelUtils.getChannel().equals("cutout_huawei")) {
            reportBtn.setVisibility(View.VISIBLE);
        } else {
            reportBtn.setVisibility(View.GONE);
        }
        reportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, ContactUsActivity.class);
                startActivity(i);
            }
        });
        logoText = findViewById(R.id.main_logo);
        // A missing or unreadable font asset is caught and logged, and the logo keeps its default
        // typeface.
        try {
            //选择自定义字体
            Typeface logoTypeFace = Typeface.createFromAsset(getAssets(), "fonts/alimama_shuheiti_bold.ttf");
            //设置字体
            logoText.setTypeface(logoTypeFace);
        } catch (Exception e) {
            e.printStackTrace();
        }
        vipLogo = findViewById(R.id.main_vip_logo);
        settingLogo = findViewById(R.id.main_setting_logo);
        feedbackIcon = findViewById(R.id.main_icon_feedback);

        feedbackIcon.setVisibility(isFeedbackAllowed() ? View.VISIBLE : View.GONE);

        // TabLayout
        tabLayout = findViewById(R.id.tabLayout);

        customTabIcon = findViewById(R.id.main_icon_custom);


        logoText.setText(getString(com.ks.base.R.string.main_name));

        boolean onlyShowCutout = ConfigHelper.getInstance().isCutoutType();
        boolean showCustomTab = ConfigHelper.getInstance().isShowCustomTab();
        VideoLogger.infoTagged("gxz", "onlyShowCutout:" + onlyShowCutout + "   showCustomTab:" + showCustomTab);
        // In cutout mode the custom-face entry stays hidden, whatever showCustomTab says.
        if (onlyShowCutout) {
            customTabIcon.setVisibility(View.GONE);
        } else {
            VideoLogger.infoTagged("gxz", "showCustomTab:" + showCustomTab);
            customTabIcon.setVisibility(showCustomTab ? View.VISIBLE : View.GONE);
        }

        // The presenter reports the initial tag. switchTab then adds that tab's fragment and
        // selects it on the bar.
        tabController = new MainTabPresenter(tabLayout);
        switchTab(tabController.getTag());
    }

    private void observeViewModel() {
        // Entry data requested by initFeedbackSdk or onIdleWarmUp arrives here, tied to this
        // activity's lifecycle.
        viewModel.showEntry.observe(this, this::onFeedbackEnabledChanged);
    }

    private boolean isFeedbackAllowed() {
        // Returns false only when the channel contains "cutout_huawei" or "cutout_vivo" and the
        // app is in cutout mode. A null channel always allows feedback.
        return ChannelUtils.getChannel() == null || (!ChannelUtils.getChannel().contains("cutout_huawei") && !ChannelUtils.getChannel().contains("cutout_vivo")) || !ConfigHelper.getInstance().isCutoutType();
    }

    private void onFeedbackEnabledChanged(Boolean bool) {
        if (isFeedbackAllowed()) {
            // feedbackShown is set before showFeedbackIcon, so no slide-in animation runs. Only
            // the five-second hide timer is scheduled.
            feedbackShown = true;
            feedbackIcon.setVisibility(View.VISIBLE);
            showFeedbackIcon();
        }
    }

    private void bindListeners() {
        vipLogo.setOnClickListener(this::onVipLogoClick);
        settingLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingActivity.launch(MainActivity.this);
            }
        });
        customTabIcon.setOnClickListener(this::onCustomTabClick);
        feedbackIcon.setOnClickListener(this::onFeedbackClick);
        tabLayout.setTabSelectedListener(new DakaCamUiTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(DakaCamUiTabLayout.Tab tab, boolean reSelect) {

            }

            @Override
            public boolean interceptSelect(DakaCamUiTabLayout.Tab tab) {
                // Reselecting the current tab does not switch fragments. The tab's tag must be one
                // of the String tags that createFragment knows.
                if (tabLayout.getLastSelectedTab() != tab) {
                    String tag = (String) tab.tag;
                    switchTab(tag);
                }
                return super.interceptSelect(tab);
            }

            @Override
            public void onTabUnselected(DakaCamUiTabLayout.Tab tab) {

            }
        });
    }

    private void onVipLogoClick(View view) {
        onVipClick();
    }


    private void onCustomTabClick(View view) {
        if (!LoginRouter.isLoggedIn()) {
            LoginRouter.showLogin(this);
            return;
        }
        CustomServiceHelper.showCustomFace(this);
    }

    private void onFeedbackClick(View view) {
        // A tap on a slid-out icon only brings it back. A second tap within five seconds opens
        // feedback. Each tap restarts the hide timer.
        if (feedbackShown) {
            openFeedback();
        }
        showFeedbackIcon();
    }

    private void showFeedbackIcon() {
        if (feedbackIcon == null || !ApplicationHolder.isActivityAlive(MainActivity.this)) {
            return;
        }
        // Any pending hide is cancelled before the timer restarts, so the icon stays five seconds
        // after the latest call.
        removeCallbacks(hideFeedbackRunnable);
        feedbackIcon.clearAnimation();
        if (!feedbackShown) {
            // Moving translationX back to 0 undoes the offset that hideFeedbackRunnable applies.
            ObjectAnimator animator = ObjectAnimator.ofFloat(feedbackIcon, "translationX", 0f).setDuration(200L);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    feedbackShown = true;
                }
            });
            animator.start();
        }
        postDelayedTask(hideFeedbackRunnable, 5000L);
    }

    private void openFeedback() {
        FeedbackAPI.openFeedbackActivity();
        FeedbackAPI.setBackIcon(R.drawable.base_back_selector);
        FeedbackAPI.setTranslucent(false);
        String userId = LoginRouter.getUserCode();
        // Without a logged-in user code, the feedback nickname falls back to the device's Android
        // ID.
        if (TextUtils.isEmpty(userId)) {
            FeedbackAPI.setUserNick(DeviceInfo.getAndroidId(this, ""));
        } else {
            FeedbackAPI.setUserNick(userId);
        }
    }


    private void handlePendingTab() {
        // Main-tab targets are handled first. A non-main target is left untouched there and then
        // goes to the router.
        handleMainTab();
        handleRouteExtra();
    }

    public void switchTab(final String tag) {
        // Empty tags, the current tag and tags createFragment cannot build all return early,
        // leaving the current state as it is.
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        if (TextUtils.equals(currentTag, tag)) {
            return;
        }
        Fragment target = createFragment(tag);
        if (target == null) {
            return;
        }
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            // A fragment found by tag in the manager is only shown again, so its view state is
            // kept. A new one is added under its tag, so a later lookup finds it.
            if (target.isAdded()) {
                transaction.show(target);
            } else {
                transaction.add(R.id.container, target, tag);
            }
            // Allowing state loss lets the switch commit even when it comes from an event or
            // onNewIntent after the state was saved.
            transaction.commitAllowingStateLoss();
            currentFragment = target;
            currentTag = tag;
            updateHeadVisibility(tag);
            tabController.selectTab(tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateHeadVisibility(String tag) {
        // The shared header is hidden only on the "my_tag" tab.
        if (TextUtils.equals("my_tag", tag)) {
            findViewById(R.id.common_head_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.common_head_layout).setVisibility(View.VISIBLE);
        }
    }

    private boolean onIdleWarmUp() {
        if (viewModel != null) {
            viewModel.loadServiceEntry();
        }
        CustomServiceHelper.preloadCustomFace();
        // Returning false removes this idle handler after a single run.
        return false;
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabSwitch(TabExtra tab) {
        // Only main-tab targets are handled here. A non-main TabExtra stays in pendingTab until
        // the next handlePendingTab call or until it is replaced.
        pendingTab = tab;
        handleMainTab();
    }
    private Fragment createFragment(String tag) {
        // The tag is looked up first, so each tab has at most one fragment. For example,
        // "cartoon_tag" is built on the first switch and then found by tag on every later switch.
        // Unknown tags give null.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            if (TextUtils.equals("template_tag", tag)) {
                return GalbeRioRouter.createGalbeRioFragment(0);
            } else if (TextUtils.equals("my_tag", tag)) {
                return new MyWorkFragment();
            } else if (TextUtils.equals("cut_out_tag", tag)) {
                return CutoutRouter.createCutoutFragment(0);
            } else if (TextUtils.equals("cartoon_tag", tag)) {
                return CartoonRouter.getCartoonFragment();
            }
        }
        return fragment;
    }

    @Override
    public void onBackPressed() {
        // Two presses within three seconds exit. For example, a press at 10000 ms shows the hint,
        // a press at 11500 ms (a gap of 1500) finishes, and a press at 14000 ms (a gap of 4000)
        // would show the hint again.
        if ((System.currentTimeMillis() - lastBackPressTime) > 3000) {
            showLongToastById(R.string.base_exit_app_hint);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtil.unregister(this);
        // Releases the shared caches and helpers used by the tab fragments, along with this
        // screen.
        FileStorageManager.getInstance().clear();
        CustomServiceHelper.releaseCustomFace();
        GalbeRioRouter.resetGalbeRio();
        ConfigHelper.getInstance().clearCache();
        CutoutRouter.clearAllTemplates();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getExtras() != null) {
            VideoLogger.logObject("收到onNewIntent处理路由");
            // A new intent without extras leaves pendingTab as it was. This path reads a different
            // extra key from the one used in initViews.
            pendingTab = RouteHandler.parseTabExtra(intent.getExtras().getString("NTeRQWvye18AkPd6G"));
            handlePendingTab();
        }
    }

    private void initAfterLogin() {
        // Rebuilding the views finds them again and creates a new presenter. Its switchTab call
        // does nothing if its tag matches the tab already shown.
        setupViews();
        bindListeners();
        Looper.myQueue().addIdleHandler(this::onIdleWarmUp);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The certification flag is reset on every return to this screen.
        ConfigHelper.getInstance().setCertPassed(false);
        // The interstitial ad is shown one second after each resume.
        postDelayedTask(this::onResumeDelayed, 1000L);
    }

    private void onResumeDelayed() {
        AdRouter.showInsertScreenAd(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receivePaySuccess(BasePaySuccessEvent event) {
        initAfterLogin();
    }

    private void onVipClick() {
        if (!LoginRouter.isLoggedIn()) {
            LoginRouter.showLogin(this);
            return;
        }
        PayRouter.openRechargePage(this, "main");
    }

    private boolean initFeedbackSdk() {
        if (ApplicationHolder.isContextValid(this)) {
            UpgradeRouter.checkUpgrade(this, true);
        }
        String pid = "";
        String sk = "";
        // The feedback keys are read only when package info and its package name are available;
        // otherwise init receives empty strings.
        if (PackageUtils.getPackageInfo(ApplicationHolder.getApplication()) != null && PackageUtils.getPackageInfo(ApplicationHolder.getApplication()).packageName != null) {
            pid = ApplicationHolder.getApplication().getString(com.ks.base.R.string.base_ali_key);
            sk = ApplicationHolder.getApplication().getString(com.ks.base.R.string.base_ali_secret);
        }
        FeedbackAPI.init(ApplicationHolder.getApplication(), pid, sk);
        LoginRouter.refreshToken();
        // Entry data loads after the SDK init, and its result shows the feedback icon through the
        // showEntry observer.
        viewModel.loadServiceEntry();
        CustomServiceHelper.preloadCustomFace();
        return false;
    }

    private void setTransparentWindowLater() {
        // Posted so the decor background turns transparent after the current setup work has
        // finished.
        post(this::makeWindowTransparent);
    }

    private void makeWindowTransparent() {
        if (getWindow() != null) {
            getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private void handleMainTab() {
        if (pendingTab != null) {
            if (pendingTab.isMain) {
                // Only tab 0 and tab 2 switch tabs. Any other index on a main target is dropped
                // without switching.
                if (pendingTab.tab == 0) {
                    switchTab("template_tag");
                } else if (pendingTab.tab == 2) {
                    switchTab("my_tag");
                    // After the switch to "my_tag", a BaseWorkTab event is posted on the EventBus.
                    EventBusUtil.postEvent(new BaseWorkTab());
                }
                pendingTab = null;
            }
        }
    }

    private void handleRouteExtra() {
        if (pendingTab != null) {
            if (!pendingTab.isMain) {
                // A non-main target with an empty URL is discarded without navigating.
                if (TextUtils.isEmpty(pendingTab.url)) {
                    pendingTab = null;
                    return;
                } else {
                    RouteNavigator.getInstance().navigate(RouteRequest.builder().withContext(this).withPath(pendingTab.url).build());
                }
                pendingTab = null;
            }
        }
    }

    private final Runnable hideFeedbackRunnable = new Runnable() {
        @Override
        public void run() {
            if (feedbackIcon != null && ApplicationHolder.isActivityAlive(MainActivity.this)) {
                // The icon slides sideways by 0.65 of its height. For example, a 100 px icon moves
                // 65 px, leaving part of it visible.
                ObjectAnimator animator = ObjectAnimator.ofFloat(feedbackIcon, "translationX", feedbackIcon.getHeight() * 0.65f).setDuration(200L);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // feedbackShown is cleared only when the slide ends, so a tap during the
                        // 200 ms animation still opens feedback.
                        feedbackShown = false;
                    }
                });
                animator.start();
            }
        }
    };
}
