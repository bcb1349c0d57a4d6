/*
 * Lazily created singleton caching wallpaper lists under a string key built from channel id and
 * wallpaper type. It keeps two such maps, one for page data and one for list data, plus a style
 * number per channel and a public size map. The synchronized save methods append to or, with
 * isClear, replace the stored list for a key, and getPages returns that stored list directly.
 * clearAll empties every map.
 */
package com.ks.galberio;

import com.ks.galberio.entity.WallPaperEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WallPaperCache {

    private String userId;
    private static WallPaperCache instance;

    /**
     * Keys join channel id and type with an underscore: channel 12 with type 3 gives "12_3". The
     * separator keeps this apart from channel 1 with type 23, which gives "1_23".
     */
    private final HashMap<String, List<WallPaperEntity>> pagesByKey = new HashMap<>();
    private final HashMap<String, List<WallPaperEntity>> listsByKey = new HashMap<>();
    /**
     * This map is keyed by channel id alone, so every wallpaper type of a channel shares one
     * style.
     */
    private final HashMap<Integer, Integer> styleMap = new HashMap<>();

    public HashMap<String, Integer> sizeMap = new HashMap<>();

    public static WallPaperCache getInstance() {
        if (instance == null) {
            synchronized (WallPaperCache.class) {
                if (instance == null) {
                    instance = new WallPaperCache();
                }
            }
        }
        return instance;
    }

    /**
     * Null or empty input returns null and changes nothing, even with isClear. Otherwise the key's
     * list is created if missing, cleared when isClear is set, then extended with a copy of the
     * input: 8 stored items plus 8 new give 16, or just 8 with isClear. The return value is the
     * caller's input list.
     */
    private List<WallPaperEntity> putPages(int channelId, int templateType,
        List<WallPaperEntity> entities, boolean isClear) {
        if (entities == null || entities.size() == 0) {
            return null;
        }
        if (pagesByKey != null && !pagesByKey.containsKey(channelId + "_" + templateType)) {
            pagesByKey.put(channelId + "_" + templateType, new ArrayList<WallPaperEntity>());
        }
        List<WallPaperEntity> tempList = pagesByKey.get(channelId + "_" + templateType);
        if (tempList == null) {
            tempList = new ArrayList<>();
        }
        if (isClear) {
            tempList.clear();
        }
        List<WallPaperEntity> newArray = new ArrayList<>(entities);
        tempList.addAll(newArray);
        pagesByKey.put(channelId + "_" + templateType, tempList);
        return entities;
    }

    /**
     * Follows the same rules as putPages, applied to the list map with the same key format.
     */
    private List<WallPaperEntity> putLists(int channelId, int templateType,
        List<WallPaperEntity> entities, boolean isClear) {
        if (entities == null || entities.size() == 0) {
            return null;
        }
        if (listsByKey != null && !listsByKey.containsKey(channelId + "_" + templateType)) {
            listsByKey.put(channelId + "_" + templateType, new ArrayList<WallPaperEntity>());
        }
        List<WallPaperEntity> tempList = listsByKey.get(channelId + "_" + templateType);
        if (tempList == null) {
            tempList = new ArrayList<>();
        }
        if (isClear) {
            tempList.clear();
        }
        List<WallPaperEntity> newArray = new ArrayList<>(entities);
        tempList.addAll(newArray);
        listsByKey.put(channelId + "_" + templateType, tempList);
        return entities;
    }

    public void clearAll() {
        if (styleMap != null) {
            styleMap.clear();
        }
        if (sizeMap != null) {
            sizeMap.clear();
        }
        if (pagesByKey != null) {
            pagesByKey.clear();
        }
        if (listsByKey != null) {
            listsByKey.clear();
        }
    }

    /**
     * 获取分页数据
     */
    public List<WallPaperEntity> getPages(int channelId, int templateType) {
        // Returns the live stored list rather than a copy, or null for a key that was never saved.
        if (pagesByKey != null && pagesByKey.containsKey(channelId+"_"+templateType)) {
            return pagesByKey.get(channelId + "_" + templateType);
        }
        return null;
    }

    public void setStyle(int channelId, int i) {
        if (styleMap != null) {
            styleMap.put(channelId, i);
        }
    }

    /**
     * A channel with no style set reads as style 1.
     */
    public int getStyle(int channelId) {
        Integer i = styleMap.get(channelId);
        if (i == null) {
            return 1;
        }
        return i;
    }

    public void setUserId(String user_id) {
        userId = user_id;
    }


    /**
     * 保存分页数据
     */
    public synchronized List<WallPaperEntity> savePages(int channelId, int templateType,
        List<WallPaperEntity> entities, boolean isClear) {
        return putPages(channelId, templateType, entities, isClear);
    }
    /**
     * 保存列表数据
     */
    public synchronized List<WallPaperEntity> saveLists(int channelId, int templateType,
        List<WallPaperEntity> entities, boolean isClear) {
        return putLists(channelId, templateType, entities, isClear);
    }
}
