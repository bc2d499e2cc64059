/*
 * Stand-in for pedant's Safe Java-JS WebView Bridge (InjectedChromeClient), which no registry
 * serves. Only what the project calls: the class and its constructor. The injected class has no
 * static methods for a prompt() call to reach; pages reach NativeService through
 * addJavascriptInterface, so this is a plain WebChromeClient.
 */
package cn.pedant.SafeWebViewBridge;

import android.webkit.WebChromeClient;

public class InjectedChromeClient extends WebChromeClient {

	/**
	 * Ignores both arguments, unlike the library, which builds its prompt() bridge from them.
	 */
	public InjectedChromeClient(String injectedName, Class injectedCls) {
	}
}
