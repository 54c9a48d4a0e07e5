// Stand-in for the data binding runtime's component (no binding adapters are used here).
package androidx.databinding;

public interface DataBindingComponent {
}
