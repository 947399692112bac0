package cn.lornevan.geek.event;

/**
 * 编辑个人信息关闭完结事件
 * 
 */
public class EditPersonalFinishedEvent {

}
