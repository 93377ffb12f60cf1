/*
 * Integer view ids for the notification package, one per named view.
 */
package pdb.app.notification;

public final class R$id {
  public static final int contentContainer = 2131362235;

  public static final int tvContent = 2131363653;

  public static final int tvNotNow = 2131363763;

  public static final int tvNotifyMe = 2131363765;

  private R$id() {
  }
}
