/*
 * Builds a dynamic proxy for one interface through this class's own class loader, so the interface
 * must be visible to that loader, or Proxy.newProxyInstance throws IllegalArgumentException.
 */
package org.chromium.support_lib_boundary.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public class BoundaryInterfaceReflectionUtil {
    /**
     * clazz must be an interface; every call on the returned proxy goes to invocationHandler.
     */
    public static <T> T castToSuppLibClass(Class<T> clazz, InvocationHandler invocationHandler) {
        // The cast only restates the proxy's type, which always matches because the proxy
        // implements clazz.
        return clazz.cast(Proxy.newProxyInstance(BoundaryInterfaceReflectionUtil.class.getClassLoader(),
                new Class[]{clazz}, invocationHandler));
    }
}
