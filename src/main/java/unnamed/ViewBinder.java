/*
 * Implemented by list items that fill their own footer row view.
 */
package unnamed;

import android.view.View;

public interface ViewBinder {
    void bindView(View v, int position);
}
