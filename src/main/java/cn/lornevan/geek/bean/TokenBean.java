package cn.lornevan.geek.bean;

/**
 * data of message/user_register. No caller reads a field of it.
 */
public class TokenBean {
}
