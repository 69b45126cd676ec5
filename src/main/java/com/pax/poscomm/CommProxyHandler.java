/*
 * Wraps a CommProxy chosen from a CommCfg in a JDK dynamic proxy, so that every interface call
 * goes through invoke. invoke first checks whether the proxy has a comm implementation. With one,
 * the call is forwarded reflectively to the CommProxy. invokeMethod then logs the result of int
 * and void methods and unwraps reflection exceptions before returning or rethrowing.
 */
package com.pax.poscomm;

import com.pax.poscomm.base.ICommProxy;
import com.pax.poscomm.base.proxy.CommProxy;
import com.pax.poscomm.config.CommCfg;
import com.pax.poscomm.utils.CommLog;
import com.pax.poscomm.utils.ProxyUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class CommProxyHandler implements InvocationHandler {

    private CommProxy proxy;

    private CommProxyHandler(CommProxy proxy) {
        this.proxy = proxy;
    }

    /**
     * ProxyUtils.getProxy yields null for an unsupported comm type, which becomes an
     * IllegalArgumentException here. The returned value is an unchecked cast, so the caller's T
     * must match an interface the proxy implements.
     */
    public static <T extends ICommProxy> T createProxy(CommCfg commCfg) {
        CommProxy proxy = ProxyUtils.getProxy(commCfg);
        if (proxy == null)
            throw new IllegalArgumentException("CommType not supported");
        return newProxy(proxy);
    }

    /**
     * Skips the call when no comm implementation is present: int methods return -10,
     * config updates and CommCfg getters still pass through, everything else returns null.
     */
    @Override
    public Object invoke(Object obj, Method method, Object[] params) throws Throwable {
        if (proxy.getCommImpl() == null) {
            CommLog.v("PreCheck failed, skip invoke method");
            // For primitive return types getName gives the bare keyword, such as "int" or "void",
            // which is what the string checks below compare against.
            String retType = method.getReturnType().getName();

            if ("int".equals(retType))
                return -10;
            else if (method.getName().equals("updateConfig") || CommCfg.class.getName().equals(retType))
                return invokeMethod(method, params);
            else
                return null;
        } else
            return invokeMethod(method, params);
    }

    private static <T extends ICommProxy> T newProxy(CommProxy proxy) {
        // The proxy implements only CommProxy and is defined in the target's class loader. Each
        // proxy gets its own handler bound to that one target.
        return (T) Proxy.newProxyInstance(proxy.getClass().getClassLoader(), new Class<?>[]{CommProxy.class}, new CommProxyHandler(proxy));
    }

    private Object invokeMethod(Method method, Object[] params) throws Throwable {
        String methodName = method.getName();
        String retType = method.getReturnType().getName();
        String success = "success";
        try {
            // An int method's result arrives boxed as an Integer, and the cast below unboxes it.
            Object result = method.invoke(proxy, params);
            if ("int".equals(retType)) {
                int i = (int) result;
                // A read only logs when it got data. A zero or negative read result is returned
                // with no log line, while any other int method logs its result, for example
                // "[write error: -51]".
                if ("read".equals(methodName)) {
                    if (i > 0)
                        CommLog.print("[read length " + i + "]");
                    else
                        return result;
                } else
                    logResult(methodName, i < 0 ? "error: " + i : success);
            } else if ("void".equals(retType))
                logResult(methodName, success);

            return result;
        } catch (InvocationTargetException e) {
            // Rethrows the exception the target method itself threw, not the reflection wrapper,
            // so callers see the original type.
            throw e.getTargetException();
        } catch (Exception e) {
            CommLog.exceptionLog(e);
            // Any other exception is logged, then rethrown as a RuntimeException that carries only
            // the message text.
            throw new RuntimeException("unexpected invocation exception: " + e.getMessage());
        } catch (Throwable e) {
            throw e;
        }
    }

    private void logResult(String key, Object msg) {
        CommLog.v("[" + key + " " + msg + "]");
    }
}
