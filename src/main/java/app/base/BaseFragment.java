/*
 * Keeps the host activity from onCreate and inflates layouts with that activity's inflater into
 * rootView, which findView searches. inflateView must run after onCreate, and findView only after
 * inflateView.
 */
package app.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    protected Activity hostActivity;
    protected View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = getActivity();
    }

    protected <T extends View> T findView(int id){
        return rootView.findViewById(id);
    }

    public View inflateView(@LayoutRes int resource) {
        rootView = hostActivity.getLayoutInflater().inflate(resource, null);
        return rootView;
    }
}
