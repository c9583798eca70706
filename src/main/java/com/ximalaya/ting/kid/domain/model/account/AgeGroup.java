/*
 * Named age bracket that extends Name with an optional display label. Two groups are equal when
 * their ids match, whatever their names.
 */
package com.ximalaya.ting.kid.domain.model.account;

import com.ximalaya.ting.kid.domain.model.common.Name;

import java.io.Serializable;

public class AgeGroup extends Name implements Serializable {

    private String displayName;

    public AgeGroup(long id , String name){
        super(id,name);
    }

    public AgeGroup(long id, String name, String displayName) {
        super(id, name);
        this.displayName = displayName;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof AgeGroup)) {
            return false;
        }

        // Only the id is compared, so AgeGroup(1, "a") equals AgeGroup(1, "b").
        return id == ((AgeGroup) o).id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        // Returns the display label, which is null when the group is built with the two-argument
        // constructor.
        return displayName;
    }
}
