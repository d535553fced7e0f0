// Stand-in for React Native's ReactContext (the RN runtime can't run off-device): holds the native modules and the current
// activity; JS modules are proxies that record each call, since no JS runs here.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

public class ReactContext extends ContextWrapper {

    private final List<NativeModule> nativeModules = new ArrayList<NativeModule>();
    private final Map<Class<?>, JavaScriptModule> jsModules = new HashMap<Class<?>, JavaScriptModule>();
    private final List<Object[]> jsModuleCalls = Collections.synchronizedList(new ArrayList<Object[]>());
    private Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    /** The JS side of a module: each call on it is recorded (see getJSModuleCalls) and returns null. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        JavaScriptModule module = jsModules.get(jsInterface);
        if (module == null) {
            module = (JavaScriptModule) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            if (method.getDeclaringClass() == Object.class) {
                                return method.invoke(this, args);
                            }
                            Object[] call = new Object[1 + (args == null ? 0 : args.length)];
                            call[0] = method.getName();
                            if (args != null) {
                                System.arraycopy(args, 0, call, 1, args.length);
                            }
                            jsModuleCalls.add(call);
                            return null;
                        }
                    });
            jsModules.put(jsInterface, module);
        }
        return (T) module;
    }

    /** Every call made on a JS module so far, oldest first: {method name, arguments...}, e.g. {"emit", "pageRefresh", ""}. */
    public List<Object[]> getJSModuleCalls() {
        synchronized (jsModuleCalls) {
            return new ArrayList<Object[]>(jsModuleCalls);
        }
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        for (NativeModule module : nativeModules) {
            if (nativeModuleInterface.isInstance(module)) {
                return (T) module;
            }
        }
        return null;
    }

    /**
     * Called once by the instance manager with what its packages created. As in React Native, JS calls a module's
     * @ReactMethod methods by name alone, so a module with two of one name is refused.
     */
    public void initializeWithInstance(List<NativeModule> modules) {
        for (NativeModule module : modules) {
            Set<String> names = new HashSet<String>();
            for (Method method : module.getClass().getDeclaredMethods()) {
                if (method.isAnnotationPresent(ReactMethod.class) && !names.add(method.getName())) {
                    throw new IllegalArgumentException("Java Module " + module.getName() + " method name already registered: " + method.getName());
                }
            }
        }
        nativeModules.addAll(modules);
    }

    @Nullable
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void onHostResume(@Nullable Activity activity) {
        currentActivity = activity;
    }

    public void onHostPause() {
    }

    public void onHostDestroy() {
        currentActivity = null;
    }
}
