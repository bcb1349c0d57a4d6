/*
 * Gives the galberio tests their shared steps: consent with the delayed start, an SMS login
 * through the test backend, the templates tab fragment hosted in a bare FragmentActivity, and
 * lookups of fragments by type or by simple class name. mainTab commits its fragment at once, so
 * find can reach it as soon as the host is returned.
 */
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

import org.robolectric.Robolectric;

import java.util.ArrayDeque;
import java.util.Deque;

import backend.LoginRoutes;

import static support.Waits.waitUntil;

/**
 * What the galberio tests share: the module's route groups, and finding fragments and views.
 */
final class GalberioTestSupport {
    /**
     * No instances; the class holds static helpers only.
     */
    private GalberioTestSupport() {
    }

    /** The app as it is after the privacy consent: the delayed start (downloader, ...) has run. */
    static void consented() {
        PrivacyDialogHelper.markPrivacyAgreed();
        BaseApplication.getInstance().dispatchDelayInit();
    }

    /** Logs in with a phone number and the code the backend stand-in sent to it. */
    static void logIn() {
        // Clears any earlier login, so the full SMS flow always runs.
        LoginManager.getInstance().clear();
        LoginViewModel login = new LoginViewModel();
        login.requestSmsCode("13600136001");
        // A one-slot array lets the lambda keep the code it finds.
        String[] code = new String[1];
        waitUntil(() -> (code[0] = LoginRoutes.sentCode("13600136001")) != null);
        login.loginWithPhone("13600136001", code[0]);
        waitUntil(LoginRouter::isLoggedIn);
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
        // Breadth-first over the fragment tree: the activity's fragments first, then each added
        // fragment's children.
        Deque<Fragment> queue = new ArrayDeque<>(activity.getSupportFragmentManager().getFragments());
        while (!queue.isEmpty()) {
            Fragment fragment = queue.poll();
            // Only a fragment that has a view counts, so callers can use getView at once.
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return type.cast(fragment);
            }
            // Children are read only from added fragments, since getChildFragmentManager throws on
            // an unattached fragment.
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
        // Only the activity's top-level fragments are checked, not their children, and the match
        // is by simple class name.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass().getSimpleName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}
