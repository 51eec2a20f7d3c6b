/*
 * A callback that tells its host to switch to the tab at a given position.
 */
package com.garlanix.taozhubao.event;

public interface OnSelectionListener {
	
	/**
	 * 跳转到tab
	 * @param position
	 */
	public void setSelection(int position);
}
