/*
 * Joins HeaderListener and RefreshLayoutAware into one type and adds no methods of its own.
 */
package app.refresh;

public interface RefreshCallbacks extends HeaderListener, RefreshLayoutAware {
}
