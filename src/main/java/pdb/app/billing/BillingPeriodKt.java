/*
 * Turns the billing period of a Play Billing pricing phase into localized text built from the
 * app's string resources. Both methods parse it the same way: the count comes from between the
 * first and last characters, and the unit is the last character, which must be D, W, M or Y or a
 * RuntimeException is thrown. getPeriodText always shows the count, choosing a singular or plural
 * template. getNumberWithPeriod shows a bare unit word when the count is 1 or less.
 */
package pdb.app.billing;

import com.android.billingclient.api.ProductDetails;

import pdb.app.wording.R;

import unnamed.AppContextProvider;
import kotlin.text.StringsKt;

public abstract class BillingPeriodKt {
    public static final String getPeriodText(ProductDetails.PricingPhase billingPeriod) {
        // The period looks like "P1M": the count sits between the leading 'P' and the unit letter
        String str = billingPeriod.getBillingPeriod();
        String countText = str.substring(1, billingPeriod.getBillingPeriod().length() - 1);
        // parseInt throws NumberFormatException when the middle is not a plain integer, as with a
        // combined period such as "P1Y2M".
        int number = Integer.parseInt(countText);
        char unit = StringsKt.last(billingPeriod.getBillingPeriod());
        String string;
        // For "P3D" the count is 3 and the plural day template receives "3"; for "P1W" the
        // singular week template receives "1".
        if (unit == 'D') {
            string = AppContextProvider.getContext()
                    .getString(number > 1 ? R.string.common_x_days : R.string.common_x_day, String.valueOf(number));
        } else if (unit == 'W') {
            string = AppContextProvider.getContext()
                    .getString(number > 1 ? R.string.common_x_weeks : R.string.common_x_week, String.valueOf(number));
        } else if (unit == 'M') {
            string = AppContextProvider.getContext()
                    .getString(number > 1 ? R.string.common_x_months : R.string.common_x_month, String.valueOf(number));
        } else {
            // Any unit letter outside D, W, M and Y ends here with a RuntimeException.
            if (unit != 'Y') {
                throw new RuntimeException("unsupported billingPeriod");
            }
            string = AppContextProvider.getContext()
                    .getString(number > 1 ? R.string.common_x_years : R.string.common_x_year, String.valueOf(number));
        }
        return string;
    }

    public static final String getNumberWithPeriod(ProductDetails.PricingPhase billingPeriod) {
        String str = billingPeriod.getBillingPeriod();
        String countText = str.substring(1, billingPeriod.getBillingPeriod().length() - 1);
        int number = Integer.parseInt(countText);
        char unit = StringsKt.last(billingPeriod.getBillingPeriod());
        String string;
        if (unit == 'D') {
            // Counts of 1 or less, including "P0D", get the plain unit word with no number, while
            // "P2D" gets the counted plural.
            if (number > 1) {
                string = AppContextProvider.getContext().getString(R.string.common_x_days, String.valueOf(number));
            } else {
                string = AppContextProvider.getContext().getString(R.string.day);
            }
        } else if (unit == 'W') {
            if (number > 1) {
                string = AppContextProvider.getContext().getString(R.string.common_x_weeks, String.valueOf(number));
            } else {
                string = AppContextProvider.getContext().getString(R.string.week);
            }
        } else if (unit == 'M') {
            if (number > 1) {
                string = AppContextProvider.getContext().getString(R.string.common_x_months, String.valueOf(number));
            } else {
                string = AppContextProvider.getContext().getString(R.string.common_month);
            }
        } else {
            if (unit != 'Y') {
                throw new RuntimeException("unsupported billingPeriod");
            }
            if (number > 1) {
                string = AppContextProvider.getContext().getString(R.string.common_x_years, String.valueOf(number));
            } else {
                string = AppContextProvider.getContext().getString(R.string.year);
            }
        }
        return string;
    }
}
