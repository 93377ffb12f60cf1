/*
 * Drawable resource ids for the onboarding package, covering backgrounds, category icons, gender
 * images and illustrations. Code passes each constant wherever a drawable id is expected.
 */
package pdb.app.onboarding;

public final class R$drawable {
  public static final int bg_check_in = 2131231138;

  public static final int bg_onboarding_birth_input = 2131231180;

  public static final int bg_onboarding_category = 2131231181;

  public static final int bg_onboarding_subcat_gradient = 2131231182;

  public static final int bg_plant_card = 2131231188;

  /**
   * female, male and non_binary share their names with the bgFemale, bgMale and bgNonBinary ids in
   * R$id.
   */
  public static final int female = 2131231275;

  /**
   * The ic_cat_ entries take consecutive values from ic_cat_anime_manga through ic_cat_television.
   */
  public static final int ic_cat_anime_manga = 2131231344;

  public static final int ic_cat_cartoons = 2131231345;

  public static final int ic_cat_gaming = 2131231346;

  public static final int ic_cat_kpop = 2131231347;

  public static final int ic_cat_literature = 2131231348;

  public static final int ic_cat_movie = 2131231349;

  public static final int ic_cat_super_hero = 2131231350;

  public static final int ic_cat_television = 2131231351;

  public static final int ic_onboarding_divider_line = 2131231525;

  public static final int img_onboarding_irl = 2131231708;

  public static final int img_onboarding_irl_intro = 2131231709;

  public static final int male = 2131231748;

  public static final int non_binary = 2131231953;

  private R$drawable() {
  }
}
