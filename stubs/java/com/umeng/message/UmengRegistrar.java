/*
 * Stand-in for the Umeng push SDK's UmengRegistrar, which no registry serves: the registration
 * id that PushAgent.enable() keeps, or "" before registration.
 */
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {
	public static String getRegistrationId(Context context) {
		return PushAgent.getInstance(context).getRegistrationId();
	}
}
