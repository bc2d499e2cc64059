/*
 * Stand-in for the Umeng push SDK's IUmengRegisterCallback, which no registry serves:
 * PushAgent.enable() hands it the registration id.
 */
package com.umeng.message;

public interface IUmengRegisterCallback {
	void onRegistered(String registrationId);
}
