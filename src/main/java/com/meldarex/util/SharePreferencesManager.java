/*
 * Saves and reads app settings in one shared preferences file opened in multi-process mode, with
 * strings Base64-encoded on write and decoded on read. The saver picks the editor method from the
 * value's runtime type. The loader has no type argument, so the default value's type chooses the
 * getter: it tries boolean, float, int and then string casts in turn, and each failed cast falls
 * to the next.
 */
package com.meldarex.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import java.util.Set;

public class SharePreferencesManager {

	public static final String SETTINGS = "setting";
	
	private static final String tag = "MeldarexSetting";
	@SuppressLint("NewApi")
	public static void saveToSharedPreferences(Context ctx, String name,Object setting) {
		try {
			SharedPreferences settings = ctx.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE|Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = settings.edit();
			if (setting == null) {
				// a null value clears the key, so saving an empty User (logout) forgets the last one
				editor.remove(name);
			} else if (setting instanceof Boolean) {
				editor.putBoolean(name, (Boolean) setting);
			} else if (setting instanceof String) {
				// strings are stored Base64-encoded; the same flags are used when decoding
				editor.putString(name, Base64.encodeToString(((String) setting).getBytes(), 99));
			} else if (setting instanceof Integer) {
				editor.putInt(name, (Integer) setting);
			} else if (setting instanceof Float) {
				editor.putFloat(name, (Float) setting);
			} else if (setting instanceof Set && Build.VERSION.SDK_INT >= 11) {
				editor.putStringSet(name, (Set<String>) setting);
			}
			// The commit runs even when no branch matched, such as a Long or a Set below SDK 11,
			// so those values are dropped without notice; any exception is swallowed.
			editor.commit();
		} catch (Exception e) {
		}
	}

	public static Object loadFromSharedPreferences(Context ctx, String name,Object defaultValue) {
		SharedPreferences setting = ctx.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE|Context.MODE_MULTI_PROCESS);
		Object o = null;
		try {
			o = setting.getBoolean(name, (Boolean) defaultValue);
		} catch (ClassCastException e) {
			// not a boolean: try the other stored types in turn
			try {
				o = setting.getFloat(name, (Float) defaultValue);
			} catch (ClassCastException e1) {
				try {
					o = setting.getInt(name, (Integer) defaultValue);
				} catch (ClassCastException e2) {
					try {
						o = new String(Base64.decode(setting.getString(name, (String) defaultValue) ,99));
					} catch (ClassCastException e3) {
						// This is reached when the default is none of the four types, for example
						// a Set, so sets are never read back here.
						o = null;
					}
					catch (IllegalArgumentException e4) {
						// Stored text that isn't valid Base64 is overwritten with an empty string,
						// which goes through encoding on save, so later loads decode it.
						saveToSharedPreferences(ctx,name,"");
						o = "";
					}
				}
			}
		}
		return o;
	}
}
