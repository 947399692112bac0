/*
 * Holds the shared file name of the allbean cache.
 */
package cn.lornevan.geek;

/**
 * @description:常量
 */
public interface Constant {

	String CACHE_ALLBEAN = "allbean.cache";
	
}
