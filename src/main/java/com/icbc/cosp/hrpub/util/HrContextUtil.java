/*
 * Removes the value at a path in a context: a MixedContext gets a real removal through its own
 * rmValueAt, while any other IContext only has that path set to null.
 */
package com.icbc.cosp.hrpub.util;

import com.icbc.cospn.runtime.ctx.mixed.MixedContext;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.exception.ContextEvaluateException;

public class HrContextUtil {

    /**
     * <pre>
     * 删除上下文区中某个节点的值
     *      MixedContext类型的上下文对象调用其rmValueAt方法处理，
     *      其他类型的上下文对象通过调用setValueAt将该节点置成null
     * </pre>
     */
    public static void rmValueAt(IContext ctx, String path) throws ContextEvaluateException {
        if (ctx instanceof MixedContext) {
            ((MixedContext) ctx).rmValueAt(path);
        } else {
            ctx.setValueAt(path, null);
        }
    }

}
