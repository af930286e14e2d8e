package org.elroren.tcards.app.bean;

/**
 * 版本信息: the same version/url pair as WaterMark.
 */
public class Version extends WaterMark {

	public Version() {
	}
}
