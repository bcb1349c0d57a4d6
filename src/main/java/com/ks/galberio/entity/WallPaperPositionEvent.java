/*
 * Event carrying the id of the wallpaper now in view, set at construction.
 */
package com.ks.galberio.entity;

import com.syridor.common.NotProguard;

/**
 * 当前滑动位置变更
 */
@NotProguard
public class WallPaperPositionEvent {

    public int wallPaperId;

    public WallPaperPositionEvent(int id) {
        wallPaperId = id;
    }
}
