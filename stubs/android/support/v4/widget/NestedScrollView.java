/*
 * Stand-in for the Android support library class of this name (not served by Maven Central), which
 * SmartRefreshLayout 2.x is compiled against; on a phone the build's jetifier points it at AndroidX.
 * It is the AndroidX class under the old name.
 */
package android.support.v4.widget;

public class NestedScrollView extends androidx.core.widget.NestedScrollView {
    public NestedScrollView(android.content.Context context) {
        super(context);
    }
}
