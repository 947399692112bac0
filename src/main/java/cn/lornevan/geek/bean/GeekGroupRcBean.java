/*
 * Mutable holder of an id, a name and a url, built either empty and filled through setters or all
 * at once through the three-argument constructor.
 */
package cn.lornevan.geek.bean;

public class GeekGroupRcBean {
    private String id;
    private String name;
    private String url;

    public GeekGroupRcBean() {
    }

    public GeekGroupRcBean(String id, String name, String url) {
        this.id = id;
        this.name = name;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
