/*
 * Writes the user's profile fields to shared preferences, one key per field, and rebuilds a User
 * from those keys. saveUserInfo and loadUserInfo must use the same key constants. Each load passes
 * a default for keys that were never saved.
 */
package com.meldarex.helper;

import android.content.Context;

import com.meldarex.model.User;
import com.meldarex.util.SharePreferencesManager;

public class UserInfoHelper {
	private static String ID="id";
	private static String phone="phone";
	private static String city="city";
	private static String userType="userType";
	private static String authDate="authDate";
	private static String initdata="initdata";
	private static String isAuth="isAuth";
	
	public static void saveUserInfo(User user,Context context){
		save(context, ID,user.getId());
		save(context, phone,user.getPhone());
		save(context, city,user.getCity());
		save(context, userType, user.getUserType());
		save(context, authDate, user.getAuthDate());
		// initCount is stored under the initdata key, not under a key matching its name.
		save(context, initdata, user.getInitCount());
		save(context, isAuth, user.getIsAuth());
	}
	
	public static User loadUserInfo(Context context){
		User user=new User();
		user.setId((String) load(context, ID, ""));
		user.setPhone((String) load(context, phone, ""));
		user.setCity((String) load(context, city, ""));
		user.setUserType((String) load(context, userType, ""));
		user.setAuthDate((String) load(context, authDate, ""));
		user.setIsAuth((String) load(context, isAuth, ""));
		// The default 0 is an Integer, so the cast holds when nothing was saved, while string
		// fields default to empty.
		user.setInitCount((Integer) load(context, initdata, 0));
		return user;
	}
	
	private static void save(Context context,String name,Object object){
		SharePreferencesManager.saveToSharedPreferences(context, name, object);
	}
	
	private static Object load(Context context,String name,Object defaultValue){
		return SharePreferencesManager.loadFromSharedPreferences(context, name, defaultValue);
	}
	
}
