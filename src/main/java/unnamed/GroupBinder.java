/*
 * Implemented by list items that fill a group row's container themselves.
 */
package unnamed;

import android.view.ViewGroup;

public interface GroupBinder {
    void bindGroupView(ViewGroup parent, int position);
}
