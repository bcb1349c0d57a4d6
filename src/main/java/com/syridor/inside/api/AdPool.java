/*
 * Keeps a first-in-first-out cache of ad objects that callers drain with poll and fill with
 * addItems, while a Timer owned by each pool runs checkValid every three minutes. poll, addItems
 * and checkValid are synchronized on the pool, so timer-driven checks and caller calls on the
 * LinkedList run one at a time. Subclasses supply isExpired, getKey and requestMore. When the
 * cache ends below minCount, checkValid calls requestMore, while poll hands the shortfall to the
 * caller's RefillCallback.
 */
package com.syridor.inside.api;

import android.content.Context;

import com.syridor.inside.utils.AppLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 广告缓存池
 */
public abstract class AdPool<T> {
    
    protected String tag = "AdPool";
    
    /**
     * <真实缓存数据>
     */
    protected LinkedList<T> cache;
    
    /**
     * <最小缓存数量>
     */
    protected int minCount = 3;
    
    /**
     * <上下文>
     */
    protected Context context;
    
    /**
     * <生成待获取缓存对象的key>
     *
     * @param item <待获取广告内容与缓存对象>
     */
    public abstract String getKey(T item);
    
    /**
     * <判断广告对象是否过期>
     *
     * @param item <缓存对象>
     */
    public abstract boolean isExpired(T item);
    
    /**
     * <广告缓存池构造方法>
     */
    public AdPool(Context context, int minCount) {
        cache = new LinkedList<>();
        this.context = context;
        this.minCount = minCount;
        // timer and checkTask are field initializers, which Java runs before this constructor
        // body, so both exist here; the first check fires 180000 ms after construction.
        timer.schedule(checkTask, checkDelayMs, checkPeriodMs);
    }
    
    /**
     * <获取缓存数据>
     *
     * @param count    <广告个数>
     * @param callback <补齐缓存数量的回调>
     */
    public synchronized List<T> poll(int count, final RefillCallback callback) {
        LinkedList<T> result = new LinkedList<>();
        // Takes the smaller of the request and the stock: with 2 cached and count 5, offerCount is
        // 2, and a count of zero or below returns an empty list.
        int offerCount = count <= cache.size() ? count : cache.size();
        AppLogger.objectTagged(tag, "缓存中有" + cache.size() + "条，需要获取" + count + "条，最多能返回" + offerCount + "条");
        for (int i = 0; i < offerCount; i++) {
            result.offer(cache.poll());
        }
        // Checked after removal, so the deficit counts what was just taken: with 5 cached, count 3
        // and minCount 3, two remain and onRefill(1) runs, still inside the pool lock.
        if (cache.size() < minCount && callback != null) {
            AppLogger.objectTagged(tag, "缓存数量少了，需要请求新广告向其中添加，条数" + (minCount - cache.size()));
            callback.onRefill(minCount - cache.size());
        }
        return result;
    }
    
    
    public interface RefillCallback {
        /**
         * <补齐缓存数量的回调>
         *
         * @param count <广告数量>
         */
        void onRefill(int count);
    }
    
    /**
     * <往缓存中放入数据>
     *
     * @param items <待放入的广告数据>
     */
    public synchronized void addItems(Collection<T> items) {
        // A null collection is ignored; duplicates are not filtered, so the same ad can sit in the
        // cache twice.
        if (items == null) {
            return;
        }
        cache.addAll(items);
        AppLogger.objectTagged(tag, "addAll() 添加进来 " + items.size() + " 条, 共 " + cache.size() + " 条");
        
    }
    
    /**
     * <小于最小缓存数量时，请求更多广告>
     */
    public abstract void requestMore();
    
    // 广告过期检查
    
    private Timer timer = new Timer();
    private static int checkDelayMs = 3 * 60 * 1000;
    private static int checkPeriodMs = 3 * 60 * 1000;
    private TimerTask checkTask = new TimerTask() {
        
        @Override
        public void run() {
            // Runs on the Timer's own thread; when the AdManager flag is false this tick does
            // nothing and the next comes three minutes later.
            if (AdManager.getInstance(context).isCheckAdValidTimer() && cache != null) {
                checkValid();
            }
        }
    };
    
    /**
     * 广告是否过期检查
     */
    public synchronized void checkValid() {
        List<T> removeList;
        if (cache != null) {
            AppLogger.objectTagged(tag, "checkValid cache size:" + cache.size());
            removeList = new ArrayList<>();
            for (int i = 0; i < cache.size(); i++) {
                T item = cache.get(i);
                if (item != null && !isExpired(item)) {
                    removeList.add(item);
                    AppLogger.objectTagged(tag, "视频过期了，加入删除队列--index=" + i);
                } else {
                    AppLogger.objectTagged(tag, "视频未过期--index=" + i);
                }
            }
            if (removeList.size() > 0) {
                for (T item : removeList) {
                    cache.remove(item);
                    AppLogger.objectTagged(tag, "删除过期视频：还剩 " + cache.size());
                }
            }
            // Uses the size after removals; requestMore returns nothing, so the cache is not
            // refilled within this call.
            if (cache.size() < minCount) {
                AppLogger.objectTagged(tag, "补齐缓存数量");
                requestMore();
            } else {
                AppLogger.objectTagged(tag, "缓存池中有数据，且都未过期，不用网络请求");
            }
        }
    }
}
