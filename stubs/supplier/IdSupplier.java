// Stand-in for the Kuaishou device-fingerprint SDK's id-supplier interface (not served by any
// registry): the members device.identifier.DeviceIdSupplier implements.
package supplier;

import com.yxcorp.kuaishou.addfp.kwai.kwai.IdListener;

public interface IdSupplier {
    boolean isTrackingLimited();

    String getOaid();

    boolean isSupported();

    void onDestroy();

    void requestIds(IdListener listener);
}
