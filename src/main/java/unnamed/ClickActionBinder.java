/*
 * Single-method contract for handing a View.OnClickListener to an implementer.
 */
package unnamed;

import android.view.View;

public interface ClickActionBinder {
    void setClickAction(View.OnClickListener listener);
}
