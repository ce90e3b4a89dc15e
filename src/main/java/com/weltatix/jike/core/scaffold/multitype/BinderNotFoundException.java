/*
 * Unchecked exception for a data class with no binder; its message gives the simple class names of
 * the context and of that data class.
 */
package com.weltatix.jike.core.scaffold.multitype;

import android.content.Context;

import androidx.annotation.NonNull;

public class BinderNotFoundException extends RuntimeException {
    public BinderNotFoundException(@NonNull Context ctx, Class type) {
        super(String.format("activity %s class %s", ctx.getClass().getSimpleName(), type.getSimpleName()));
    }
}
