/*
 * Layout resource ids for onboarding fragments, list items, a sheet and a gender view; names such
 * as fragmet_category_onboarding and item_onboaring_subcategory must be used exactly as spelled.
 */
package pdb.app.onboarding;

public final class R$layout {
  public static final int fragment_irl_onboarding = 2131558533;

  public static final int fragment_plant_check_in = 2131558549;

  public static final int fragment_subcategory_onboarding = 2131558586;

  public static final int fragmet_category_onboarding = 2131558600;

  public static final int item_onboaring_subcategory = 2131558660;

  public static final int sheet_pick_plants = 2131558883;

  public static final int view_onboarding_gender = 2131558931;

  private R$layout() {
  }
}
