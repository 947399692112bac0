/*
 * Declares an empty public class with no fields or methods of its own.
 */
package cn.lornevan.geek.lib.view;

public class Test {
}
