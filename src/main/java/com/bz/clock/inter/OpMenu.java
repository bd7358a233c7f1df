package com.bz.clock.inter;

/**
 * Implemented by views that can switch their menu between enabled and disabled.
 */
public interface OpMenu {
	/*
	 * 改变菜单状态，是否可用 isEnable=true为可用 isEnable=false为不可用
	 */
	public void setMenuisEnable(boolean isEnable);
}
