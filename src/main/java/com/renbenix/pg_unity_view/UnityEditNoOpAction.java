/*
 * Zero-argument function that does nothing and returns Unit; it serves as
 * UnityEditCallbackHandler's default component-prepared callback, and super(0) gives it arity
 * zero.
 */
package com.renbenix.pg_unity_view;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * <pre>
 *   desc: 回调默认实现
 * </pre>
 */
final class UnityEditNoOpAction extends Lambda implements Function0 {
    public static final UnityEditNoOpAction noOpAction = new UnityEditNoOpAction();

    UnityEditNoOpAction() {
        super(0);
    }

    @Override
    public Unit invoke() {
        invokeNoOp();
        return Unit.INSTANCE;
    }

    public final void invokeNoOp() {
    }
}
