/*
 * Base for the app's fragments: onCreateView inflates getLayoutId, then onViewCreated injects
 * @Autowired fields and calls initViews. The toast helpers need an attached context. The loading
 * helpers forward to the host only when it is a BaseActivity; otherwise they do nothing.
 */
package com.ks.base.application;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * The app's fragments: inflates getLayoutId, fills @Autowired fields, then hands over to
 * initViews. Toasts and loading go through the hosting BaseActivity when there is one.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * The inflated layout; null before onCreateView.
     */
    protected View rootView;

    protected abstract int getLayoutId();

    protected abstract void initViews(@Nullable Bundle savedInstanceState);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injection runs after the view exists and before initViews, so initViews sees the filled
        // fields.
        ARouter.getInstance().inject(this);
        initViews(savedInstanceState);
    }

    /**
     * Reload hook; a fragment that loads on demand overrides it. args may be null.
     */
    protected void loadData(@Nullable Bundle args, boolean refresh) {
    }

    public void showShortToast(int resId) {
        // getContext is null once the fragment is detached, and the toast is then skipped.
        if (getContext() != null) {
            Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(String message) {
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public void showDefaultLoading() {
        // getActivity is null when the fragment is detached, and the instanceof check then fails,
        // so nothing is shown.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showDefaultLoading();
        }
    }

    public void showDefaultLoadingCancelable(boolean cancelable) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showDefaultLoadingCancelable(cancelable);
        }
    }

    public void updateLoadingMessage(String message) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).updateLoadingMessage(message);
        }
    }

    public void dismissLoading() {
        // This dismisses the activity's one tracked dialog, whoever showed it.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissLoadingDialog();
        }
    }
}
