/*
 * Integer view and navigation ids for the login package; binding classes such as
 * FragmentWelcomeLoginBinding pass them to child lookups and use them in error messages.
 */
package pdb.app.login;

public final class R$id {
  /**
   * Same value as appTopBar in the onboarding package's R$id, so both packages refer to one id
   * under this name.
   */
  public static final int appTopBar = 2131361975;

  /**
   * bgVideo likewise equals its onboarding counterpart.
   */
  public static final int bgVideo = 2131362073;

  public static final int btnEmailContinue = 2131362121;

  public static final int btnVerificationContinue = 2131362132;

  public static final int etEmailInput = 2131362331;

  public static final int fragment_container_view = 2131362388;

  public static final int ivClearInput = 2131362548;

  public static final int iv_login_option_icon = 2131362669;

  /**
   * layoutCheck, layoutLoading, loginDirect, loginMore, loginMoreLayout, loginWithEmail,
   * loginWithGoogle, tvPrivacy and videoView are the ids FragmentWelcomeLoginBinding.bind
   * requires; a layout lacking any of them makes bind throw.
   */
  public static final int layoutCheck = 2131362687;

  public static final int layoutLoading = 2131362707;

  public static final int logic_nav_xml = 2131362756;

  public static final int loginActionToVerification = 2131362757;

  public static final int loginActionWithEmail = 2131362758;

  public static final int loginDirect = 2131362759;

  public static final int loginMore = 2131362760;

  public static final int loginMoreLayout = 2131362761;

  public static final int loginWithEmail = 2131362762;

  public static final int loginWithGoogle = 2131362763;

  public static final int login_email_fragment = 2131362764;

  public static final int login_email_verification_fragment = 2131362765;

  public static final int login_welcome_fragment = 2131362766;

  public static final int tvPrivacy = 2131363788;

  public static final int tvVerificationDesc = 2131363873;

  public static final int tvVerificationEmail = 2131363874;

  public static final int tvWhatYourEmail = 2131363901;

  public static final int tv_login_option_name = 2131363906;

  public static final int verificationCodeInput = 2131363938;

  public static final int videoView = 2131363940;

  private R$id() {
  }
}
