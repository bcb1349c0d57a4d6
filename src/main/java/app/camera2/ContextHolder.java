/*
 * Wraps the Activity and optional Fragment that a camera screen is launched from in weak
 * references, so holding this object does not keep them alive. The factory methods choose which
 * pair is stored, and createLauncher hands the holder to a new CameraLauncherBuilder.
 */
package app.camera2;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import app.camera.CameraCallback;

public final class ContextHolder {
    private WeakReference<Activity> activityRef;
    private WeakReference<Fragment> fragmentRef;



    // 私有构造函数，通过工厂方法来创建对象
    private ContextHolder(Activity activity) {
        this(activity, null);
    }

    private ContextHolder(Fragment fragment) {
        // Takes the Activity at construction time; a fragment that is not attached yields null
        // here, and a null fragment throws NullPointerException.
        this(fragment.getActivity(), fragment);
    }

    private ContextHolder(Activity activity, Fragment fragment) {
        this.activityRef = new WeakReference<>(activity);
        this.fragmentRef = new WeakReference<>(fragment);
    }

    // 工厂方法，用于创建 ContextHolder 对象
    public static ContextHolder fromActivity(Activity activity) {
        return new ContextHolder(activity);
    }

    public static ContextHolder fromFragment(Fragment fragment) {
        return new ContextHolder(fragment);
    }

    // 提供访问 Activity 和 Fragment 的方法
    public Fragment getFragment() {
        return fragmentRef.get();
    }

    public Activity getActivity() {
        return activityRef.get();
    }
 


    public CameraLauncherBuilder createLauncher(CameraCallback cameraCallback) {
        return new CameraLauncherBuilder(this, cameraCallback);
    }
}
