/*
 * Callbacks that receive the preferences after loading and the editor when saving.
 */
package com.lanrator.base;

import android.content.SharedPreferences;

public interface InterfaceConfig {
	// Load首选项文件成功
	public abstract void OnAppLoadConfig(SharedPreferences preferences);
	// Save首选项文件成功
	public abstract void OnAppSaveConfig(SharedPreferences.Editor preferencesEditor);
}
