package smoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;


import com.syridor.common.ClipboardUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The build's own check: resources from aapt load, and first-commit code runs under Robolectric. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildSmokeTest {

    @Test
    public void appCompatActivityStartsWithTheAppTheme() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        assertTrue(activity.getSupportActionBar() == null);
    }

    @Test
    public void clipboardCopyAndClear() {
        Context ctx = RuntimeEnvironment.getApplication();
        ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(ClipboardUtil.copyToClipboard(ctx, "hello"));
        assertEquals("hello", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(ClipboardUtil.copyToClipboard(ctx, ""));
        ClipboardUtil.clearClipboard(ctx);
        assertEquals("", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
