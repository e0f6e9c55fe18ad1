/*
 * Checks that castToSuppLibClass yields an object of the requested interface whose every call
 * reaches the given handler: compare("a", "b") must record the method name and arguments as
 * "compare[a, b]" and pass the handler's 42 back as its result.
 */
package org.chromium.support_lib_boundary.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Comparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BoundaryInterfaceReflectionUtilTest {

    @Test
    public void proxyForwardsEachCallToTheHandler() {
        StringBuilder seen = new StringBuilder();
        @SuppressWarnings("unchecked")
        Comparator<String> proxy = BoundaryInterfaceReflectionUtil.castToSuppLibClass(Comparator.class, (p, method, args) -> {
            seen.append(method.getName()).append(Arrays.toString(args));
            return 42;
        });
        assertEquals(42, proxy.compare("a", "b"));
        assertEquals("compare[a, b]", seen.toString());
    }
}
