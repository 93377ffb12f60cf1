/*
 * Layout resource ids for the login activity, its fragments and the option view;
 * fragment_welcome_login is the one FragmentWelcomeLoginBinding inflates.
 */
package pdb.app.login;

public final class R$layout {
  public static final int activity_login = 2131558435;

  public static final int fragment_email_login = 2131558506;

  public static final int fragment_email_verification = 2131558507;

  public static final int fragment_welcome_login = 2131558599;

  public static final int view_login_option = 2131558928;

  private R$layout() {
  }
}
