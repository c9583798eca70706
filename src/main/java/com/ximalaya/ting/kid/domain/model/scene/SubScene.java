/*
 * Holds one sub-scene's id, name and icon, with equality and hashing based on the id alone.
 */
package com.ximalaya.ting.kid.domain.model.scene;

import com.ximalaya.ting.kid.domain.model.common.Name;

import java.io.Serializable;

public class SubScene extends Name implements Serializable{

    private static final long serialVersionUID = 1L;
    public final String icon;

    public SubScene(long id, String name, String icon){
        super(id,name);
        this.icon = icon;
    }

    @Override
    public boolean equals(Object o) {
        if(o == null || !(o instanceof SubScene))return false;
        return this.id == ((SubScene)o).id;
    }

    @Override
    public int hashCode() {
        // The long id is cast to int, dropping its upper 32 bits: ids 1 and 4294967297 share hash
        // 1, yet equals still tells them apart.
        return (int) id;
    }

    @Override
    public String toString() {
        return "SubScene{" +
                "icon='" + icon + '\'' +
                ", name='" + name + '\'' +
                ", id=" + id +
                '}';
    }
}
