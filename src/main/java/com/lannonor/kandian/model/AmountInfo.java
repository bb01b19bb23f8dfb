/*
 * Holds one selectable amount option with its day count and price.
 */
package com.lannonor.kandian.model;

public class AmountInfo {
    public boolean selected;
    public int day;
    public int amount;
    public int price;
}
