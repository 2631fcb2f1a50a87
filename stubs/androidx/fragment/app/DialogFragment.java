// Stand-in for androidx DialogFragment: the framework's android.app.DialogFragment, shown via the FragmentManager stand-in.
package androidx.fragment.app;

public class DialogFragment extends android.app.DialogFragment {

    public void show(FragmentManager manager, String tag) {
        super.show(manager.fragmentManager, tag);
    }
}
