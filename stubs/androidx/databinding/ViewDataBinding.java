// Stand-in for AndroidX data binding's runtime (served only from Google's repository): the base
// type of generated bindings, which a mapper returns.
package androidx.databinding;

/**
 * Empty in this stub, unlike AndroidX, whose ViewDataBinding extends BaseObservable and implements
 * ViewBinding.
 */
public abstract class ViewDataBinding {
}
