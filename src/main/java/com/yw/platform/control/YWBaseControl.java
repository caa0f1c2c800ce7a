/*
 * An empty base class with a no-argument constructor and no state.
 */
package com.yw.platform.control;

/**
 * 各控制类的基类
 */
public class YWBaseControl {

	public YWBaseControl() {
	}
}
