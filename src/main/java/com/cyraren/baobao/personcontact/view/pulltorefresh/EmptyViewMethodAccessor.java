/*
 * Declares two setters for a list's empty view, a public one and an internal one.
 */
package com.cyraren.baobao.personcontact.view.pulltorefresh;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyViewInternal(View emptyView);

	public void setEmptyView(View emptyView);

}
