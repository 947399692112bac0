package cn.lornevan.geek.event;

/***
 * 用户信息更新成功后发出，告知Fragment更新
 */
public class UserInfoUpdateSuccessEvent {

}
