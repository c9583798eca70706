/*
 * Holds one hot search word with its level, type and link URL, all fixed at construction.
 */
package com.ximalaya.ting.kid.domain.model.search;

import java.io.Serializable;

public class HotWord implements Serializable{

    public final String value;
    public final int level;
    public final int type;
    public final String linkUrl;


    /**
     * Only type 1 counts as a jump link; any other value, including 0, gives false.
     */
    public boolean isJumpLink(){
        return type == 1;
    }

    public HotWord(String value, int level, int type, String linkUrl) {
        this.value = value;
        this.level = level;
        this.type = type;
        this.linkUrl = linkUrl;
    }

    @Override
    public String toString() {
        return "HotWord{" +
                "value='" + value + '\'' +
                ", level=" + level +
                '}';
    }
}
