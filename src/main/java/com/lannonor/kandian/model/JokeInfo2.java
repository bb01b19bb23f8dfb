/*
 * Holds one joke post whose type field matches one of the type_ strings.
 */
package com.lannonor.kandian.model;

public class JokeInfo2 {

    // text文字 image图片 gif动图  video视频
    public static String type_text = "text";
    public static String type_image = "image";
    public static String type_gif = "gif";
    public static String type_video = "video";
    /**
     * Compare type with equals against the type_ strings, since they are String objects.
     */
    public String type;
    public String text;
    public String images;
    public String passtime;
    public String top_comments_content;
}
