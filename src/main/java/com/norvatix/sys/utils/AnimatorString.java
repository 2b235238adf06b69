/*
 * String constants whose values equal their own names, for naming view properties such as alpha,
 * rotationX or translationY as strings, e.g. for property animation.
 */
package com.norvatix.sys.utils;

public class AnimatorString {
    public static final String x = "x";
    public static final String y = "y";
    public static final String scaleX = "scaleX";
    public static final String scaleY = "scaleY";
    public static final String alpha = "alpha";
    public static final String rotation = "rotation";
    public static final String rotationX = "rotationX";
    public static final String rotationY = "rotationY";
    public static final String translationX = "translationX";
    public static final String translationY = "translationY";
}
