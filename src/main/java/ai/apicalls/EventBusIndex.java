/*
 * Supplies EventBus with a prebuilt table of subscriber methods, keyed by subscriber class, so the
 * bus can find each class's handlers by a map lookup. The static block fills one HashMap a single
 * time, when the class loads. After that, getSubscriberInfo only reads from it. Each entry names a
 * handler method by its string name, the event type it takes and the thread it must run on.
 */
package ai.apicalls;

import com.jalsario.ai.activity.home.visual.HomeActivity;
import com.jalsario.ai.photo.feature.edit.visual.looks.LooksActivity;
import com.jalsario.ai.photo.feature.edit.visual.makeuptool.BlushActivity;
import com.jalsario.ai.photo.feature.edit.visual.makeuptool.EyebrowsActivity;
import com.jalsario.ai.photo.feature.edit.visual.makeuptool.EyelashesActivity;

import app.makeup.Placeholder;

import download.CompleteEvent;
import download.ErrorEvent;
import download.ProgressEvent;

import app.download.multi.MultiDownloadMission;
import app.banner.BannerModel;
import app.download.event.DownloadEvent;
import app.event.ApiRefreshEvent;
import effect.EffectProcessor;
import ai.clothing.background.BackgroundManager;
import photo.background.BackgroundModel;
import app.filter.FilterModel;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/** Subscriber index mapping each subscriber class to its subscriber methods. */
public class EventBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by exact Class objects, so a lookup for a subclass of an indexed class finds no entry
     * here. Written only during static initialisation.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBERS;

    static {
        SUBSCRIBERS = new HashMap<Class<?>, SubscriberInfo>();

        // The true flag asks the bus to check the superclass as well. Each handler name must match
        // a method declared on that class with exactly the listed parameter type.
        putIndex(new SimpleSubscriberInfo(BannerModel.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onDLTransactionFinish", DownloadEvent.class, ThreadMode.MAIN),
        }));

        // BlushActivity, EyelashesActivity, EyebrowsActivity and LooksActivity each declare
        // applyDownloadStyleEvent for the same Placeholder event type.
        putIndex(new SimpleSubscriberInfo(BlushActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("applyDownloadStyleEvent", Placeholder.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(HomeActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("refreshApiData", ApiRefreshEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(EyelashesActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("applyDownloadStyleEvent", Placeholder.class, ThreadMode.MAIN),
        }));

        // The only subscriber here with more than one BACKGROUND handler: one method for each of
        // the progress, complete and error download events. EventBus runs these off the main
        // thread, so they must not touch views.
        putIndex(new SimpleSubscriberInfo(MultiDownloadMission.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onReceiveProgressEvent", ProgressEvent.class, ThreadMode.BACKGROUND),
                new SubscriberMethodInfo("onReceiveCompleteEvent", CompleteEvent.class, ThreadMode.BACKGROUND),
                new SubscriberMethodInfo("onReceiveErrorEvent", ErrorEvent.class, ThreadMode.BACKGROUND),
        }));

        putIndex(new SimpleSubscriberInfo(EffectProcessor.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onDLTransactionFinish", DownloadEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(EyebrowsActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("applyDownloadStyleEvent", Placeholder.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(BackgroundManager.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onDLTransactionFinish", DownloadEvent.class, ThreadMode.MAIN),
        }));

        // LooksActivity has two handlers, so it receives both Placeholder events and
        // DownloadEvent. DownloadEvent also reaches every other class listed with
        // onDLTransactionFinish.
        putIndex(new SimpleSubscriberInfo(LooksActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("applyDownloadStyleEvent", Placeholder.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onDLTransactionFinish", DownloadEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(BackgroundModel.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onDLTransactionFinish", DownloadEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(FilterModel.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onDLTransactionFinish", DownloadEvent.class, ThreadMode.MAIN),
        }));

    }

    /**
     * Calling this twice for the same class would make the later entry replace the earlier one.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBERS.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> clazz) {
        // Returns null for any class not put into the map above. Null tells the bus this index has
        // nothing for that class.
        SubscriberInfo info = SUBSCRIBERS.get(clazz);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
