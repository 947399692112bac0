// Stand-in for the tag-view library's Tag: one chip's title and checked state.
package com.niceapp.lib.tagview.widget;

public class Tag {
    private String title;
    private boolean checked;

    public Tag() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
