/*
 * Stand-in for pedant's Safe Java-JS WebView Bridge (InjectedChromeClient), which no registry
 * serves. A page calls a public static method of the injected class through
 * prompt('{"obj":"<name>","func":"<method>","args":[...]}'); the method takes the WebView first,
 * then the arguments (String, int, long, double or boolean), and its return value is the prompt's answer.
 */
package cn.pedant.SafeWebViewBridge;

import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class InjectedChromeClient extends WebChromeClient {
	private final String injectedName;
	private final Class injectedCls;

	public InjectedChromeClient(String injectedName, Class injectedCls) {
		this.injectedName = injectedName;
		this.injectedCls = injectedCls;
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		JSONObject call;
		try {
			call = new JSONObject(message);
		} catch (JSONException e) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
		JSONArray args = call.optJSONArray("args");
		if (args == null) {
			args = new JSONArray();
		}
		if (injectedName.equals(call.optString("obj"))) {
			for (Method method : injectedCls.getMethods()) {
				Class<?>[] types = method.getParameterTypes();
				if (method.getName().equals(call.optString("func")) && Modifier.isStatic(method.getModifiers())
						&& types.length == args.length() + 1 && types[0] == WebView.class) {
					try {
						Object[] values = new Object[types.length];
						values[0] = view;
						for (int i = 1; i < types.length; i++) {
							values[i] = convert(types[i], args, i - 1);
						}
						result.confirm(String.valueOf(method.invoke(null, values)));
					} catch (Exception e) {
						Log.e("InjectedChromeClient", "call " + message + " failed", e);
						result.cancel();
					}
					return true;
				}
			}
		}
		return super.onJsPrompt(view, url, message, defaultValue, result);
	}

	private static Object convert(Class<?> type, JSONArray args, int i) throws JSONException {
		if (type == int.class) {
			return args.getInt(i);
		} else if (type == long.class) {
			return args.getLong(i);
		} else if (type == double.class) {
			return args.getDouble(i);
		} else if (type == boolean.class) {
			return args.getBoolean(i);
		}
		return args.isNull(i) ? null : args.getString(i);
	}
}
