/*
 * Turns a back-key release into a click on a supplied listener, and reports through a three-state
 * Boolean whether the event was consumed.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

public class BackKeyHandler
{
    public ViewGroup container = null;
    public View.OnClickListener backClickListener = null;


    public BackKeyHandler(ViewGroup container, View.OnClickListener backClickListener) {
        super();
        this.container = container;
        this.backClickListener = backClickListener;
    }


    /**
     * Returns true after firing the listener with the container as the clicked view, and false on
     * a back release with no listener. It returns null for a null event, any other key, or back
     * key down, so callers can tell ignored events apart from an unhandled back release.
     */
    public Boolean onKeyEvent(KeyEvent event) {
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (this.backClickListener != null) {
                    this.backClickListener.onClick(container);
                } else {
                    return false;
                }
                return true;
            }
        }
        return null;
    }
}
