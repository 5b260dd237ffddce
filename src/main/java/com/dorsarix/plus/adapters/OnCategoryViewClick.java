/*
 * Callback the category adapters invoke with the tapped row's category.
 */
package com.dorsarix.plus.adapters;

import com.dorsarix.plus.model.SmileysCategory;

public interface OnCategoryViewClick {
    void onClick(SmileysCategory category);
}
