/*
 * Immutable value record that pairs a file with its signature, an optional kind and a priority.
 * Equality, hashing and the text form all cover all four fields.
 */
package org.sollerel.BelraRo.bootstrap;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class FileInfo {
    public final File file;
    public final String signature;
    public final String kind;
    public final int priority;

    public FileInfo(File file, String signature, String kind, int priority) {
        // Only signature is null-checked here; kind may be null and hashes as 0, while hashCode
        // and equals need a non-null file.
        Intrinsics.checkNotNullParameter(signature, "signature");
        this.file = file;
        this.signature = signature;
        this.kind = kind;
        this.priority = priority;
    }

    @Override
    public final int hashCode() {
        // Folds the four fields with the usual multiplier of 31, so two objects that are equal
        // under equals get the same hash.
        return ((this.file.hashCode() * 31 + this.signature.hashCode()) * 31 + (this.kind == null ? 0 : this.kind.hashCode())) * 31 + this.priority;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FileInfo)) {
            return false;
        }
        FileInfo other = (FileInfo) o;
        return Intrinsics.areEqual(this.file, other.file) && Intrinsics.areEqual(this.signature, other.signature) && Intrinsics.areEqual(this.kind, other.kind) && this.priority == other.priority;
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("FileInfo(file=");
        stringBuilder.append(this.file);
        stringBuilder.append(", signature=");
        stringBuilder.append(this.signature);
        stringBuilder.append(", kind=");
        stringBuilder.append(this.kind);
        stringBuilder.append(", priority=");
        stringBuilder.append(this.priority);
        stringBuilder.append(")");
        return stringBuilder.toString();
    }
}
