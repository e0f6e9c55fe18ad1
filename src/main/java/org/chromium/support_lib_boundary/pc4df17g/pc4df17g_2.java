package org.chromium.support_lib_boundary.pc4df17g;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public class pc4df17g_2 {
    /**
     * clazz must be an interface; every call on the returned proxy goes to invocationHandler.
     */
    public static <T> T pc4df17g(Class<T> clazz, InvocationHandler invocationHandler) {
        return clazz.cast(Proxy.newProxyInstance(pc4df17g_2.class.getClassLoader(),
                new Class[]{clazz}, invocationHandler));
    }
}
