/*
 * Holds integer ids for the custom view attributes of the login package; R$styleable lists these
 * same values inside its attribute arrays.
 */
package pdb.app.login;

public final class R$attr {
  public static final int action_disable_color = 2130968633;

  public static final int action_enable_color = 2130968634;

  public static final int action_text = 2130968637;

  public static final int option_bg_color = 2130969686;

  public static final int option_border_color = 2130969687;

  public static final int option_icon = 2130969688;

  public static final int option_name = 2130969689;

  private R$attr() {
  }
}
