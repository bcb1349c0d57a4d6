package com.ks.galberio;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ks.base.application.BaseApplication;
import com.ks.base.privacy.PrivacyDialogHelper;
import com.ks.base.service.GalbeRioRouter;
import com.ks.base.service.LoginRouter;
import com.ks.login.LoginManager;
import com.ks.login.LoginViewModel;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.routes.ARouter$$Group$$galbeRio;
import com.alibaba.android.arouter.routes.ARouter$$Group$$template;
import com.alibaba.android.arouter.routes.ARouter$$Group$$wallPaper;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Map;

import backend.LoginRoutes;

import static support.Waits.waitUntil;

/**
 * What the galberio tests share: the module's route groups, and finding fragments and views.
 */
final class GalberioTestSupport {
    private GalberioTestSupport() {
    }

    /** The app as it is after the privacy consent: the delayed start (downloader, ...) has run. */
    static void consented() {
        PrivacyDialogHelper.markPrivacyAgreed();
        BaseApplication.getInstance().dispatchDelayInit();
        addRouteGroups();
    }

    /** Logs in with a phone number and the code the backend stand-in sent to it. */
    static void logIn() {
        LoginManager.getInstance().clear();
        LoginViewModel login = new LoginViewModel();
        login.requestSmsCode("13600136001");
        String[] code = new String[1];
        waitUntil(() -> (code[0] = LoginRoutes.sentCode("13600136001")) != null);
        login.loginWithPhone("13600136001", code[0]);
        waitUntil(LoginRouter::isMember);
    }

    /**
     * ARouter$$Root$$galbeRio, which would hand ARouter these groups, also names issue 10's
     * imageFace group and stays out of the build until that compiles; this does its part.
     */
    static void addRouteGroups() {
        Map<String, Class<?>> groups = warehouse("groupsIndex");
        groups.put("galbeRio", ARouter$$Group$$galbeRio.class);
        groups.put("template", ARouter$$Group$$template.class);
        groups.put("wallPaper", ARouter$$Group$$wallPaper.class);
    }

    /** Takes the module's routes out of ARouter again, so that other tests see the app without it. */
    static void removeRouteGroups() {
        GalberioTestSupport.<String, Object>warehouse("groupsIndex").keySet().removeAll(Arrays.asList("galbeRio", "template", "wallPaper"));
        Map<String, RouteMeta> routes = warehouse("routes");
        routes.keySet().removeIf(path -> path.startsWith("/galbeRio/") || path.startsWith("/template/")
                || path.startsWith("/wallPaper/"));
        GalberioTestSupport.<Class<?>, Object>warehouse("providers").remove(GalbeRioServiceImpl.class);
    }

    @SuppressWarnings("unchecked")
    private static <K, V> Map<K, V> warehouse(String name) {
        try {
            Field field = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredField(name);
            field.setAccessible(true);
            return (Map<K, V>) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * MainActivity's templates tab: the fragment it asks GalbeRioRouter for, in an activity of its
     * own, so that the main screen's ads and upgrade check stay out of these tests.
     */
    static FragmentActivity mainTab() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, GalbeRioRouter.createGalbeRioFragment(0), "template_tag").commitNow();
        return host;
    }

    /** The first fragment of the type, searched through the activity's fragments and theirs. */
    static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        Deque<Fragment> queue = new ArrayDeque<>(activity.getSupportFragmentManager().getFragments());
        while (!queue.isEmpty()) {
            Fragment fragment = queue.poll();
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return type.cast(fragment);
            }
            if (fragment.isAdded()) {
                queue.addAll(fragment.getChildFragmentManager().getFragments());
            }
        }
        return null;
    }

    static <T extends Activity> T start(Class<T> type, android.content.Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Whether the activity shows a fragment whose class is named so, e.g. "LoginDialogFragment". */
    static boolean showsFragment(FragmentActivity activity, String className) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass().getSimpleName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}
