/*
 * Lets a panel cell switch between a focused and a normal look.
 */
package com.lannonor.kandian.luck;

public interface ItemView {
    void setFocus(boolean isFocus);
}
