package com.selvoro;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Host fix: Robolectric's AssetManager.list returns every file below the folder ("0/a.jpg");
 * a device returns only the folder's own entries ("0"). This keeps the first path segment.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class AssetListingShadow extends ShadowArscAssetManager14 {

    @Implementation(minSdk = 34)
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] all = ShadowArscAssetManager14.nativeList(ptr, path);
        // A null listing passes through unchanged.
        if (all == null) return null;
        Set<String> entries = new LinkedHashSet<>();
        // The set drops repeats and keeps first-seen order: "0/a.jpg" and "0/b.jpg" both give "0",
        // once.
        for (String entry : all) entries.add(entry.split("/")[0]);
        return entries.toArray(new String[0]);
    }
}
