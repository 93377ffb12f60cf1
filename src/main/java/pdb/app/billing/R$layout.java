/*
 * Static int IDs for the billing module's three layouts; never instantiated.
 */
package pdb.app.billing;

public final class R$layout {
    public static final int fragment_billing_subscriber = 2131558488;
    public static final int item_billing_plans = 2131558611;
    public static final int view_wing_billing_plan = 2131558960;

    private R$layout() {
    }
}
