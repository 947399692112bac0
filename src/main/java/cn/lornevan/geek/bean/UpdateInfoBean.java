package cn.lornevan.geek.bean;

/**
 * data of auto/update as UpdateMaster reads it. No caller reads a field of it.
 */
public class UpdateInfoBean {
}
