/*
 * Keeps a process-wide in-memory store of image entities. It holds two separate int-keyed list
 * maps (entities and works), per-key integer positions, a public counter map, and the current work
 * id, entity and page. cacheEntities and cacheWorks append batches to the keyed lists and return
 * only the new items. getEntities reads back the accumulated list. clear empties the four maps but
 * leaves the current work id, entity and page unchanged.
 */
package galberio;

import com.ks.galberio.imageswap.entity.ImageEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageEntityCache {

    private final HashMap<Integer, List<ImageEntity>> entityCache = new HashMap<>();
    private final HashMap<Integer, List<ImageEntity>> workCache = new HashMap<>();
    private String currentWorkId;
    private ImageEntity currentEntity;
    private int currentPage;

    public HashMap<String, Integer> counters = new HashMap<>();

    private final HashMap<Integer, Integer> positions = new HashMap<>();

    /**
     * The field is volatile so that the double-checked locking in getInstance publishes a fully
     * built instance to other threads.
     */
    private static volatile ImageEntityCache instance;

    public static ImageEntityCache getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both passed the outer check from creating two instances.
        if (instance == null) {
            synchronized (ImageEntityCache.class) {
                if (instance == null) {
                    instance = new ImageEntityCache();
                }
            }
        }
        return instance;
    }

    /**
     * Mirrors appendToEntityCache but works on the work map, and is reached only through the
     * synchronized cacheWorks.
     */
    private List<ImageEntity> appendToWorkCache(int key, List<ImageEntity> work, boolean clear) {
        if (work == null) {
            return null;
        } else {
            if (!this.workCache.containsKey(key)) {
                this.workCache.put(key, new ArrayList<>());
            }

            List<ImageEntity> its = this.workCache.get(key);
            if (its == null) {
                its = new ArrayList<>();
            }

            if (clear) {
                its.clear();
            }

            List<ImageEntity> list = new ArrayList<>();

            for (ImageEntity imageEntity : work) {
                list.add(imageEntity);
            }

            its.addAll(list);
            this.workCache.put(key, its);
            return list;
        }
    }

    public List<ImageEntity> getEntities(int key) {
        // Returns the cached list object itself, so callers see later appends. A key that was
        // never cached gives null, not an empty list.
        return this.entityCache != null && this.entityCache.containsKey(key) ? this.entityCache.get(key) : null;
    }

    public int getPosition(int key) {
        // Keys that were never stored default to position 1.
        return this.positions != null && this.positions.get(key) != null ? this.positions.get(key) : 1;
    }

    public void clear() {
        if (positions != null) {
            this.positions.clear();
        }

        if (counters != null) {
            this.counters.clear();
        }

        if (this.entityCache != null) {
            this.entityCache.clear();
        }

        if (workCache != null) {
            this.workCache.clear();
        }
    }

    /**
     * Example: caching [a,b] and then [c] under key 0 with needClear false leaves [a,b,c] and
     * returns [c]. With needClear true, the second call leaves just [c]. A null list returns null
     * and does not touch the cache.
     */
    public List<ImageEntity> appendToEntityCache(int key, List<ImageEntity> entities, boolean needClear) {
        if (entities == null) {
            return null;
        } else {
            if (!this.entityCache.containsKey(key)) {
                this.entityCache.put(key, new ArrayList<>());
            }

            List<ImageEntity> its = this.entityCache.get(key);
            if (its == null) {
                its = new ArrayList<>();
            }

            if (needClear) {
                its.clear();
            }

            List<ImageEntity> list = new ArrayList<>();

            for (ImageEntity imageEntity : entities) {
                list.add(imageEntity);
            }

            its.addAll(list);
            this.entityCache.put(key, its);
            return list;
        }
    }

    public void setCurrentWorkId(String workId) {
        currentWorkId = workId;
    }

    public String getCurrentWorkId() {
        return currentWorkId;
    }

    public void putPosition(int key, int value) {
        this.positions.put(key, value);
    }

    public ImageEntity getCurrentEntity() {
        return currentEntity;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentEntity(ImageEntity currentEntity) {
        this.currentEntity = currentEntity;
    }

    public void setCurrentPage(int page) {
        this.currentPage = page;
    }

    /**
     * Synchronized on the singleton so that concurrent appends to the same key do not interleave,
     * although the getters are not synchronized.
     */
    public synchronized List<ImageEntity> cacheEntities(int key, List<ImageEntity> entities, boolean clear) {
        return this.appendToEntityCache(key, entities, clear);
    }

    public synchronized List<ImageEntity> cacheWorks(int key, List<ImageEntity> work, boolean clear) {
        return this.appendToWorkCache(key, work, clear);
    }


}
