// Stand-in for androidx.databinding (the data-binding runtime of the Android Gradle plug-in; not served by any
// registry): the component type DataBinderMapper's methods take.
package androidx.databinding;

public interface DataBindingComponent {
}
