/*
 * Collects a demand being published: title, content and two KVBean selections for demand types and
 * technologies. Callers add or remove selections one at a time, then getTypes and getTecs flatten
 * the keys into comma-separated strings.
 */
package cn.lornevan.geek.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PublicDemandBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String demandTitle;
    private String demandContent;
    private List<KVBean> demandTypes;
    private List<KVBean> demandTecs;

    public PublicDemandBean() {
        demandTypes = new ArrayList<KVBean>();
        demandTecs = new ArrayList<KVBean>();
    }

    public String getDemandTitle() {
        return demandTitle;
    }

    public void setDemandTitle(String demandTitle) {
        this.demandTitle = demandTitle;
    }

    public String getDemandContent() {
        return demandContent;
    }

    public void setDemandContent(String demandContent) {
        this.demandContent = demandContent;
    }

    public void addDemandType(KVBean kvBean) {
        demandTypes.add(kvBean);
    }

    /**
     * List.remove drops the first element equal to the argument under KVBean's equals, and leaves
     * the list unchanged if none matches.
     */
    public void removeDemandType(KVBean kvBean) {
        demandTypes.remove(kvBean);
    }

    public void addDemandTec(KVBean kvBean) {
        demandTecs.add(kvBean);
    }

    public void removeDemandTec(KVBean kvBean) {
        demandTecs.remove(kvBean);
    }

    public List<KVBean> getDemandTypes() {
        return demandTypes;
    }

    /**
     * Replaces the list reference; passing null makes later add, remove and getTypes calls throw
     * NullPointerException.
     */
    public void setDemandTypes(List<KVBean> demandTypes) {
        this.demandTypes = demandTypes;
    }

    public List<KVBean> getDemandTecs() {
        return demandTecs;
    }

    public void setDemandTecs(List<KVBean> demandTecs) {
        this.demandTecs = demandTecs;
    }
    /**
     * A comma follows every element whose index is below size - 1, so commas fall only between
     * keys; keys "2" and "5" give "2,5", and an empty list gives "".
     */
    public String getTecs(){
        StringBuffer buff = new StringBuffer();
        int index = 0;
        int size = demandTecs.size();
        for (KVBean kvBean :
                demandTecs) {
            buff.append(kvBean.getKey());
            if (size - 1 > index) {
                buff.append(",");
            }
            index++;
        }
        return buff.toString();
    }
    /**
     * Same joining as getTecs, but over demandTypes.
     */
    public String getTypes(){
        StringBuffer buff = new StringBuffer();
        int index = 0;
        int size = demandTypes.size();
        for (KVBean kvBean :
                demandTypes) {
            buff.append(kvBean.getKey());
            if (size - 1 > index) {
                buff.append(",");
            }
            index++;
        }
        return buff.toString();
    }
}
