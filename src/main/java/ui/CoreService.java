package ui;

import android.content.Context;

/**
 * The platform services that dynamic links need, registered by route at "/servicehelper/core"
 * when the build has them.
 */
public interface CoreService {
    boolean isAvailable(Context context);
}
