/*
 * Holds job preferences: one experience choice, a list of available times and a daily wage kept as
 * a string.
 */
package cn.lornevan.geek.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JobInfoBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private KVBean expierence;
    private List<KVBean> times;
    private String dailyWage;

    /**
     * Only times is preset to an empty list; expierence and dailyWage stay null until their
     * setters run, so callers must null-check them.
     */
    public JobInfoBean() {
        times = new ArrayList<KVBean>();
    }

    public String getDailyWage() {
        return dailyWage;
    }

    public void setDailyWage(String dailyWage) {
        this.dailyWage = dailyWage;
    }

    public KVBean getExpierence() {
        return expierence;
    }

    public void setExpierence(KVBean expierence) {
        this.expierence = expierence;
    }

    public List<KVBean> getTimes() {
        return times;
    }

    public void setTimes(List<KVBean> times) {
        this.times = times;
    }
}
