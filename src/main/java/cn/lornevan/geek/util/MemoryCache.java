/*
 * Empty marker type for the values held by MemoryCacheMannage.
 */
package cn.lornevan.geek.util;

public interface MemoryCache {
}
