/*
 * Holds one joke's text, its update time and two flags.
 */
package com.lannonor.kandian.model;

public class JokeInfo {
    public String updatetime;
    public String content;
    public boolean xiao;
    public boolean ku;
}
