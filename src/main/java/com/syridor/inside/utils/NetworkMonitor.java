/*
 * Process-wide singleton that tracks whether a default network is present and passes changes on to
 * registered listeners. getInstance creates the instance lazily under a class lock. init stores
 * the Application and registers networkCallback as the default-network callback, so
 * networkAvailable stays false until the first onAvailable arrives. Listeners are kept in a
 * copy-on-write list, so callbacks can iterate while other code adds or removes listeners.
 */
package com.syridor.inside.utils;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkMonitor {
    private static NetworkMonitor instance;
    /**
     * Starts false and changes only from the callbacks, so it reads false before init or before
     * the first onAvailable.
     */
    private boolean networkAvailable = false;
    /**
     * Copy-on-write means each callback loop walks a snapshot, so adding or removing a listener
     * during notification cannot throw ConcurrentModificationException.
     */
    private List<NetworkChangeListener> listeners = new CopyOnWriteArrayList<>();
    private Application application;

    private void registerNetworkCallback() {
        ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // registerDefaultNetworkCallback tracks only the system's default network, so onLost fires
        // when that network goes, even if another may follow.
        cm.registerDefaultNetworkCallback(networkCallback);
    }

    public static NetworkMonitor getInstance(){
        synchronized (NetworkMonitor.class){
            // The null check sits inside the lock so two threads calling at once cannot both
            // create an instance.
            if(instance == null){
                instance = new NetworkMonitor();
            }
        }
        return instance;
    }

    /**
     * Must be called on the instance before isNetworkAvailable or listeners report anything.
     */
    public void init(Application application){
        Objects.requireNonNull(application, "application can not be null");
        this.application = application;
        registerNetworkCallback();
    }

    public void removeListener(NetworkChangeListener listener){
        listeners.remove(listener);
    }
    /**
     * 网络是否可用
     */
    public boolean isNetworkAvailable() {
        return networkAvailable;
    }

    public void addListener(NetworkChangeListener listener){
        listeners.add(listener);
    }

    ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(@NonNull Network network) {
            super.onAvailable(network);
            networkAvailable = true;
            for (NetworkChangeListener listener : listeners){
                // Each listener is wrapped on its own so one throwing listener does not stop the
                // rest from being notified.
                try {
                    listener.onNetworkChanged(true);
                }catch (Exception e){

                }

            }
        }

        @Override
        public void onLost(@NonNull Network network) {
            super.onLost(network);
            networkAvailable = false;
            for (NetworkChangeListener listener : listeners){
                try {
                    listener.onNetworkChanged(false);
                }catch (Exception e){

                }
            }
        }
    };

    /**
     * toAvailable is true from onAvailable and false from onLost.
     */
    public interface NetworkChangeListener{
        void onNetworkChanged(boolean toAvailable);
    }
}
