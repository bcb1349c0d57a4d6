/*
 * Lazily created singleton that keeps template lists per channel id in two separate maps, one for
 * paged loads and one for channel loads. It also holds a style number per channel and a public
 * string-to-int size map. The synchronized save methods either append a batch to the channel's
 * stored list or, with isClear, replace it, and getChannelTemplates hands back that stored list
 * itself. clearAll empties every map at once.
 */
package com.ks.galberio;

import com.ks.galberio.entity.DakaCamTemplateEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TemplateCache {

    private String userId;
    private static TemplateCache instance;

    private final HashMap<Integer, List<DakaCamTemplateEntity>> pagedTemplates = new HashMap<>();
    private final HashMap<Integer, List<DakaCamTemplateEntity>> channelTemplates = new HashMap<>();
    private final HashMap<Integer, Integer> styleMap = new HashMap<>();

    public HashMap<String, Integer> sizeMap = new HashMap<>();

    public static TemplateCache getInstance() {
        if (instance == null) {
            synchronized (TemplateCache.class) {
                if (instance == null) {
                    instance = new TemplateCache();
                }
            }
        }
        return instance;
    }

    /**
     * A null or empty batch returns null and leaves the stored list untouched, even when isClear
     * is true. Otherwise the channel's list is created if absent, optionally cleared, then
     * extended: 20 stored entries plus a batch of 10 give 30, or 10 with isClear. The caller's own
     * list is returned, not the accumulated one.
     */
    private List<DakaCamTemplateEntity> putPagedTemplates(int channelId,
        List<DakaCamTemplateEntity> entities, boolean isClear) {
        if (entities == null || entities.size() == 0) {
            return null;
        }
        if (pagedTemplates != null && !pagedTemplates.containsKey(channelId)) {
            pagedTemplates.put(channelId, new ArrayList<DakaCamTemplateEntity>());
        }
        List<DakaCamTemplateEntity> tempList = pagedTemplates.get(channelId);
        if (tempList == null) {
            tempList = new ArrayList<>();
        }
        if (isClear) {
            tempList.clear();
        }
        List<DakaCamTemplateEntity> newArray = new ArrayList<>(entities);
        tempList.addAll(newArray);
        pagedTemplates.put(channelId, tempList);
        return entities;
    }

    /**
     * Follows the same append-or-replace rules as putPagedTemplates, applied to the channel map.
     */
    private List<DakaCamTemplateEntity> putChannelTemplates(int channelId,
           List<DakaCamTemplateEntity> entities, boolean isClear) {
        if (entities == null || entities.size() == 0) {
            return null;
        }
        if (channelTemplates != null && !channelTemplates.containsKey(channelId)) {
            channelTemplates.put(channelId, new ArrayList<DakaCamTemplateEntity>());
        }
        List<DakaCamTemplateEntity> tempList = channelTemplates.get(channelId);
        if (tempList == null) {
            tempList = new ArrayList<>();
        }
        if (isClear) {
            tempList.clear();
        }
        List<DakaCamTemplateEntity> newArray = new ArrayList<>(entities);
        tempList.addAll(newArray);
        channelTemplates.put(channelId, tempList);
        return entities;
    }

    /**
     * Drops all cached templates, styles and sizes; the singleton itself and userId stay.
     */
    public void clearAll() {
        if (styleMap != null) {
            styleMap.clear();
        }
        if (sizeMap != null) {
            sizeMap.clear();
        }
        if (channelTemplates != null) {
            channelTemplates.clear();
        }
        if (this.pagedTemplates != null) {
            this.pagedTemplates.clear();
        }
    }

    /**
     * 获取已保存的频道模板数据
     */
    public List<DakaCamTemplateEntity> getChannelTemplates(int channelId) {
        // Returns the live stored list, so changes a caller makes to it change the cache. An
        // unknown channel gives null, not an empty list.
        if (channelTemplates != null && channelTemplates.containsKey(channelId)) {
            return channelTemplates.get(channelId);
        }
        return null;
    }

    public void setStyle(int channelId, int i) {
        if (styleMap != null) {
            styleMap.put(channelId, i);
        }
    }

    /**
     * Falls back to 1 when the channel has no style: getStyle(7) gives 1 before setStyle(7, 2) and
     * 2 after it.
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
     * 保存频道模板数据
     */
    public synchronized List<DakaCamTemplateEntity> saveChannelTemplates(int channelId, List<DakaCamTemplateEntity> entities, boolean isClear) {
        return putChannelTemplates(channelId, entities, isClear);
    }
    /**
     * 保存分页数据
     */
    public synchronized List<DakaCamTemplateEntity> savePagedTemplates(int channelId,
            List<DakaCamTemplateEntity> entities, boolean isClear) {
        return putPagedTemplates(channelId, entities, isClear);
    }
}
