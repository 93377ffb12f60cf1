/*
 * Groups attribute ids into arrays for two custom views, with index constants giving each
 * attribute's position in its array.
 */
package pdb.app.login;

public final class R$styleable {
  public static final int[] LoginActionButton = {
      2130968633, 2130968634, 2130968637
  };

  /**
   * Example: LoginActionButton_action_text is 2, and LoginActionButton[2] is 2130968637, the same
   * value as R$attr.action_text.
   */
  public static final int LoginActionButton_action_disable_color = 0;

  public static final int LoginActionButton_action_enable_color = 1;

  public static final int LoginActionButton_action_text = 2;

  public static final int[] LoginOptionView = {
      2130969686, 2130969687, 2130969688, 2130969689
  };

  public static final int LoginOptionView_option_bg_color = 0;

  public static final int LoginOptionView_option_border_color = 1;

  public static final int LoginOptionView_option_icon = 2;

  public static final int LoginOptionView_option_name = 3;

  private R$styleable() {
  }
}
