/*
 * Robolectric tests of the photo detail and result screens for a signed-in user, run against a
 * BackendServer shared across the class with the main looper paused. Before each test, privacy is
 * marked as agreed, the delayed init is dispatched, and a phone login is completed through
 * LoginViewModel using the code LoginRoutes records for the number. After that the template cache
 * is cleared and a bare host activity is built to serve as the Context for Intents. tapMake finds
 * a template by id in the detail pager, lays the pager out and clicks its make button. The tests
 * then wait for the dialogs or fragments that click brings up. The local waitUntil and waitFor
 * poll the looper with its clock moving, because backend answers arrive on other threads.
 */
package com.ks.galberio.imageswap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ks.base.application.BaseApplication;
import com.ks.base.privacy.PrivacyDialogHelper;
import com.ks.base.service.LoginRouter;
import com.ks.base.views.LoadingDialog;
import com.ks.galberio.R;
import com.ks.galberio.imageswap.adapter.ImageDetailAdapter;
import com.ks.galberio.imageswap.ui.ImageDetailActivity;
import com.ks.galberio.imageswap.ui.ImageResultActivity;
import com.ks.galberio.imageswap.ui.ImageSelectFragment;
import com.ks.galberio.imageswap.view.RewardVipDialog;
import com.ks.login.LoginViewModel;
import com.syridor.common.StorageUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import backend.BackendServer;
import backend.LoginRoutes;
import galberio.ImageEntityCache;

/**
 * The photo pages for a user logged in with a phone number: the detail page's make button and the
 * result page's save.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PhotoMemberTest {

    /**
     * Shared by all tests in the class, with its logs and routes carried between them.
     */
    private static BackendServer backend;

    /**
     * Built fresh for each test. It is the Context for Intents and for the faces directory.
     */
    private AppCompatActivity host;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer();
        backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void logIn() {
        PrivacyDialogHelper.markPrivacyAgreed();
        BaseApplication.getInstance().dispatchDelayInit();
        LoginViewModel login = new LoginViewModel();
        login.requestSmsCode("13700137000");
        // The SMS code is only known once the backend has issued it, so waitFor polls LoginRoutes
        // until a code for the number appears.
        String code = waitFor(() -> LoginRoutes.sentCode("13700137000"));
        login.loginWithPhone("13700137000", code);
        // Login finishes asynchronously, so the test only continues once LoginRouter reports a
        // session.
        waitUntil(LoginRouter::isLoggedIn);
        // Cleared after login so no cached templates or current entity carry over from an earlier
        // test.
        ImageEntityCache.getInstance().clear();
        // The host is built last, after login and cache clearing are done.
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void makeOnAFreeTemplateOffersTheRewardAdOrVipAndBuyingOpensPayment() {
        ImageDetailActivity detail = tapMake(101);
        // Both checks are needed: an earlier dialog could still be the latest, and the
        // RewardVipDialog must actually be showing.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof RewardVipDialog && ShadowDialog.getLatestDialog().isShowing());

        // After confirming, any fragment whose class lies under the com.ks.pay. package counts as
        // the payment screen being opened.
        ShadowDialog.getLatestDialog().findViewById(com.ks.base.R.id.tv_confirm).performClick();
        waitUntil(() -> detail.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f.getClass().getName().startsWith("com.ks.pay.")));
    }

    @Test
    public void makeOnAVipTemplateOffersTheSavedFaces() throws Exception {
        // Saves a 32x32 JPEG named camera_1.jpg into the videoFace files directory before the tap,
        // so a saved face exists to be offered.
        File faces = new File(StorageUtil.getOrCreateFilesDir(host, "videoFace"));
        Bitmap face = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(faces, "camera_1.jpg"))) {
            face.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ImageDetailActivity detail = tapMake(103);
        // The make click must lead to ImageSelectFragment being added, not to a dialog.
        waitUntil(() -> detail.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ImageSelectFragment));

        // The cache's current entity must be the tapped template, 103.
        assertEquals(103, ImageEntityCache.getInstance().getCurrentEntity().getTemplateId());
    }

    /** Opens the detail page of a channel-1 template and taps its make button. */
    private ImageDetailActivity tapMake(int templateId) {
        // The detail reads its channel and starting template from these two extras.
        Intent open = new Intent(host, ImageDetailActivity.class).putExtra("channel_id", 1).putExtra("template_id", templateId);
        ImageDetailActivity detail = Robolectric.buildActivity(ImageDetailActivity.class, open).setup().get();
        RecyclerView pages = detail.findViewById(R.id.recycler_detail_template);
        ImageDetailAdapter adapter = (ImageDetailAdapter) pages.getAdapter();
        // Waits for the template pages to load before searching them.
        waitUntil(() -> !adapter.getData().isEmpty());
        // CAMERA is granted before the click, so the flow runs with the permission already held.
        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A manual measure and layout in a 1000x2000 box creates the view holders that
        // findViewHolderForAdapterPosition needs.
        pages.measure(0, 0);
        pages.layout(0, 0, 1000, 2000);
        int position = 0;
        // Linear search by template id. If the id is not among the loaded data, get runs past the
        // end and throws IndexOutOfBoundsException.
        while (adapter.getData().get(position).getTemplateId() != templateId) {
            position++;
        }
        // After scrolling, the pager is laid out again so the holder at the found position is
        // bound.
        pages.scrollToPosition(position);
        pages.measure(0, 0);
        pages.layout(0, 0, 1000, 2000);
        // The app ignores a click within a second of the last one it took.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The make button sits inside the row view, not on the row itself.
        pages.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.template_buttonLayout).performClick();
        return detail;
    }

    @Test
    public void savingTheResultPutsItsPictureInTheGallery() {
        // param_work is JSON whose videoServerUrl points at cover.png on this test's backend.
        Intent open = new Intent(host, ImageResultActivity.class)
                .putExtra("param_work", "{\"workId\":\"W1\",\"templateName\":\"复古港风\",\"videoServerUrl\":\""
                        + backend.baseUrl() + "photo/covers/cover.png\"}");
        ImageResultActivity page = Robolectric.buildActivity(ImageResultActivity.class, open).setup().get();
        // The output view is given a 300x400 size before the save is tapped.
        page.findViewById(R.id.image_output_view).layout(0, 0, 300, 400);
        page.findViewById(R.id.detail_save_to_album).performClick();

        // A save must show the saved toast, insert a row under the external images content URI,
        // and leave the output view visible.
        assertEquals(page.getString(R.string.image_saved_to_album), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(page.getContentResolver()).getInsertStatements().stream()
                .anyMatch(insert -> insert.getUri().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())));
        assertEquals(View.VISIBLE, page.findViewById(R.id.image_output_view).getVisibility());
    }

    /** Without a bound phone, save asks to bind one; once the bind page is closed the result page is not left under a loader. */
    @Test
    public void closingTheBindPageLeavesNoLoaderOverTheResult() {
        // Replaces the phone login from setup with a WeChat login. The wait confirms the new
        // session has no bound phone.
        new LoginViewModel().loginWithWechat("wx-code-bind");
        waitUntil(() -> !LoginRouter.isPhoneBound());
        Intent open = new Intent(host, ImageResultActivity.class)
                .putExtra("param_work", "{\"workId\":\"W1\",\"templateName\":\"复古港风\",\"videoServerUrl\":\""
                        + backend.baseUrl() + "photo/covers/cover.png\"}");
        ImageResultActivity page = Robolectric.buildActivity(ImageResultActivity.class, open).setup().get();
        // Any dialog from opening the page must be closed first, so the latest dialog after the
        // click is the bind prompt.
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        page.findViewById(R.id.detail_save_to_album).performClick();
        // Confirming the prompt adds BindPhoneFragment, and the idle commits it before it is
        // looked up by tag.
        ShadowDialog.getLatestDialog().findViewById(com.ks.base.R.id.tv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag("BindPhoneFragment")).dismiss();
        // Runs the work the dismissal posts, so any loader it leaves behind would show up.
        shadowOf(Looper.getMainLooper()).idle();

        // No LoadingDialog may still be showing over the result page.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LoadingDialog && d.isShowing()));
    }

    private static <T> T waitFor(Supplier<T> value) {
        // The lambda cannot assign a local, so the last polled value is kept in a one-slot array.
        // The result is non-null because waitUntil returns only on a non-null value.
        Object[] found = new Object[1];
        waitUntil(() -> (found[0] = value.get()) != null);
        // The unchecked cast holds because the value came from the same Supplier<T>.
        @SuppressWarnings("unchecked") T result = (T) found[0];
        return result;
    }

    /** Runs the main looper, with its clock, until the condition holds; answers come from other threads. */
    private static void waitUntil(BooleanSupplier condition) {
        // At most 200 rounds: 20 s of looper time and about 12 s of real sleep before the test
        // fails.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The real sleep gives backend threads time to post their answers. Idling alone
                // only moves the looper clock.
                Thread.sleep(60);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not reached");
    }
}
