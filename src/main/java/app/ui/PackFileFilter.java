/*
 * Filters files for directory listings using the kind fixed at construction; every test is a
 * case-sensitive String.endsWith on the file name.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

import com.ixvalia.app.MainActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

// Picks map files by suffix: kind 0 takes .pack and .pack.zst files, the other kinds .pmtiles files.
public final class PackFileFilter implements FileFilter {
    public final int kind;

    public PackFileFilter(int i) {
        this.kind = i;
    }

    @Override
    public final boolean accept(File file) {
        switch (this.kind) {
            case 0:
                List dealKinds = MainActivity.dealKinds;
                String name = file.getName();
                Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                // A ".pack.zst" name does not end in ".pack", so it needs a second test.
                if (!name.endsWith(".pack")) {
                    String name2 = file.getName();
                    Intrinsics.checkNotNullExpressionValue(name2, "getName(...)");
                    if (!name2.endsWith(".pack.zst")) {
                        return false;
                    }
                }
                return true;
            case 1:
                String name3 = file.getName();
                Intrinsics.checkNotNullExpressionValue(name3, "getName(...)");
                // Kind 1 and the default branch apply the same ".pmtiles" test.
                return name3.endsWith(".pmtiles");
            default:
                String name4 = file.getName();
                Intrinsics.checkNotNullExpressionValue(name4, "getName(...)");
                return name4.endsWith(".pmtiles");
        }
    }
}
