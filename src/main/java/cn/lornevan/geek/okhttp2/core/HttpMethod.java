/*
 * The request methods RequestClient builds: GET puts the parameters in the URL, while POST and
 * DELETE send them in a body.
 */
package cn.lornevan.geek.okhttp2.core;

/**
 * HTTP请求方式枚举
 *
 */
public enum HttpMethod {
    GET, POST, DELETE
}
