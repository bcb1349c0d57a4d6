/*
 * Adapts DeviceIdHelper to the IdSupplier interface so the identifier can be handed to an
 * IdListener. Every lookup goes through the shared DeviceIdHelper singleton, so whichever context
 * first created that helper is the one used, not necessarily this supplier's appContext.
 */
package device.identifier;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.yxcorp.kuaishou.addfp.android.common.DefaultIdSupplier;
import com.yxcorp.kuaishou.addfp.android.common.ErrorHandler;
import com.yxcorp.kuaishou.addfp.kwai.kwai.IdListener;

import supplier.IdSupplier;

public final class DeviceIdSupplier implements IdSupplier {
    private String cachedId = "";
    private Context appContext;

    public DeviceIdSupplier(Context appContext) {
        this.appContext = appContext;
    }

    @Override
    public final boolean isTrackingLimited() {
        // Tracking is always reported as not limited.
        return false;
    }

    @Override
    public final String getOaid() {
        String oaid = DeviceIdHelper.getInstance(appContext).getOaid();
        // Null and empty results both become "", so callers never receive null from this method.
        if (TextUtils.isEmpty(oaid)) {
            oaid = "";
        }
        return oaid;
    }

    @Override
    public final boolean isSupported() {
        return DeviceIdHelper.getInstance(appContext).isSupported();
    }

    @Override
    public final void onDestroy() {
    }

    @Override
    public final void requestIds(IdListener listener) {
        try {
            // Below Android P the listener first gets a default supplier reported as unsupported
            if (Build.VERSION.SDK_INT < 28) {
                DefaultIdSupplier defaultSupplier = new DefaultIdSupplier();
                listener.onIdResult(false, defaultSupplier);
            }
            // On Android P and later this is the only callback; below P the listener is called
            // twice, first with the default supplier and then with this one.
            if (listener != null) {
                listener.onIdResult(isSupported(), this);
            }
        } catch (Throwable t) {
            ErrorHandler.handle(t);
        }
    }

    public final void setCachedId(String id) {
        this.cachedId = id;
    }
}
