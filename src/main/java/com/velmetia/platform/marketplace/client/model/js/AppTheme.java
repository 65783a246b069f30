/*
 * Two themes, each with a hyphenated string from getName that differs from name(): WIN_DARK gives
 * "win-dark".
 */
package com.velmetia.platform.marketplace.client.model.js;

public enum AppTheme {
	
	WIN_DARK("win-dark"),
	WIN_LIGHT("win-light");
	
	private String name;
	
	private AppTheme(String name){
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
