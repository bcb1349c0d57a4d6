/*
 * Its nested Task implements ImageLoader.Task and adds no members.
 */
package com.cyranor.camera.adapter;

/**
 * The loader ResourceAdapter starts with.
 */
public class DefaultImageLoader {
    public static class Task implements ImageLoader.Task {
    }
}
