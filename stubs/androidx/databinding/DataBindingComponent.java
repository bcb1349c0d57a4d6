// Stand-in for AndroidX data binding's runtime (served only from Google's repository): the
// component type handed to binder mappers.
package androidx.databinding;

public interface DataBindingComponent {
}
