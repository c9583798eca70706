/*
 * Serializable profile of one child: id, name, avatar, sex, birthday string and age group, with
 * setters that can be chained. clone builds a new Child through those setters. equals and hashCode
 * both use all six fields.
 */
package com.ximalaya.ting.kid.domain.model.account;

import java.io.Serializable;

public class Child implements Serializable {
    private static final long serialVersionUID = -51811717113790501L;

    private long id;
    private String name;
    private String avatar;
    private Sex sex;
    private String birthday;
    private AgeGroup ageGroup;

    @Override
    public Child clone(){
        // Shallow copy: the strings, sex and the AgeGroup reference are shared, so changing the
        // AgeGroup through the copy also changes the original.
        Child child=new Child();
        child.setName(name)
                .setSex(sex)
                .setAgeGroup(ageGroup)
                .setBirthday(birthday)
                .setAvatar(avatar)
                .setId(id);
        return child;
    }

    @Override
    public String toString() {
        return "Child{" +
                "ageGroup=" + ageGroup +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", avatar='" + avatar + '\'' +
                ", sex=" + sex +
                ", birthday='" + birthday + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if(this==o){
            return true;
        }
        // Requires exactly the same class, so an instance of a subclass never equals a Child.
        if( o==null || getClass() != o.getClass() ){
            return false;
        }
        Child child = (Child) o;
        if (id != child.id) return false;
        // Delegates to AgeGroup.equals, which compares ids only. For example, two age groups with
        // id 3 but different display names still match.
        if (ageGroup != null ? !ageGroup.equals(child.ageGroup) : child.ageGroup != null)
            return false;
        if (name != null ? !name.equals(child.name) : child.name != null) return false;
        if (avatar != null ? !avatar.equals(child.avatar) : child.avatar != null) return false;
        // Enum constants are singletons, so comparing references is enough.
        if (sex != child.sex) return false;
        return birthday != null ? birthday.equals(child.birthday) : child.birthday == null;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, combined with the usual multiplier of 31; a null field
        // contributes 0.
        int result = ageGroup != null ? ageGroup.hashCode() : 0;
        // Folds the 64-bit id into 32 bits by XOR-ing its high and low halves. For example, id
        // 1L<<32 gives 1.
        result = 31 * result + (int) (id ^ (id >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (avatar != null ? avatar.hashCode() : 0);
        result = 31 * result + (sex != null ? sex.hashCode() : 0);
        result = 31 * result + (birthday != null ? birthday.hashCode() : 0);
        return result;
    }

    /**
     * Unknown has ordinal 0. A Child on which setSex was never called holds null, not Unknown.
     */
    public enum Sex {
        Unknown,
        Male,
        Female,
    }

    public String getBirthday() {
        return birthday;
    }

    public Child setBirthday(String birthday) {
        this.birthday = birthday;
        return this;
    }

    public long getId() {
        return id;
    }

    public Child setId(long id) {
        this.id = id;
        return this;
    }

    public AgeGroup getAgeGroup() {
        return ageGroup;
    }

    public Child setAgeGroup(AgeGroup ageGroup) {
        this.ageGroup = ageGroup;
        return this;
    }

    public String getName() {
        return name;
    }

    public Child setName(String name) {
        this.name = name;
        return this;
    }

    public String getAvatar() {
        return avatar;
    }

    public Child setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    public Sex getSex() {
        return sex;
    }

    public Child setSex(Sex sex) {
        this.sex = sex;
        return this;
    }
}
