/*
 * Holds one question-and-answer entry as a title and its content text.
 */
package com.lannonor.kandian.model;

public class FaqInfo {
    public String title;
    public String content;
}
