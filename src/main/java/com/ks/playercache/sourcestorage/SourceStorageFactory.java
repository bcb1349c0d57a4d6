/*
 * Static factory for SourceStorage: createEmpty gives the no-op storage, create gives a
 * FileSourceStorage bound to the Context.
 */
package com.ks.playercache.sourcestorage;

import android.content.Context;

public class SourceStorageFactory {


    public static SourceStorage createEmpty() {
        return new EmptySourceStorage();
    }


    public static SourceStorage create(Context ctx) {
        return new FileSourceStorage(ctx);
    }


}
