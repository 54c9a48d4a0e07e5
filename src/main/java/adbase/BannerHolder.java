package adbase;

import android.view.View;
import android.view.ViewGroup;

/**
 * A banner's view and the container it is shown in.
 */
public interface BannerHolder {
    View getView();

    ViewGroup getContainer();
}
