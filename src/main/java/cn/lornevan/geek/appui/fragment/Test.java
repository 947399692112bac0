/*
 * Declares an empty public class with no fields or methods.
 */
package cn.lornevan.geek.appui.fragment;

public class Test {
}
