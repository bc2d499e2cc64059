package com.cyraren.baobao;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
