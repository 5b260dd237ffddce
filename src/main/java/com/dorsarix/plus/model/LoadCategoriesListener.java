/*
 * Callback for category loading: local and available lists arrive separately, then a completion
 * signal.
 */
package com.dorsarix.plus.model;

import java.util.ArrayList;

public interface LoadCategoriesListener {

    void onLocalCategoriesLoaded(ArrayList<SmileysCategory> categories);
    void onAvailableCategoriesLoaded(ArrayList<SmileysCategory> categories);
    void onLoadCategoriesCompleted();
}
