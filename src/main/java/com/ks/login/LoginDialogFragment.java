/*
 * A full-screen login dialog that offers WeChat login and phone login over a looping background
 * video. onCreateView builds the views, subscribes to EventBus, binds this fragment's listeners to
 * the player, and posts playVideo so the data source is set after layout. onPause/onResume unbind
 * and rebind the player, and onDestroy releases it. For WeChat, a click requests authorization.
 * The returned code arrives as a DakaCamLoginWxResultEvent, goes to
 * LoginViewModel.loginWithWechat, and comes back through loginResult to onLoginResult. Phone login
 * runs PhoneLoginActivity for a result, and every dismissal posts a BaseLoginResultEvent.
 */
package com.ks.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.ks.base.R;
import com.ks.base.application.BaseApplication;
import com.ks.base.application.MessageDialogFragment;
import com.ks.base.common.AppSwitches;
import com.ks.base.event.BaseLoginResultEvent;
import com.ks.base.service.AppServiceHelper;
import com.ks.base.service.ShareRouter;
import com.ks.base.utils.ChannelUtils;
import com.ks.base.utils.DensityUtils;
import com.ks.base.utils.GlideImageLoader;
import com.ks.base.utils.ImmersionBarUtils;
import com.ks.base.utils.ToastUtils;
import com.ks.player.KeepScreenReceiver;
import com.ks.player.ReceiverGroupManager;
import com.ks.player.cover.PlaceholderCover;
import com.ks.playbase.event.PayEventListener;
import com.ks.playbase.event.PlayerEventListener;
import com.ks.playbase.receiver.ReceiverEventListener;
import com.ks.playbase.receiver.ReceiverGroup;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.EventBusUtil;
import com.syridor.common.ResUtil;
import com.syridor.common.VideoLogger;

import media2.DataSource;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the player, error and receiver listener interfaces so the fragment can register
 * itself on the player in updatePlayerBinding.
 */
public class LoginDialogFragment extends MessageDialogFragment implements KeepScreenReceiver.Releasable, com.ks.playbase.event.PayEventListener, PlayerEventListener, ReceiverEventListener {
    private static String TAG = "DakaCamLoginFragment";

    private KeepScreenReceiver videoPlayer;
    private LoginViewModel viewModel;

    private View wxLoginButton;
    private View oneKeyLoginButton;
    private ImageView backButton;
    private FrameLayout videoLayout;
    private View rootView;
    private AppCompatCheckBox privacyCheckBox;
    private TextView privacyText;
    private View wxLastLoginView;
    private View oneKeyLastLoginView;

    /**
     * True between bindPlayer and unbindPlayer; playVideo does nothing while it is false, so
     * binding must come before the posted playVideo runs.
     */
    private boolean videoStarted;

    private ActivityResultLauncher<Intent> phoneLoginLauncher;

    /**
     * Set only after requestWeChatLogin accepts a request, and blocks further requests until
     * onLoginResult or onResume clears it.
     */
    private boolean wxLoginPending;

    //1为启动的登录界面
    public static final int MODE_STARTUP=1;
    /**
     * Written directly by showLoginFragment before show(). MODE_STARTUP hides the back button and
     * the login_layout_wechat container, and enables double-back exit in onCreateDialog.
     */
    public int mode;
    /**
     * Invoked only from onPhoneLoginResult; it stays null when the dialog is shown through
     * showLogin.
     */
    private LoginCallback callback;
    
    //两次回退判断时间戳
    private long lastBackPressTime = 0;

    private void initViews() {
        // Routes the PhoneLoginActivity result to onPhoneLoginResult; onOneKeyLoginClick launches
        // through this launcher.
        phoneLoginLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onPhoneLoginResult);
        videoLayout = rootView.findViewById(R.id.guide_login_video_layout);
        wxLoginButton = rootView.findViewById(R.id.wx_login_btn);
        backButton = rootView.findViewById(R.id.guide_login_back);
        if (mode == MODE_STARTUP) {
            backButton.setVisibility(View.GONE);
            rootView.findViewById(R.id.login_layout_wechat).setVisibility(View.GONE);
        }
        privacyCheckBox = rootView.findViewById(R.id.guide_login_check_box);
        privacyText = rootView.findViewById(R.id.guide_login_privacy);
        String agreeStart = getString(R.string.dakacam_login_agree_start);
        String agreement = getString(R.string.dakacam_login_agreement);
        String and = getString(R.string.dakacam_login_and);
        String privacyPolicy = getString(R.string.dakacam_login_privacy_policy);
        // The offsets follow the concatenation order. For example, with lengths 6, 4, 1 and 4, the
        // agreement link spans [6,10) and the privacy link spans [11,15).
        int index = agreeStart.length();
        int end1 = index + agreement.length();
        int start2 = end1 + and.length();
        int end2 = start2 + privacyPolicy.length();
        SpannableStringBuilder sb = new SpannableStringBuilder(agreeStart + agreement + and + privacyPolicy);
        sb.setSpan(new LinkSpan(AppServiceHelper.getAgreementUrl(), getString(R.string.dakacam_login_userProtocol),"#ffffff"), index, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new LinkSpan(AppServiceHelper.getPrivacyPolicyUrl(), getString(R.string.dakacam_login_privacy),"#ffffff"), start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyText.setText(sb);
        // LinkMovementMethod is what lets taps reach the LinkSpans, and the transparent highlight
        // removes the tap highlight.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyText.setHighlightColor(ResUtil.getColorRes(R.color.base_transparent));

        oneKeyLoginButton = rootView.findViewById(R.id.one_key_login_btn);
        oneKeyLastLoginView = rootView.findViewById(R.id.one_key_last_login);
        wxLastLoginView = rootView.findViewById(R.id.wx_last_login);

        // Matches the values LoginViewModel saves: 1 after phone login shows the one-key marker, 2
        // after WeChat login shows the WeChat marker, and any other value hides both.
        int loginType = LoginManager.getInstance().getLoginType();
        if (loginType == 1) {
            wxLastLoginView.setVisibility(View.INVISIBLE);
            oneKeyLastLoginView.setVisibility(View.VISIBLE);
        } else if (loginType == 2) {
            wxLastLoginView.setVisibility(View.VISIBLE);
            oneKeyLastLoginView.setVisibility(View.INVISIBLE);
        } else if (loginType == 3) {
            wxLastLoginView.setVisibility(View.INVISIBLE);
            oneKeyLastLoginView.setVisibility(View.INVISIBLE);
        } else {
            wxLastLoginView.setVisibility(View.INVISIBLE);
            oneKeyLastLoginView.setVisibility(View.INVISIBLE);
        }
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this::onBackClick);
        wxLoginButton.setOnClickListener(this::onWxLoginClick);
        oneKeyLoginButton.setOnClickListener(this::onOneKeyLoginClick);
    }

    /**
     * Runs posted from onCreateView. It attaches the video container, registers this fragment as
     * callback, and sets a looping data source built from AppServiceHelper.getServerBaseUrl().
     */
    private void playVideo() {
        if (!videoStarted) {
            return;
        }
        if (videoPlayer == null) {
            return;
        }

        // Creates the receiver group with its placeholder cover before the source is set, if the
        // player has none yet.
        if (videoPlayer.getReceiverGroup() == null) {
            updatePlayerBinding(true);
        }
        
        videoPlayer.attachContainer(videoLayout);//给播放器设置渲染view
        videoPlayer.setCallback(this);
        String videoUrl= AppServiceHelper.getServerBaseUrl();
        VideoLogger.infoTagged(TAG, "videoUrl:" + videoUrl);
        DataSource dataSource = new DataSource(videoUrl);
        videoPlayer.setLooping(true);
        videoPlayer.setDataSource(dataSource);//设置数据源
    }

    private void pauseVideo() {
        if (videoPlayer == null) {
            return;
        }
        videoPlayer.pause();
    }

    private void resumeVideo() {
        if (videoPlayer == null) {
            return;
        }
        videoPlayer.resume();
    }

    /**
     * Detaches the container first so the player no longer holds the fragment's view, then stops
     * and destroys the player.
     */
    private void releasePlayer() {
        if (videoPlayer == null) {
            return;
        }
        //释放掉播放器所引用的view
        videoPlayer.attachContainer(null);
        videoPlayer.stop();
        videoPlayer.destroy();
    }

    /**
     * With start true, adds this fragment as listener and either creates a group holding a
     * PlaceholderCover under "key_xs_pace_holder_cover" or refreshes the existing group. With
     * start false, removes the listeners and clears the group's values and receivers.
     */
    private void updatePlayerBinding(boolean start) {
        if(videoPlayer == null){
            return;
        }
        if (start) {
            videoPlayer.addOnPlayerEventListener(this);
            videoPlayer.addOnErrorEventListener(this);
            videoPlayer.addOnReceiverEventListener(this);
            if (videoPlayer.getReceiverGroup() == null) {
                ReceiverGroup group = ReceiverGroupManager.getInstance().createReceiverGroup(ApplicationHolder.getApplication());
                group.addReceiver("key_xs_pace_holder_cover", new PlaceholderCover(getContext(), this::loadCoverImage));
                videoPlayer.setReceiverGroup(group);//绑定新的控制器
            }else {
                ReceiverGroupManager.getInstance().updateReceiverGroup(getContext(),videoPlayer.getReceiverGroup());
            }
        } else {
            videoPlayer.removeOnPlayerEventListener(this);
            videoPlayer.removeOnErrorEventListener(this);
            videoPlayer.removeOnReceiverEventListener(this);
            if (videoPlayer.getReceiverGroup() != null) {
                videoPlayer.getReceiverGroup().getGroupValue().clearValues();
                videoPlayer.getReceiverGroup().clearReceivers();
            }

        }
    }

    /**
     * Passed to PlaceholderCover to fill the cover image, loading from the server base URL with
     * Glide's default options.
     */
    private void loadCoverImage(ImageView imageView) {
        GlideImageLoader.loadImageWithOptions(getContext(),AppServiceHelper.getServerBaseUrl(), imageView,GlideImageLoader.defaultOptions());
    }

    /**
     * Toggles guarded by videoStarted, so repeated calls from onCreateView, onResume, onPause and
     * onDestroy add or remove listeners once.
     */
    private void bindPlayer() {
        if (!videoStarted) {
            videoStarted = true;
            updatePlayerBinding(true);
        }
    }

    private void unbindPlayer() {
        if (videoStarted) {
            videoStarted = false;
            updatePlayerBinding(false);
        }
    }

    private void observeViewModel() {
        // Observed with the fragment as lifecycle owner, so results are delivered only while it is
        // active.
        viewModel.loginResult.observe(this, this::onLoginResult);
    }

    private void onBackClick(View v) {
        dismiss();
    }

    /**
     * Guard order: an unchecked privacy box shows the tip popup, a fast click is dropped, then a
     * missing WeChat app or a pending request only shows a toast.
     */
    private void onWxLoginClick(View v) {
        if (!privacyCheckBox.isChecked()) {
            viewModel.showPrivacyTip(privacyCheckBox);
            return;
        }
        if (DensityUtils.isFastClick()) {
            return;
        }
        if (!ShareRouter.isWeChatInstalled()) {
            ToastUtils.showShortToastRes(ApplicationHolder.getApplication(), R.string.dakacam_login_install_wx_first);
            return;
        }
        if (wxLoginPending) {
            ToastUtils.showShortToastRes(ApplicationHolder.getApplication(), R.string.dakacam_login_waiting);
            return;
        }
        // wxLoginPending is set only when the request was accepted, so a failed request can be
        // retried at once.
        if (!ShareRouter.requestWeChatLogin()) {
            ToastUtils.showShortToastRes(ApplicationHolder.getApplication(), R.string.dakacam_login_wx_fail);
        } else {
            wxLoginPending = true;
        }
    }

    /**
     * Fast clicks are dropped; the result is handled by onPhoneLoginResult.
     */
    private void onOneKeyLoginClick(View v) {
        if (DensityUtils.isFastClick()) {
            return;
        }
        if (phoneLoginLauncher != null) {
            phoneLoginLauncher.launch(new Intent(getActivity(), PhoneLoginActivity.class));
        }
    }

    /**
     * Clears the pending flag on either outcome. Success dismisses the dialog without calling
     * callback; failure keeps it open for another try.
     */
    private void onLoginResult(Boolean success) {
        wxLoginPending = false;
        if (success) {
            dismiss();
            ToastUtils.showShortToastRes(ApplicationHolder.getApplication(), R.string.dakacam_login_success);
        } else {
            ToastUtils.showShortToastRes(ApplicationHolder.getApplication(), R.string.dakacam_login_fail);
        }
    }

    /**
     * Any result code other than RESULT_OK leaves the dialog open and the callback untouched.
     */
    private void onPhoneLoginResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (callback != null) {
                callback.onLoginSucceeded();
            }
            dismiss();
        }
    }

    /**
     * Listeners are removed before pausing, so no player events reach the fragment while it is
     * paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        unbindPlayer();
        pauseVideo();
    }

    @Override
    public void onResume() {
        // Clears the pending flag on every resume, so after returning from the WeChat app another
        // request is allowed even if no code arrived.
        super.onResume();
        if (wxLoginPending) {
            wxLoginPending = false;
        }
        bindPlayer();
        resumeVideo();
    }

    /**
     * Unregisters from EventBus before unbinding and releasing, so no WeChat result reaches a
     * destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtil.unregister(this);
        unbindPlayer();
        releasePlayer();
    }
    
    /**
     * Resets the cutout flag set in onCreateView and posts BaseLoginResultEvent on every
     * dismissal, including back presses and failed logins.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        AppSwitches.getInstance().setCutoutSupported(false);
        
        EventBusUtil.postEvent(new BaseLoginResultEvent());
        
    }
    
    /**
     * Cutout channels get MODE_STARTUP; the other path leaves mode at its default 0. Neither
     * passes a callback.
     */
    public static void showLogin(FragmentActivity activity) {
        if (ChannelUtils.isCutoutChannel()) {
            showLoginFragment(activity, MODE_STARTUP, null);
        } else {
            VideoLogger.infoTagged(TAG, "showLoginFragment old");
            new LoginDialogFragment().show(activity.getSupportFragmentManager(),"GuideLoginFragment");
        }
    }

    /**
     * mode and callback are assigned before show(), so onCreateView and onCreateDialog already see
     * them.
     */
    public static void showLoginFragment(FragmentActivity activity, int mode, LoginCallback callback) {
        VideoLogger.infoTagged(TAG, "showLoginFragment new");
        LoginDialogFragment fragment = new LoginDialogFragment();
        fragment.mode = mode;
        fragment.callback = callback;
        fragment.show(activity.getSupportFragmentManager(),"GuideLoginFragment");
    }

    @Override
    public void release() {

    }

    @Override
    public void onErrorEvent(int event, Bundle bundle) {

    }

    @Override
    public void onPlayerEvent(int event, Bundle bundle) {
        // 收到该播放事件后移除占位封面
        if (event == -99015) {
            if (videoPlayer == null) {
                return;
            }
            // Uses the same key under which updatePlayerBinding added the cover, and removes it
            // only if still present, so a repeated event does nothing more.
            PlaceholderCover coverLayer = (PlaceholderCover) videoPlayer.getReceiverGroup().getReceiver("key_xs_pace_holder_cover");
            if (coverLayer != null) {
                videoPlayer.getReceiverGroup().removeReceiver("key_xs_pace_holder_cover");
            }
        }
    }

    @Override
    public void onReceiverEvent(int event, Bundle bundle) {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //设置DialogFragment样式，这里没有标题，就设置为 STYLE_NO_TITLE
        setStyle(STYLE_NO_TITLE, R.style.dakacam_login_LoginDialogFragment);
        rootView = inflater.inflate(R.layout.dakacam_login_fragment, container, false);
        // Scoped to this fragment, so LoginViewModel.onCleared runs when the fragment is finally
        // destroyed.
        viewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        videoPlayer = new KeepScreenReceiver(getActivity());
        ImmersionBarUtils.setFragmentDarkFont(this, false);
        initViews();
        bindClickListeners();
        observeViewModel();
        setCancelable(true);
        EventBusUtil.register(this);
        // bindPlayer sets videoStarted before playVideo runs, since playVideo returns early
        // otherwise; post defers it until the view is attached.
        bindPlayer();
        rootView.post(this::playVideo);
        
        //标记当前界面可以绘制到刘海
        AppSwitches.getInstance().setCutoutSupported(true);
        
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Makes the dialog window transparent, unpadded and full-screen, using the same style for
        // its animations.
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.getAttributes().windowAnimations = R.style.dakacam_login_LoginDialogFragment;
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //设置dialog在底部显示
            window.getAttributes().gravity = Gravity.BOTTOM;
            //设置dialog充满屏幕宽
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Delivered on the main thread. It is ignored while PhoneLoginActivity is the last activity,
     * or when the event or ViewModel is null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveLoginResp(DakaCamLoginWxResultEvent event) {
        Activity activity = BaseApplication.getInstance().getLastActivity();
        if (activity instanceof PhoneLoginActivity) {
            return;
        }
        if (null == event) {
            return;
        }
        if (null == viewModel) {
            return;
        }
        viewModel.loginWithWechat(event.wxCode);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        int mVerifyMode = mode;
        // Double-back exit applies only in startup mode when the host activity's simple name
        // contains AppStartActivity.
        if (mVerifyMode == MODE_STARTUP
                && getActivity().getClass().getSimpleName().contains("AppStartActivity")) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            // Consumes back-key downs. For example, a press at 10000 ms followed
                            // by one at 12000 ms (gap 2000 < 3000) finishes the activity. A second
                            // press at 14000 ms instead resets the time and shows the press-again
                            // toast.
                            if (System.currentTimeMillis() - lastBackPressTime < 3000) {
                                getActivity().finish();
                            } else {
                                lastBackPressTime = System.currentTimeMillis();
                                Toast toast = Toast.makeText(getContext(),
                                        "再按一次退出软件", Toast.LENGTH_LONG);
                                toast.show();
                            }
                            return true;
                        }
                    }
                    // Other keys and back-key ups are not consumed.
                    return false;
                }
            });
        }
        return dialog;
    }
}
