/*
 * Keeps the in-memory list of popups and decides which one to show next. initPopupFromConfig
 * parses the saved config file, and loadPopups filters the entries by user range, date range, AI
 * points and language. It then queues downloads for the media files that are missing and rebuilds
 * showList, which pairs each popup with a show count stored as JSON in preferences. getNextPopup
 * prefers the counted popup shown least so far and falls back to a round-robin over unlimited
 * popups. Every lookup reads the static popupList and showList, so nothing works until a config
 * has been loaded.
 */
package app.banner;

import android.text.TextUtils;

import com.SelneTix.tools.FileToolkit;
import com.SelneTix.tools.GsonUtil;
import com.SelneTix.tools.LocaleUtils;
import com.SelneTix.tools.Logger;
import com.SelneTix.tools.PreferenceHelper;
import com.SelneTix.tools.UuidUtils;
import com.google.gson.JsonSyntaxException;
import com.jalsario.ai.activity.home.bean.PopupShowBean;
import com.jalsario.ai.app.AIApplication;
import com.jalsario.openapi.response.PopupResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.state.AppPaths;

import app.download.multi.DownloadTask;
import app.download.multi.MultiDownloadMission;

import util.cache.ObjectCache;

import app.image.ImageUtils;

public class PopupModel {
    /**
     * Filtered popups in config order; it stays null until loadPopups runs.
     */
    private static List<PopupResponse.PopupBean> popupList;
    /**
     * Per-popup show counters in the same order as popupList; this list is also stored under the
     * key "show_list".
     */
    private static List<PopupShowBean> showList;

    /** Popups that are dropped unless the language id is 1. */
    private static boolean isExcludedLink(PopupResponse.PopupBean p) {
        return !TextUtils.isEmpty(p.getLink()) && (p.getLink().equals("com.jalsario.ai://txt2img") || p.getLink().equals("com.jalsario.ai://edit?tid=4004"));
    }

    /**
     * Does nothing when no popups have been loaded. A file in the popup directory is kept only if
     * some popup's detail path contains its absolute path. Icon and thumbnail files are not
     * matched by that test.
     */
    public static void removeExpiredFiles() {
        try {
            File popupDir = new File(PopupModel.getPopupDir());
            if (popupDir.exists() && popupList != null) {
                File[] files = popupDir.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        if (!isFileReferenced(popupList, file.getAbsolutePath())) {
                            // Any failure here, including a failed listing, is only logged, so
                            // cleanup never throws to the caller.
                            file.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError("PopupModel", "removeExpiredFile ee=" + e.getMessage());
        }
    }

    private static void saveShowList(List<PopupShowBean> showBeans) {
        String showString = GsonUtil.getGson().toJson(showBeans);
        PreferenceHelper.putString(AIApplication.getInstance(), "popup_pref.xml", "show_list", showString);
    }

    private static void saveUnlimitedCount(int count) {
        PreferenceHelper.putInt(AIApplication.getInstance(), "popup_pref.xml", "unlimited_count", count);
    }

    /**
     * Looks the counter up by popup id and persists the whole list right away, so the count
     * survives a restart.
     */
    public static void increaseShowCount(PopupResponse.PopupBean bean) {
        PopupShowBean showBean = findShowBeanById(bean.getId());
        showBean.setCurShowCount(showBean.getCurShowCount() + 1);
        PopupModel.saveShowList(showList);
    }

    /**
     * Turns each missing URL into one task in its target folder; downloads start only when
     * something is missing.
     */
    private static void downloadPopupFiles(List<PopupResponse.PopupBean> newList) {
        Map<String, File> downloadMap = PopupModel.collectDownloadTargets(newList);
        if (downloadMap.isEmpty()) {
            return;
        }
        List<DownloadTask> downList = new ArrayList<>();
        Iterator<String> keyIterator = downloadMap.keySet().iterator();
        while (keyIterator.hasNext()) {
            String url = keyIterator.next();
            File destFile = downloadMap.get(url);
            // A task needs a parent folder, so a target without one is skipped.
            if (destFile != null && destFile.getParent() != null) {
                DownloadTask task = new DownloadTask(url, destFile.getParent(), destFile.getName());
                downList.add(task);
            }
        }
        UUID missionId = UuidUtils.randomUuid();
        // The mission is looked up under a freshly generated id.
        MultiDownloadMission mission = ObjectCache.getInstance().getOrCreate(missionId.toString(), 2, 512);
        mission.setMissionId(missionId);
        // A mission that is already running is left alone rather than given a second group.
        if (mission.isRunning()) {
            return;
        }
        mission.createGroup(downList, 100).startAll();
    }

    /** Up to two popups whose detail files are still missing, counted ones before unlimited ones. */
    private static List<PopupResponse.PopupBean> getActivePopups() {
        // Collects popups with at least one detail file not on disk. Both loops below keep config
        // order.
        List<PopupResponse.PopupBean> upList = new ArrayList<>();
        int i = 0;
        while (i < popupList.size()) {
            if (!PopupModel.isReady(popupList.get(i))) {
                upList.add(popupList.get(i));
            }
            ++i;
        }
        // The null result reaches collectDownloadTargets, which treats null as nothing to
        // download.
        if (upList.isEmpty()) {
            return null;
        }
        List<PopupResponse.PopupBean> returnList = new ArrayList<>();
        for (int j = 0; j < upList.size(); ++j) {
            // Counted popups (show count above zero) come first, capped at two.
            if (upList.get(j).getShowCount() <= 0 || returnList.size() >= 2) continue;
            returnList.add(upList.get(j));
        }
        // Remaining slots go to unlimited popups (negative show count); a show count of zero is
        // never chosen. Example: if the not-ready counts are [3, -1, 5, -1], the result is the 3
        // and the 5.
        if (returnList.size() < 2) {
            int l = 0;
            while (l < upList.size()) {
                if (upList.get(l).getShowCount() < 0 && returnList.size() < 2) {
                    returnList.add(upList.get(l));
                }
                ++l;
            }
        }
        return returnList;
    }

    /**
     * Strict less-than keeps the earliest bean on a tie. Example: current counts [2, 0, 0] pick
     * the second entry. When no counted popup is still under its limit, the choice goes to the
     * unlimited rotation.
     */
    private static PopupResponse.PopupBean pickPopup(ArrayList<PopupShowBean> showable) {
        // Starts at Integer.MAX_VALUE so any real count is lower.
        int minShowCount = 0x7FFFFFFF;
        PopupShowBean pickBean = null;
        for (int j = 0; j < showable.size(); ++j) {
            PopupShowBean bean = showable.get(j);
            if (!PopupModel.isShowable(bean) || bean.getCurShowCount() >= minShowCount) continue;
            minShowCount = bean.getCurShowCount();
            pickBean = bean;
        }
        if (pickBean != null) {
            return PopupModel.findPopupById(pickBean.getId());
        }
        return PopupModel.pickUnlimitedPopup();
    }

    private static String getPopupDir() {
        return AppPaths.popupDir;
    }

    /**
     * The file name is appended to the directory with no separator, so the popup directory string
     * must end with one.
     */
    public static String getIconPath(PopupResponse.PopupBean popup) {
        return PopupModel.getPopupDir() + PopupModel.getIconFileName(popup);
    }

    public static String getDetailFilePath(PopupResponse.PopupBean popup, int index) {
        return PopupModel.getPopupDir() + PopupModel.getDetailFileName(popup, index);
    }

    public static String getThumbFilePath(PopupResponse.PopupBean popup, int index) {
        return PopupModel.getPopupDir() + PopupModel.getThumbFileName(popup, index);
    }

    /**
     * Maps each download URL to its local target file. Only targets that do not exist yet are
     * added. The filters repeat those in loadPopups, except that only the end date is checked
     * here.
     */
    private static Map<String, File> collectDownloadTargets(List<PopupResponse.PopupBean> newList) {
        HashMap<String, File> downloadMap = new HashMap<String, File>();
        if (newList != null) {
            for (PopupResponse.PopupBean popup : newList) {
                // Skips a popup the user may not see, one the AI points don't allow, one with an
                // excluded link outside language id 1, an expired one, or one without details.
                if (!ImageUtils.canUseFeature(AIApplication.getInstance(), popup.getUserRange()) || !ImageUtils.isAiPointsSufficient(popup.getAipointsCondition()) || LocaleUtils.getLanguageId() != 1 && !TextUtils.isEmpty(popup.getLink()) && (popup.getLink().equals("com.jalsario.ai://txt2img") || popup.getLink().equals("com.jalsario.ai://edit?tid=4004")) || ImageUtils.isExpired(popup.getDateEndMs()) || popup.getDetails() == null || popup.getDetails().isEmpty()) continue;
                for (int i = 0; i < popup.getDetails().size(); ++i) {
                    File file;
                    String filePath = PopupModel.getDetailFilePath(popup, i);
                    // Detail file: the key is the URL, so two targets with the same URL collapse
                    // into one entry and the later one wins.
                    if (!TextUtils.isEmpty(filePath) && !(file = new File(filePath)).exists() && !TextUtils.isEmpty(popup.getDetails().get(i).getFile())) {
                        downloadMap.put(popup.getDetails().get(i).getFile(), file);
                    }
                    String thumbPath = PopupModel.getThumbFilePath(popup, i);
                    // Thumbnail file, added under the same rules as the detail file.
                    if (TextUtils.isEmpty(thumbPath) || (file = new File(thumbPath)).exists() || TextUtils.isEmpty(popup.getDetails().get(i).getThumb())) continue;
                    downloadMap.put(popup.getDetails().get(i).getThumb(), file);
                }
                // The icon is fetched once per popup, after its details.
                String iconPath = PopupModel.getIconPath(popup);
                if (TextUtils.isEmpty(iconPath)) continue;
                File file = new File(iconPath);
                if (file.exists() || TextUtils.isEmpty(popup.getIcon())) continue;
                downloadMap.put(popup.getIcon(), file);
            }
        }
        return downloadMap;
    }

    /**
     * The extension is everything from the last '.' of the URL's last path segment, or nothing if
     * that segment has no '.'. Example: id 7 with ".../a.png" gives "7_icon.png". An empty URL
     * gives "7_icon".
     */
    public static String getIconFileName(PopupResponse.PopupBean popup) {
        String iconUrl = popup.getIcon();
        if (TextUtils.isEmpty(iconUrl)) {
            return popup.getId() + "_icon";
        }
        return popup.getId() + "_icon" + PopupModel.getExtension(iconUrl);
    }

    /**
     * Without a '/', lastIndexOf returns -1 and the whole URL is searched. A query string stays
     * attached: "a.png?v=2" gives ".png?v=2", and "x/a.tar.gz" gives ".gz".
     */
    private static String getExtension(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot) : "";
    }

    /**
     * Example: popup 7, index 0, file ".../clip.mp4" gives "7_0.mp4". Detail and thumbnail names
     * differ only by "_thumb_".
     */
    private static String getDetailFileName(PopupResponse.PopupBean popup, int index) {
        PopupResponse.PopupBean.DetailsBean detail = popup.getDetails().get(index);
        if (TextUtils.isEmpty(detail.getFile())) {
            return popup.getId() + "_" + index;
        }
        return popup.getId() + "_" + index + PopupModel.getExtension(detail.getFile());
    }

    public static String getThumbFileName(PopupResponse.PopupBean popup, int index) {
        PopupResponse.PopupBean.DetailsBean detail = popup.getDetails().get(index);
        if (TextUtils.isEmpty(detail.getThumb())) {
            return popup.getId() + "_thumb_" + index;
        }
        return popup.getId() + "_thumb_" + index + PopupModel.getExtension(detail.getThumb());
    }

    /**
     * Linear search by id; null when the id is no longer in popupList.
     */
    private static PopupResponse.PopupBean findPopupById(int id) {
        for (int i = 0; i < popupList.size(); ++i) {
            PopupResponse.PopupBean popup = popupList.get(i);
            if (popup.getId() != id) continue;
            return popup;
        }
        return null;
    }

    /**
     * A missing value or JSON that fails to parse both give an empty list, so callers never
     * receive null.
     */
    private static ArrayList<PopupShowBean> loadShowList() {
        String showString = PopupModel.loadShowListJson();
        if (TextUtils.isEmpty(showString)) {
            return new ArrayList<>();
        }
        ArrayList<PopupShowBean> result = null;
        try {
            result = GsonUtil.getGson().fromJson(showString, new com.google.gson.reflect.TypeToken<ArrayList<PopupShowBean>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            Logger.logError("PopupModel", "getShowListBeansFromPref ee=" + e.getMessage());
        }
        return result == null ? new ArrayList<>() : result;
    }

    /** Raw JSON of the stored show list, empty if none is stored. */
    private static String loadShowListJson() {
        return PreferenceHelper.getString(AIApplication.getInstance(), "popup_pref.xml", "show_list", "");
    }

    /**
     * Both lists must be loaded and non-empty; otherwise there is no popup.
     */
    public static PopupResponse.PopupBean getNextPopup() {
        if (popupList == null || popupList.isEmpty()) {
            return null;
        }
        if (showList == null || showList.isEmpty()) {
            return null;
        }
        ArrayList<PopupShowBean> showable = new ArrayList();
        for (PopupShowBean bean : showList) {
            if (!PopupModel.isShowable(bean)) continue;
            showable.add(bean);
        }
        return PopupModel.pickPopup(showable);
    }

    private static PopupShowBean findShowBeanById(int id) {
        for (int i = 0; i < showList.size(); ++i) {
            PopupShowBean showBean = showList.get(i);
            if (showBean.getId() != id) continue;
            return showBean;
        }
        return null;
    }

    private static PopupResponse.PopupBean pickUnlimitedPopup() {
        ArrayList<PopupResponse.PopupBean> unlimitedPopup = new ArrayList<>();
        for (int i = 0; i < popupList.size(); ++i) {
            PopupResponse.PopupBean bean = popupList.get(i);
            if (bean.getShowCount() >= 0 || !PopupModel.isReady(bean)) continue;
            unlimitedPopup.add(bean);
        }
        if (!unlimitedPopup.isEmpty()) {
            // The rotation index is stored in preferences and grows by one per pick. Example:
            // three unlimited popups with a stored count of 4 give index 4 % 3 = 1, and 5 is
            // saved.
            int count = PopupModel.getUnlimitedCount();
            PopupResponse.PopupBean result = unlimitedPopup.get(count % unlimitedPopup.size());
            saveUnlimitedCount(++count);
            return result;
        }
        return null;
    }

    private static int getUnlimitedCount() {
        return PreferenceHelper.getInt(AIApplication.getInstance(), "popup_pref.xml", "unlimited_count", 0);
    }

    /**
     * A missing file, an empty file or bad JSON leaves the current popups unchanged; parse errors
     * are only logged.
     */
    public static void initPopupFromConfig() {
        File popupFile = new File(AppPaths.popupConfigFile);
        if (!popupFile.exists()) {
            return;
        }
        String json = FileToolkit.readFileText(AppPaths.popupConfigFile);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            PopupResponse response = GsonUtil.getGson().fromJson(json, PopupResponse.class);
            if (response != null) {
                PopupModel.loadPopups(response.getResult());
            }
        } catch (JsonSyntaxException e) {
            Logger.logError("PopupModel", "initPopupFromConfig ee=" + e.getMessage());
        }
    }

    /**
     * An empty or null new list returns before clearing, so the previous popups stay in place.
     */
    private static void loadPopups(List<PopupResponse.PopupBean> newList) {
        if (popupList == null) {
            popupList = new ArrayList<>();
        }
        if (newList == null || newList.isEmpty()) {
            return;
        }
        if (!popupList.isEmpty()) {
            popupList.clear();
        }
        for (int j = 0; j < newList.size(); ++j) {
            PopupResponse.PopupBean popup = newList.get(j);
            // Keeps only popups the user may see, whose date range is current and whose AI points
            // condition is met.
            if (!ImageUtils.canUseFeature(AIApplication.getInstance(), popup.getUserRange()) || !ImageUtils.isWithinRange(popup.getDateStartMs(), popup.getDateEndMs()) || !ImageUtils.isAiPointsSufficient(popup.getAipointsCondition()))
                continue;
            popupList.add(popup);
        }
        boolean isCn = LocaleUtils.getLanguageId() == 1;
        if (!isCn && !popupList.isEmpty()) {
            popupList.removeIf(popup -> isExcludedLink(popup));
        }
        // Downloads are queued before the show list is rebuilt, so the local files may still be
        // missing when showList is saved.
        PopupModel.downloadPopupFiles(PopupModel.getActivePopups());
        PopupModel.refreshShowList();
    }

    /**
     * Rebuilds showList in popupList order. A stored counter is reused when its id matches; a new
     * id gets a fresh bean. Stored counters for popups no longer listed disappear on save.
     */
    private static void refreshShowList() {
        if (popupList == null || popupList.isEmpty()) {
            return;
        }
        if (showList == null) {
            showList = new ArrayList<>();
        }
        if (!showList.isEmpty()) {
            showList.clear();
        }
        ArrayList<PopupShowBean> tempList = PopupModel.loadShowList();
        for (PopupResponse.PopupBean popup : popupList) {
            PopupShowBean showBean;
            boolean find = false;
            for (int i = 0; i < tempList.size(); ++i) {
                if (tempList.get(i).getId() != popup.getId()) continue;
                find = true;
                showBean = tempList.get(i);
                showList.add(showBean);
                break;
            }
            if (find) continue;
            showBean = new PopupShowBean(popup);
            showList.add(showBean);
        }
        PopupModel.saveShowList(showList);
    }

    /**
     * A null popup fails isReady first, so the show-count calls never run on null. The popup needs
     * a positive limit, and its counter must still be below that limit.
     */
    private static boolean isShowable(PopupShowBean bean) {
        PopupResponse.PopupBean findBean = PopupModel.findPopupById(bean.getId());
        return PopupModel.isReady(findBean) && findBean.getShowCount() > 0 && bean.getCurShowCount() < findBean.getShowCount();
    }

    /**
     * Only detail files are checked; a missing icon or thumbnail does not stop a popup from being
     * ready.
     */
    public static boolean isReady(PopupResponse.PopupBean popup) {
        if (popup == null || popup.getDetails() == null || popup.getDetails().isEmpty()) {
            return false;
        }
        for (int i = 0, j = popup.getDetails().size(); i < j; ++i) {
            String filePath = PopupModel.getDetailFilePath(popup, i);
            File file = new File(filePath);
            if (file.exists()) continue;
            return false;
        }
        return true;
    }

    private static boolean isFileReferenced(List<PopupResponse.PopupBean> newList, String filePath) {
        if (newList == null) {
            return false;
        }
        for (int i = 0; i < newList.size(); ++i) {
            PopupResponse.PopupBean popup = newList.get(i);
            for (int j = 0; j < popup.getDetails().size(); ++j) {
                String detailPath = PopupModel.getDetailFilePath(popup, j);
                if (!detailPath.contains(filePath)) continue;
                return true;
            }
        }
        return false;
    }
}
