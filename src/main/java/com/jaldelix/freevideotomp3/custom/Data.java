package com.jaldelix.freevideotomp3.custom;

/**
 * One song in the merge list: its file name, its length text and its title.
 */
public class Data {

    private String name;
    private String time;
    private String title;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
