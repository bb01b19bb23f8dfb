/*
 * Holds one recipe summary with its id, title, message, cover and gredient text.
 */
package com.lannonor.kandian.model;

import java.io.Serializable;

public class RecipeInfo implements Serializable {
    public int recipeId;
    public String title;
    public String message;
    public String cover;
    public String gredient;
}
