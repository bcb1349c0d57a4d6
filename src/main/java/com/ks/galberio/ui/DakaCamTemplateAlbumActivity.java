/*
 * Shows the device's photos in a four-column grid for the chosen template and opens the confirm
 * screen with the tapped photo's original path. initViews builds the view model, adapter,
 * listeners and observer in that order, and requests storage permission last, so the first page
 * loads only once permission is granted. Every request goes through the view model, and its single
 * LiveData result reaches onAlbumLoaded. That method uses loadType to decide between filling the
 * first screen and appending a load-more page, and it shares pageIndex and mediaList with
 * loadPage. A first load that gathers fewer than PAGE_SIZE items keeps requesting further pages,
 * up to page 10.
 */
package com.ks.galberio.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.transition.Fade;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.base.application.BaseActivity;
import com.ks.base.permission.PermissionRequester;
import com.ks.base.permission.PermissionResultCallback;
import com.ks.base.utils.DensityUtils;
import com.ks.base.utils.ImmersionBarUtils;
import com.ks.base.views.BottomSpacingDecoration;
import com.ks.galberio.R;
import com.ks.galberio.adapter.UserPhotoAdapter;
import com.ks.galberio.entity.DakaCamMediaEntity;
import com.ks.galberio.entity.DakaCamRePlayVideoEvent;
import com.ks.galberio.entity.DakaCamTemplateEntity;
import com.ks.galberio.viewmodel.MediaViewModel;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.EventBusUtil;
import com.syridor.common.VideoLogger;

import java.util.ArrayList;
import java.util.List;

public class DakaCamTemplateAlbumActivity extends BaseActivity {

    private ImageView backButton;
    private final List<DakaCamMediaEntity> mediaList = new ArrayList<>();
    private final int transitionDuration = 80;
    private static final int SPAN_COUNT = 4;
    private static final int PAGE_SIZE = 20;
    private UserPhotoAdapter adapter;
    private DakaCamTemplateEntity template;
    private MediaViewModel albumViewModel;
    private int pageIndex = 1;
    private int loadType;
    private int backPressCount = 1;
    private Object staleAlbumResult;

    /**
     * Does nothing when the calling activity is no longer alive. Passing 0, 0 to
     * overridePendingTransition turns off the default open animation.
     */
    public static void startActivity(Activity context, DakaCamTemplateEntity template) {
        if(!ApplicationHolder.isActivityAlive(context)){
            return;
        }
        Intent intent = new Intent(context, DakaCamTemplateAlbumActivity.class);
        intent.putExtra("param_template", template);
        context.startActivity(intent);
        context.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // 标准转场：淡入淡出架构
        getWindow().setEnterTransition(new Fade().setDuration(transitionDuration));
        getWindow().setExitTransition(new Fade().setDuration(transitionDuration));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dakacam_activity_face_album;
    }

    @Override
    protected boolean shouldUseImmersiveMode() {
        backPressCount += 1;
        return false;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        ImmersionBarUtils.setTitleBarView(findViewById(R.id.select_photo_toolbar));
        if (getIntent() != null) {
            template = (DakaCamTemplateEntity) getIntent().getSerializableExtra("param_template");
        }
        // The view model is scoped to this activity, so it can already hold a list when it is
        // obtained; observeData handles that case.
        albumViewModel = new ViewModelProvider(this).get(MediaViewModel.class);
        // Order matters: setupViews creates backButton and adapter, which bindListeners uses, and
        // the observer must be registered before requestPermissions can trigger a load.
        setupViews();
        bindListeners();
        observeData();
        requestPermissions();
        // A static method is posted rather than a lambda on this instance, so the delayed task
        // holds no reference to the activity.
        postDelayedTask(DakaCamTemplateAlbumActivity::postReplayEvent,1000);
    }

    private void setupViews() {
        backButton = (ImageView) findViewById(R.id.select_photo_back_btn);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.image_album_recyclerview);
        adapter = new UserPhotoAdapter(mediaList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));
        recyclerView.addItemDecoration(new BottomSpacingDecoration(DensityUtils.dp2px(this, 1)));
        // Load-more fires when the list scrolls to within 8 items of its end.
        adapter.getLoadMoreModule().setPreLoadNumber(8);
    }

    private void observeData() {
        // A value already held by the view model belongs to an earlier instance and is not shown again.
        staleAlbumResult = albumViewModel.mediaList.getValue();
        albumViewModel.mediaList.observe(this,this::onAlbumLoaded);
    }

    private void requestPermissions() {
        PermissionRequester.requestStoragePermissionSimple(this, new PermissionResultCallback() {
            @Override
            public void onGranted() {
                super.onGranted();
                loadPage(1);
            }

            @Override
            public void onDenied() {
                // 填充一条空数据
                mediaList.add(null);
                // With permission denied, the grid shows one null entry, and onItemClick ignores
                // null items.
                adapter.setList(mediaList);
            }
        });
    }

    private static void postReplayEvent() {
        EventBusUtil.postEvent(new DakaCamRePlayVideoEvent());
    }

    private void bindListeners() {
        backButton.setOnClickListener(this::onBackClick);
        adapter.getLoadMoreModule().setOnLoadMoreListener(this::onLoadMore);
        adapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view,position));
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // These guards stop a click that arrives while the list is empty or shrinking from going
        // out of range.
        if(this.adapter.getData() == null){
            return;
        }
        if(this.adapter.getData().size() <= position){
            return;
        }
        DakaCamMediaEntity item = this.adapter.getData().get(position);
        if(item != null){
            DakaCamTemplateConfirmActivity.startActivity(this, template, item.originalPath);
        }
    }


    private void onAlbumLoaded(ArrayList result) {
        // The check compares object identity, so only the exact list captured in observeData is
        // skipped. Because the field is then cleared, that skip happens once.
        if (result != null && result == staleAlbumResult) {
            staleAlbumResult = null;
            return;
        }
        dismissLoadingDialog();
        if(result == null){
            VideoLogger.log("素材：素材-大小-为空");
        }else{
            VideoLogger.log("素材：素材-大小" + result.size());
        }
        // loadType 1 is the first load. Every retry page is appended to mediaList. Example: page 1
        // returns 5 items, 5 < 20, so page 2 is requested with loadType still 1, and its items are
        // added to the same 5.
        if (loadType == 1) {
            ArrayList dealResult = result;
            if(result == null){
                dealResult = new ArrayList();
            }
            mediaList.addAll(dealResult);

            if(mediaList.size() == 0 || mediaList.size() < PAGE_SIZE){
                VideoLogger.log("素材：首次读-取系-统-数-据不满足30条");
                // 数据不足时翻页重试，最多到第10页
                if(pageIndex < 10){
                    pageIndex++;
                    VideoLogger.log("素材：空素材重试次数" + pageIndex);
                    // Requests go to the view model directly instead of through loadPage, because
                    // loadPage(1) would reset pageIndex to 1.
                    albumViewModel.loadImages(this, pageIndex, PAGE_SIZE);
                    return;
                } else {
                    VideoLogger.log("素材：重试10次-仍然-不满足");
                    if(mediaList.size() > 0){
                        VideoLogger.log("素材：重试10次-只展示-不足30条-的数据");
                    }else{
                        VideoLogger.log("素材：重试10次-数据仍-然-为-空");
                    }
                }
            }
            adapter.setList(mediaList);
        } else {
            // The loading state is completed first. An empty page then ends load-more and steps
            // pageIndex back, so the index stays on the last page that had data.
            adapter.getLoadMoreModule().loadMoreComplete();
            if (result == null || result.size() == 0) {
                adapter.getLoadMoreModule().loadMoreEnd(true);
                pageIndex--;
            } else {
                adapter.addData(result);
            }
        }
    }

    /**
     * actionType 1 restarts at page 1, and any other value advances one page. Either way, loadType
     * records which kind of load the next result belongs to.
     */
    private void loadPage(int actionType) {
        if(albumViewModel == null){
            return;
        }
        if(actionType == 1){
            pageIndex = 1;
        }else{
            pageIndex++;
        }
        loadType = actionType;
        albumViewModel.loadImages(this, pageIndex, PAGE_SIZE);
    }

    private void onLoadMore() {
        VideoLogger.log("素材：触发自动加载");
        loadPage(2);
    }

    private void onBackClick(View v) {
        finish();
    }

}
