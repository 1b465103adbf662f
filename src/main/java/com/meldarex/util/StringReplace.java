/*
 * String helpers that mask part of a string and pull out or rewrite image src values in HTML
 * fragments; each method catches its own exceptions and returns an empty string instead.
 */
package com.meldarex.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringReplace {

  public static String getStrReplace(String str) {
    String Str = "";
    try {
      StringBuffer sb = new StringBuffer(str);
      // Characters at indices 3 to 6 are masked, so 13812345678 becomes 138****5678; a string
      // shorter than 3 throws and yields "".
      sb.replace(3, 7, "****");
      Str = sb.toString();
    } catch (Exception e) {
    }
    return Str;
  }

  // 正则
  public static String getStrPattern(String str) {
    try {
      // The reluctant group stops at the first `" alt` after src, so it yields one image's src.
      String regex = "src=\"(.*?)\" alt";
      Pattern p = Pattern.compile(regex);
      Matcher m = p.matcher(str);
      if (m.find()) {
        return m.group(1);
      }
    } catch (Exception e) {
    }
    return "";
  }

  // 替换src
  public static String getReplaceA(String str) {
    String Str = "";
    try {
      Str = str.replace("<img src=\"", "<img src=\"" + Constant.Interface.BASE_URL);
    } catch (Exception e) {
    }
    return Str;
  }

  public static String getReplaceB(String str) {
    String Str = "";
    try {
      Str = str.replace("\" alt=\"", "");
    } catch (Exception e) {
    }
    return Str;
  }
}
