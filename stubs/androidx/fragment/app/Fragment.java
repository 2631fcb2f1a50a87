// Stand-in for androidx.fragment.app.Fragment: the framework's android.app.Fragment under the androidx name.
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {
}
