package com.lannonor.kandian.model;

public class AmountInfo {
    public boolean seleted;
    public int day;
    public int amount;
    public int price;
}
