/*
 * Holds totals of order income and expense, each as a sum and a count, all stored as strings with
 * no parsing or arithmetic done here.
 */
package cn.lornevan.geek.bean;

import java.io.Serializable;

public class BalanceBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String order_income_sum;//订单所获收入总金额
    private String order_income_count;//订单所获收入总笔数
    private String order_expense_sum;//订单所用支出总金额
    private String order_expense_count;//订单所用支出总笔数

    /**
     * Each field starts as an empty string rather than null, so display code can read any getter
     * on a new bean without a null check; a setter can still store null.
     */
    public BalanceBean() {
        order_income_sum = "";
        order_income_count = "";
        order_expense_sum = "";
        order_expense_count = "";
    }

    public String getOrder_income_sum() {
        return order_income_sum;
    }

    public void setOrder_income_sum(String order_income_sum) {
        this.order_income_sum = order_income_sum;
    }

    public String getOrder_income_count() {
        return order_income_count;
    }

    public void setOrder_income_count(String order_income_count) {
        this.order_income_count = order_income_count;
    }

    public String getOrder_expense_sum() {
        return order_expense_sum;
    }

    public void setOrder_expense_sum(String order_expense_sum) {
        this.order_expense_sum = order_expense_sum;
    }

    public String getOrder_expense_count() {
        return order_expense_count;
    }

    public void setOrder_expense_count(String order_expense_count) {
        this.order_expense_count = order_expense_count;
    }
}
