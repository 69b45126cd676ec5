/*
 * Builds protocol proxies whose calls pass through invoke. Guarded methods are refused when called
 * on the Android main thread, and every other call goes to the inherited handler.
 */
package com.pax.posproto;

import android.os.Looper;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.base.IProtocol;
import com.pax.posproto.base.ProtocolInvocationHandler;
import com.pax.posproto.base.ProtoBase;
import com.pax.posproto.callback.ProtoCallback;
import com.pax.posproto.config.ProtoCfg;
import com.pax.posproto.entity.ProtoResult;

import java.lang.reflect.Method;

/**
 * 拦截类，用于拦截proto实现类，判断是否主线程运行
 */
public class MainThreadGuardHandler extends ProtocolInvocationHandler {
    private MainThreadGuardHandler(ProtoBase base) {
        this.base = base;
    }

    public static <T extends IProtocol> T create(ProtoCfg cfg) {
        return createProxy(cfg, null);
    }

    public static <T extends IProtocol> T createProxy(ProtoCfg cfg, ProtoCallback callback) {
        ProtoBase base = newBase(cfg, callback);
        return newProxy(base, new MainThreadGuardHandler(base));
    }

    /**
     * True when the caller runs on the thread that owns the main Looper.
     */
    private static boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // The inherited isGuarded decides from the method name and return type name. Only when it
        // matches and the caller is on the main thread is the call answered with an error result
        // (errCode -1), without reaching the protocol.
        if (isGuarded(method.getName(), method.getReturnType().getName())
                && isMainThread()) {
            ProtoResult testResult = new ProtoResult();
            testResult.errCode = -1;
            testResult.errMsg = "Cannot Run in Main Thread.";
            CommLog.v(testResult.errMsg);
            return testResult;
        } else {
            return super.invoke(proxy, method, args);
        }
    }
}
