/*
 * Sends screen views, events, ecommerce items and transactions to the Google Analytics tracker
 * that CFApplication holds. Each public method first checks its string arguments. If one is
 * missing or malformed, it logs an error and returns. It then checks the static
 * CFApplication.usesGA flag and that the tracker exists, and only after both checks builds a
 * HitBuilders hit and sends it. Numbers arrive as strings and are converted only after they pass
 * validation, so the conversions run on checked text.
 */
package at.dalmetix.runtime.analytics;

import android.text.TextUtils;
import android.util.Log;

import at.dalmetix.application.CFApplication;

import com.google.android.gms.analytics.HitBuilders;

import org.androidannotations.annotations.EBean;

/**
 * Marked as an AndroidAnnotations bean; instances come from the subclass CFAnalytics_ through its
 * getInstance_ method.
 */
@EBean
public class CFAnalytics {

    /**
     * An amount of money: digits, with decimals after a point
     */
    private static final String AMOUNT = "\\d+(\\.\\d+)?";

    /**
     * Register new view
     *
     * @param name String page name
     */
    public void registerPage(String name) {

        // TextUtils.isEmpty treats null and "" alike, so a screen view is never sent without a
        // name.
        if (TextUtils.isEmpty(name)) {
            Log.e(getClass().getName(), "Analytics page should have a valid name");
            return;
        }

        // The flag is read on every call, so changing CFApplication.usesGA takes effect for the
        // next hit.
        if (CFApplication.usesGA) {
            // Checked on each call, so a hit sent before the tracker is set up is logged and
            // dropped rather than queued.
            if(CFApplication.getInstance().getTracker()==null) {
                Log.e(getClass().getName(), "Tracker not initialised.");
                return;
            }

            // The screen name is set on the tracker before the send, so the ScreenViewBuilder hit,
            // which carries no name itself, goes out under this page.
            CFApplication.getInstance().getTracker().setScreenName(name);
            CFApplication.getInstance().getTracker().send(new HitBuilders.ScreenViewBuilder().build());
        } else {
            Log.e(getClass().getName(), "Application is not set to use Google Analytics.");
        }
    }

    /**
     * General Analytics event
     *
     * @param category String categroy
     * @param action String action
     * @param label String label description(nullable)
     * @param value String numeric value(nullable)
     */
    public void sendEvent(String category, String action, String label, String value) {

        // Only category and action are required; label and value are optional and left out of the
        // hit when empty.
        if (TextUtils.isEmpty(category) || TextUtils.isEmpty(action)) {
            Log.e(getClass().getName(), "Analytics event should have valid category and action");
            return;
        }

        if (CFApplication.usesGA) {
            if(CFApplication.getInstance().getTracker()==null) {
                Log.e(getClass().getName(), "Tracker not initialised.");
                return;
            }

            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            builder.setCategory(category);
            builder.setAction(action);
            if (!TextUtils.isEmpty(label)) {
                builder.setLabel(label);
            }
            // A value is attached only when it is all digits: "42" is sent as 42, while "4.2" or
            // "-1" fail isDigitsOnly and the event is still sent, just without a value.
            if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
                builder.setValue(Long.valueOf(value));
            }

            CFApplication.getInstance().getTracker().send(builder.build());
        } else {
            Log.e(getClass().getName(), "Application is not set to use Google Analytics.");
        }
    }


    /**
     * Product event
     *
     * @param transactionId String transaction identifier
     * @param name String product name
     * @param category String product category
     * @param price String product price
     * @param quantity String product quantity
     * @param currency String product currency code
     * @param sku String product sku identifier
     */
    public void sendProduct(String transactionId, String name, String category, String price, String quantity, String currency, String sku) {
        // Each check runs only while no earlier one has failed. This skips later tests after the
        // first failure and keeps price.matches and isDigitsOnly from running on a null or empty
        // string.
        boolean bArgumentsError = false;

        if (TextUtils.isEmpty(transactionId)) {
            bArgumentsError = true;
        }
        if (!bArgumentsError && TextUtils.isEmpty(name)) {
            bArgumentsError = true;
        }
        if (!bArgumentsError && TextUtils.isEmpty(category)) {
            bArgumentsError = true;
        }
        if (!bArgumentsError && TextUtils.isEmpty(price)) {
            bArgumentsError = true;
        }
        // The price must be a plain decimal amount such as "9.99"; see AMOUNT for what passes.
        if(!bArgumentsError && !price.matches(AMOUNT)){
            bArgumentsError = true;
        }
        if (!bArgumentsError && TextUtils.isEmpty(quantity)) {
            bArgumentsError = true;
        }
        // The quantity must be a whole number: "3" passes, "1.5" or "-2" sets the error flag.
        if(!bArgumentsError && !TextUtils.isDigitsOnly(quantity)){
            bArgumentsError = true;
        }
        // The SKU is required, while the currency is not checked here and is only set when
        // present.
        if (!bArgumentsError && TextUtils.isEmpty(sku)) {
            bArgumentsError = true;
        }

        if (bArgumentsError) {
            Log.e(getClass().getName(), "Analytics product has invalid args");
            return;
        }

        if (CFApplication.usesGA) {
            if(CFApplication.getInstance().getTracker()==null) {
                Log.e(getClass().getName(), "Tracker not initialised.");
                return;
            }

            HitBuilders.ItemBuilder builder = new HitBuilders.ItemBuilder();
            builder.setTransactionId(transactionId);
            builder.setName(name);
            builder.setCategory(category);
            // These conversions run on strings already checked against AMOUNT and isDigitsOnly.
            builder.setPrice(Double.valueOf(price));
            builder.setQuantity(Long.valueOf(quantity));
            builder.setSku(sku);
            if (!TextUtils.isEmpty(currency)) {
                builder.setCurrencyCode(currency);
            }

            CFApplication.getInstance().getTracker().send(builder.build());
        } else {
            Log.e(getClass().getName(), "Application is not set to use Google Analytics");
        }
    }


    /**
     * Transaction event
     *
     * @param transactionId String transaction identifier
     * @param affiliation String affiliation
     * @param revenue String revenue
     * @param tax String taxes
     * @param shipping String shipping rate
     * @param currency String currency code
     */
    public void sendTransaction(String transactionId, String affiliation, String revenue, String tax, String shipping, String currency) {
        // Same chained checks as sendProduct: transaction id and affiliation must be non-empty,
        // and revenue, tax and shipping must each be non-empty and match AMOUNT, so a tax of "0"
        // passes but "" does not.
        boolean bArgsErrors = false;
        if (TextUtils.isEmpty(transactionId)) {
            bArgsErrors = true;
        }
        if (!bArgsErrors && TextUtils.isEmpty(affiliation)) {
            bArgsErrors = true;
        }
        if (!bArgsErrors && TextUtils.isEmpty(revenue)) {
            bArgsErrors = true;
        }
        if(!bArgsErrors && !revenue.matches(AMOUNT)){
            bArgsErrors = true;
        }
        if (!bArgsErrors && TextUtils.isEmpty(tax)) {
            bArgsErrors = true;
        }
        if(!bArgsErrors && !tax.matches(AMOUNT)){
            bArgsErrors = true;
        }
        if (!bArgsErrors && TextUtils.isEmpty(shipping)) {
            bArgsErrors = true;
        }
        if(!bArgsErrors && !shipping.matches(AMOUNT)){
            bArgsErrors = true;
        }

        if(bArgsErrors) {
            Log.e(getClass().getName(), "Analytics transaction has invalid args");
            return;
        }

        if (CFApplication.usesGA) {
            if(CFApplication.getInstance().getTracker()==null) {
                Log.e(getClass().getName(), "Tracker not initialised.");
                return;
            }

            HitBuilders.TransactionBuilder builder = new HitBuilders.TransactionBuilder();
            builder.setTransactionId(transactionId);
            builder.setAffiliation(affiliation);
            builder.setRevenue(Double.valueOf(revenue));
            builder.setTax(Double.valueOf(tax));
            builder.setShipping(Double.valueOf(shipping));
            // The currency is optional; the transaction is sent without one when it is empty.
            if(!TextUtils.isEmpty(currency)) {
                builder.setCurrencyCode(currency);
            }

            CFApplication.getInstance().getTracker().send(builder.build());
        } else {
            Log.e(getClass().getName(), "Application is not set to use Google Analytics");
        }
    }
}
