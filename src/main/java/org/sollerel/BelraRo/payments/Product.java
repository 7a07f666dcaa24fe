/*
 * Holds one store product's listing fields and turns a donation product id into thank-you text, by
 * parsing the integer after the id's first six characters and matching it to a fixed set of
 * amounts.
 */
package org.sollerel.BelraRo.payments;

import org.sollerel.BelraRo.util.DontObfuscate;

public class Product implements DontObfuscate
{
    public String productId;
    public String type;
    public String description;
    public String price;
    public long price_amount_micros;
    public String price_currency_code;
    public String title;


    /**
     * Only amounts 2, 5, 10, 20 and 35 have text; for example, "abcdef10" parses to 10 and picks
     * the third message.
     */
    static public String getDonationDescription(String productId) {
        switch (parseProductAmount(productId)) {
            case 2:
                return "A coffee for night programming sessions.";
            case 5:
                return "I am happy that BelraRo is around. Thank you for that.";
            case 10:
                return "I use BelraRo regularly in flight. I want to pay a little for the time you spent on BelraRo.";
            case 20:
                return "I pay that cable car ticket for you.";
            case 35:
                return "BelraRo is awesome! I feel you deserve extra reward for your work.";

            // Unlisted amounts share this branch with 0, so they also return an empty string.
            default:
            case 0:
                return "";
        }
    }


    static public int parseProductAmount(String productId) {
        // A null id, like an unparsable suffix below, yields 0, which means no description.
        if (productId == null)
            return 0;

        try {
            // the amount follows a 6-character prefix of the product id
            return Integer.parseInt(productId.substring(6));
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }
}
