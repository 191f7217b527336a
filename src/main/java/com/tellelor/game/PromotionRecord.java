/*
 * Promotion window with a rate, amount bounds and a method filter; both range checks are
 * inclusive.
 */
package com.tellelor.game;

public class PromotionRecord {
    public long startDate,
            endDate;

    public short rate;

    public long minAmt;
    public long maxAmt;

    public String method;

    public boolean methodAcceptable(String name){
        // A null, empty or any-case "ALL" method accepts every name; otherwise matching is exact
        // and case-sensitive.
        return method == null
                || method.isEmpty()
                || method.equalsIgnoreCase("ALL")
                || method.equals(name);
    }

    @Override
    public String toString() {
        // Omits minAmt and maxAmt.
        StringBuilder sb = new StringBuilder();
        sb.append(startDate).append(',').append(endDate).append(',');
        sb.append(method).append(',');
        sb.append((int)rate);
        return sb.toString();
    }

    public boolean amountInRange(long amt){
        return amt >= minAmt && amt <= maxAmt;
    }

    public boolean timeInRange(long t){
        return  t >= startDate && t <= endDate;
    }
}
