/*
 * Integer drawable resource ids for the notification package.
 */
package pdb.app.notification;

public final class R$drawable {
  public static final int bg_selectable_green_color = 2131231197;

  public static final int img_notifition_guide = 2131231706;

  private R$drawable() {
  }
}
