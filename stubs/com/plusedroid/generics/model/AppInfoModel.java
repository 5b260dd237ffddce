// Small replacement for the maker's more-apps library: one app of the maker's list.
package com.plusedroid.generics.model;

public class AppInfoModel {

    private String name;
    private String packageName;

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }
}
