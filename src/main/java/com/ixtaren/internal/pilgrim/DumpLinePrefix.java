/*
 * Maps each log entry to a newline, the indent given at construction, and then the entry, so a
 * joined dump puts every entry on its own indented line.
 */
package com.ixtaren.internal.pilgrim;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class DumpLinePrefix extends Lambda<String> implements Function1<String, String> {
    final String indent;

    DumpLinePrefix(String indent) {
        super(1);
        this.indent = indent;
    }

    @Override
    @NotNull
    public final String invoke(@NotNull String entry) {
        Intrinsics.checkNotNullParameter(entry, "it");
        return Intrinsics.stringPlus("\n", this.indent) + entry;
    }
}
