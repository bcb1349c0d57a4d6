/*
 * Answers, for a given view, whether it can scroll up and whether it can scroll down.
 */
package app.refresh;

import android.view.View;

public interface ScrollChecker {

    boolean canScrollUp(View v);

    boolean canScrollDown(View v);

}
