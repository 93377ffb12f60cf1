/*
 * Maps the names of login drawables to integer resource ids that code passes to resource lookups.
 * These cover button and input backgrounds, verification code states, option icons and images.
 */
package pdb.app.login;

public final class R$drawable {
  public static final int bg_login_button = 2131231175;

  public static final int bg_login_input = 2131231176;

  public static final int bg_login_verification_code_focused = 2131231177;

  public static final int bg_login_verification_code_normal = 2131231178;

  public static final int bg_verification_code_focused = 2131231214;

  public static final int bg_verification_code_normal = 2131231215;

  public static final int ic_apple = 2131231306;

  public static final int ic_login_option_email = 2131231491;

  public static final int ic_login_option_google = 2131231492;

  public static final int img_bg_app = 2131231678;

  public static final int img_login = 2131231700;

  public static final int img_login_logo = 2131231701;

  /**
   * A private constructor blocks instantiation from outside the class.
   */
  private R$drawable() {
  }
}
