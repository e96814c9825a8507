/*
 * Converts money amounts between text and whole cents. parseToCents reads a string with an
 * optional $, commas and up to two decimals. The format methods turn cents back into a decimal
 * string, with or without thousands grouping.
 */
package com.lanlazo.mccplugin.batch;

import java.text.DecimalFormat;

public final class AmountFormat {

    /**
     * The pattern always prints two decimals and groups by thousands, so 1234.5 prints as
     * 1,234.50.
     */
    private static final DecimalFormat formatter = new DecimalFormat("#,###.00");

    /**
     * Each branch pads the stripped digits to exactly two decimal places: "$1,234.5" has '.'
     * second from the end, so "12345" gets one "0" and gives 123450, and "12" gives 1200. A period
     * any further back, as in "1.234", throws NumberFormatException, as does a result above
     * Integer.MAX_VALUE.
     */
    public static int parseToCents(String formattedAmount) {
        String stripped = null;

        int length = formattedAmount.length();
        if (formattedAmount.indexOf(".") == -1) {
            stripped = formattedAmount.replaceAll("[$,.]", "") + "00";
        } else if (formattedAmount.endsWith(".")) {
            stripped = formattedAmount.replaceAll("[$,.]", "") + "00";
        } else if (formattedAmount.charAt(length - 2) == '.') {
            stripped = formattedAmount.replaceAll("[$,.]", "") + "0";
        } else if (formattedAmount.charAt(length - 3) == '.') {
            stripped = formattedAmount.replaceAll("[$,.]", "");
        } else {
            throw new NumberFormatException(formattedAmount);
        }

        return Integer.parseInt(stripped);
    }


    public static String toPlainDecimal(int cents) {
        return formatDecimal(cents, false);
    }


    public static String toGroupedDecimal(int intValue) {
        return formatDecimal(intValue, true);
    }

    /**
     * Splits off the last two digits as cents: 123456 becomes "1234.56", or "1,234.56" when
     * grouped; 45 gives "0.45" and 7 gives "0.07".
     */
    private static String formatDecimal(int intValue, boolean shouldSeparateGroups) {
        String source = String.valueOf(intValue);
        int length = source.length();
        if (length > 2) {
            String dollars = source.substring(0, length - 2);
            String cents = source.substring(length - 2);
            String amount = dollars + "." + cents;

            if (shouldSeparateGroups) {
                double value = Double.parseDouble(amount);
                return formatter.format(value);
            } else {
                return amount;
            }

        } else if (length == 2) {
            return "0." + source;

        } else {
            return "0.0" + source;
        }
    }

}
