/*
 * Records a filter selection of several application types, several technologies and one city, each
 * held as KVBean.
 */
package cn.lornevan.geek.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FilterChosedBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<KVBean> appTypeList;
    private List<KVBean> tecList;
    private KVBean city;
    /**
     * Both lists start empty so selections can be added straight away, but city stays null until
     * setCity, so null must be handled as the unset case.
     */
    public FilterChosedBean(){
        appTypeList = new ArrayList<KVBean>();
        tecList = new ArrayList<KVBean>();
    }

    public List<KVBean> getAppTypeList() {
        return appTypeList;
    }

    public void setAppTypeList(List<KVBean> appTypeList) {
        this.appTypeList = appTypeList;
    }

    public List<KVBean> getTecList() {
        return tecList;
    }

    public void setTecList(List<KVBean> tecList) {
        this.tecList = tecList;
    }

    public KVBean getCity() {
        return city;
    }

    public void setCity(KVBean city) {
        this.city = city;
    }
}
