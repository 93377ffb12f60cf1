/*
 * Holds the single layout resource id of the notification package.
 */
package pdb.app.notification;

public final class R$layout {
  public static final int view_notification_alert = 2131558930;

  private R$layout() {
  }
}
