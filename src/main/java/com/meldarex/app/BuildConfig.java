package com.meldarex.app;

/** 自动生成的类,存储应用程序构建时间的配置数据.不要修改! */
public final class BuildConfig {
    public static final boolean DEBUG = true;
}
