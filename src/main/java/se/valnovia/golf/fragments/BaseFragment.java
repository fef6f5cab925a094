/*
 * Fragment base exposing an adapter that subclasses assign and others read through the getter.
 */
package se.valnovia.golf.fragments;

import android.support.v4.app.Fragment;
import android.widget.BaseAdapter;

public class BaseFragment extends Fragment {

    protected BaseAdapter adapter;

    public BaseAdapter getAdapter() {
        return adapter;
    }
}
