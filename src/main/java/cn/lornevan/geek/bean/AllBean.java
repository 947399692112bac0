/*
 * Groups seven category lists of KVBean entries, such as language directions, working cities,
 * application domains and bookable times, into one Serializable object. The constructor gives
 * every list an empty ArrayList, so getters return a non-null list until a setter stores null.
 * Setters keep the list reference they receive without copying it, so later changes made through
 * either reference show up in the other.
 */
package cn.lornevan.geek.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AllBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<KVBean> technical_language;//语言方向
    private List<KVBean> working_city;//工作城市
    private List<KVBean> domain_list;//应用领域
    private List<KVBean> focus_on;//关注的项目
    private List<KVBean> technical_experience_list;//技术经验
    private List<KVBean> free_time_list;//可预约时间
    private List<KVBean> publication_type_list;//需求

    /**
     * Starting every list empty lets callers iterate over or add to a freshly created bean without
     * null checks.
     */
    public AllBean() {
        technical_language = new ArrayList<KVBean>();
        working_city = new ArrayList<KVBean>();
        domain_list = new ArrayList<KVBean>();
        focus_on = new ArrayList<KVBean>();
        technical_experience_list = new ArrayList<KVBean>();
        free_time_list = new ArrayList<KVBean>();
        publication_type_list = new ArrayList<KVBean>();
    }

    public List<KVBean> getTechnical_language() {
        return technical_language;
    }

    public void setTechnical_language(List<KVBean> technical_language) {
        this.technical_language = technical_language;
    }

    public List<KVBean> getWorking_city() {
        return working_city;
    }

    public void setWorking_city(List<KVBean> working_city) {
        this.working_city = working_city;
    }

    public List<KVBean> getDomain_list() {
        return domain_list;
    }

    public void setDomain_list(List<KVBean> domain_list) {
        this.domain_list = domain_list;
    }

    public List<KVBean> getFocus_on() {
        return focus_on;
    }

    public void setFocus_on(List<KVBean> focus_on) {
        this.focus_on = focus_on;
    }

    public List<KVBean> getTechnical_experience_list() {
        return technical_experience_list;
    }

    public void setTechnical_experience_list(List<KVBean> technical_experience_list) {
        this.technical_experience_list = technical_experience_list;
    }

    public List<KVBean> getFree_time_list() {
        return free_time_list;
    }

    public void setFree_time_list(List<KVBean> free_time_list) {
        this.free_time_list = free_time_list;
    }

    public List<KVBean> getPublication_type_list() {
        return publication_type_list;
    }

    /**
     * Like the other setters, this replaces the whole list rather than merging entries; passing
     * null undoes the constructor's empty default for this category.
     */
    public void setPublication_type_list(List<KVBean> publication_type_list) {
        this.publication_type_list = publication_type_list;
    }
}
