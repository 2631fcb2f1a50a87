// Stand-in for androidx FragmentManager: hands calls on to the framework android.app.FragmentManager (framework transactions).
package androidx.fragment.app;

import android.app.FragmentTransaction;

public class FragmentManager {

    final android.app.FragmentManager fragmentManager;

    FragmentManager(android.app.FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public Fragment findFragmentById(int id) {
        return (Fragment) fragmentManager.findFragmentById(id);
    }

    public FragmentTransaction beginTransaction() {
        return fragmentManager.beginTransaction();
    }
}
