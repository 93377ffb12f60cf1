/*
 * View ids for the onboarding package's layouts and code, covering top bars, gender pickers,
 * category, subcategory and plant lists, cover images and text views.
 */
package pdb.app.onboarding;

public final class R$id {
  /**
   * appTopBar and bgVideo carry the same values as the login package's ids of those names, so a
   * lookup with either constant finds the same view.
   */
  public static final int appTopBar = 2131361975;

  public static final int bgCard = 2131362047;

  /**
   * bgFemale, bgMale and bgNonBinary line up with the ivFemale, ivMale and ivNonBinary ids and the
   * tvFemale, tvMale and tvNonBinary ids, giving each gender option a background, an image and a
   * text id.
   */
  public static final int bgFemale = 2131362049;

  public static final int bgMale = 2131362056;

  public static final int bgNonBinary = 2131362058;

  public static final int bgVideo = 2131362073;

  public static final int btnNext = 2131362126;

  public static final int cardTopOffset = 2131362143;

  public static final int coverLayout = 2131362250;

  public static final int ivChecked = 2131362543;

  public static final int ivCover = 2131362557;

  public static final int ivEditCover = 2131362561;

  public static final int ivFemale = 2131362569;

  public static final int ivIrl = 2131362590;

  public static final int ivMale = 2131362600;

  public static final int ivNonBinary = 2131362612;

  /**
   * onboardinBirthView and onboardinGenderView have adjacent values, and code must use these exact
   * names.
   */
  public static final int onboardinBirthView = 2131363090;

  public static final int onboardinGenderView = 2131363091;

  public static final int pagerIndicator = 2131363120;

  public static final int profileUIGroup = 2131363172;

  public static final int rvCategories = 2131363240;

  public static final int rvPlants = 2131363274;

  public static final int rvSubcategory = 2131363296;

  public static final int stateLayout = 2131363441;

  public static final int topSpace = 2131363565;

  public static final int tvBack = 2131363614;

  public static final int tvCheckIn = 2131363639;

  public static final int tvFemale = 2131363686;

  public static final int tvHint = 2131363701;

  public static final int tvMale = 2131363740;

  public static final int tvName = 2131363751;

  public static final int tvNameTitle = 2131363754;

  public static final int tvNonBinary = 2131363760;

  public static final int tvPlant = 2131363778;

  public static final int tvSkip = 2131363827;

  public static final int tvSubtitle = 2131363835;

  public static final int tvTitle = 2131363848;

  private R$id() {
  }
}
