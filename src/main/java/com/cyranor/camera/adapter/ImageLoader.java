/*
 * Declares only the nested marker interface Task, which has no methods.
 */
package com.cyranor.camera.adapter;

/**
 * Loader of the resource thumbnails that ResourceAdapter keeps a task of.
 */
public interface ImageLoader {
    interface Task {
    }
}
