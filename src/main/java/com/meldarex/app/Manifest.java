/*
 * Exposes the package's custom permission name as a compile-time string constant.
 */
package com.meldarex.app;

/** 自动生成的类,存储应用程序清单权限.不要修改! */
public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.meldarex.app.permission.JPUSH_MESSAGE";
    }
}
