/*
 * Groups a title, a list of strings and a description.
 */
package com.lannonor.kandian.model;

import java.util.List;

public class MengInfo {
    public String title;
    public List<String> list;
    public String des;
}
