/*
 * Compares quotes by a key and direction chosen by sortMode. Mode 0 sorts market code descending,
 * mode 1 contract text (ignoring case) descending, and mode 2 the same text ascending. Mode 3
 * sorts last price descending, mode 4 last price ascending, mode 5 percent change from the
 * pre-settle price descending, and any other value that change ascending. Both arguments are cast
 * to MiniTapAPIQuoteWhole, so any other element type throws ClassCastException. Equal keys return
 * 0, so a stable sort keeps such items in their existing order.
 */
package com.payment.tradepayin;

import com.example.mystruct.MiniTapAPIQuoteWhole;

import java.util.Comparator;

public final class QuoteComparator implements Comparator {
    public final int sortMode;

    public QuoteComparator(int sortMode) {
        this.sortMode = sortMode;
    }

    @Override
    public int compare(Object o1, Object o2) {
        switch (this.sortMode) {
            case 0: {
                MiniTapAPIQuoteWhole left = (MiniTapAPIQuoteWhole) o1;
                MiniTapAPIQuoteWhole right = (MiniTapAPIQuoteWhole) o2;
                // Returning 1 when left is smaller puts larger market codes first, so markets 3
                // and 1 sort as 3, 1.
                if (left.market == right.market) {
                    return 0;
                }
                if (left.market < right.market) {
                    return 1;
                }
                return -1;
            }
            case 1: {
                MiniTapAPIQuoteWhole left = (MiniTapAPIQuoteWhole) o1;
                MiniTapAPIQuoteWhole right = (MiniTapAPIQuoteWhole) o2;
                // compareToIgnoreCase treats "ag" and "AG" as equal. With the sign reversed, "rb"
                // sorts before "ag".
                if (left.ContractNoId.compareToIgnoreCase(right.ContractNoId) < 0) {
                    return 1;
                }
                return left.ContractNoId.compareToIgnoreCase(right.ContractNoId) == 0 ? 0 : -1;
            }
            case 2: {
                MiniTapAPIQuoteWhole left = (MiniTapAPIQuoteWhole) o1;
                MiniTapAPIQuoteWhole right = (MiniTapAPIQuoteWhole) o2;
                if (left.ContractNoId.compareToIgnoreCase(right.ContractNoId) > 0) {
                    return 1;
                }
                return left.ContractNoId.compareToIgnoreCase(right.ContractNoId) == 0 ? 0 : -1;
            }
            case 3: {
                MiniTapAPIQuoteWhole left = (MiniTapAPIQuoteWhole) o1;
                MiniTapAPIQuoteWhole right = (MiniTapAPIQuoteWhole) o2;
                // Higher last price first: 3500 sorts before 3400.
                if (left.QLastPrice < right.QLastPrice) {
                    return 1;
                }
                return left.QLastPrice == right.QLastPrice ? 0 : -1;
            }
            case 4: {
                MiniTapAPIQuoteWhole left = (MiniTapAPIQuoteWhole) o1;
                MiniTapAPIQuoteWhole right = (MiniTapAPIQuoteWhole) o2;
                if (left.QLastPrice > right.QLastPrice) {
                    return 1;
                }
                return left.QLastPrice == right.QLastPrice ? 0 : -1;
            }
            case 5: {
                MiniTapAPIQuoteWhole left = (MiniTapAPIQuoteWhole) o1;
                // Percent change from the pre-settle price. Last 105 against pre-settle 100 gives
                // 5.0. A pre-settle price of 0 gives Infinity, or NaN for 0/0, which Double.compare
                // orders above every number.
                double leftChange = ((left.QLastPrice - left.QPreSettlePrice) * 100.0d) / left.QPreSettlePrice;
                MiniTapAPIQuoteWhole right = (MiniTapAPIQuoteWhole) o2;
                // The arguments are swapped so the larger change comes first. As a result, the
                // Infinity and NaN cases sort at the front here and at the end in the default
                // branch.
                return Double.compare(((right.QLastPrice - right.QPreSettlePrice) * 100.0d) / right.QPreSettlePrice, leftChange);
            }
            default: {
                MiniTapAPIQuoteWhole left = (MiniTapAPIQuoteWhole) o1;
                // Same formula as mode 5 but ascending, so a change of -2.0 sorts before +5.0.
                double leftChange = ((left.QLastPrice - left.QPreSettlePrice) * 100.0d) / left.QPreSettlePrice;
                MiniTapAPIQuoteWhole right = (MiniTapAPIQuoteWhole) o2;
                return Double.compare(leftChange, ((right.QLastPrice - right.QPreSettlePrice) * 100.0d) / right.QPreSettlePrice);
            }
        }
    }
}
