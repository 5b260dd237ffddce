// Small replacement for the maker's more-apps library: told which app of the list was tapped.
package com.plusedroid.generics.moreapps;

import com.plusedroid.generics.model.AppInfoModel;

public interface MoreAppsListener {
    void onAppClicked(AppInfoModel appInfoModel);
}
