/*
 * Loads tool groups once from the bundled asset "tools/tools.txt" and keeps them in a static list.
 * Outside language id 1, each group's items with an excluded link are removed. The other methods
 * read that list by group index, so loadTools must run before getToolsItems or hasFileItems.
 */
package app.banner;

import android.content.Context;
import android.text.TextUtils;

import com.SelneTix.tools.FileToolkit;
import com.SelneTix.tools.GsonUtil;
import com.SelneTix.tools.LocaleUtils;
import com.SelneTix.tools.Logger;
import com.google.gson.JsonSyntaxException;
import com.jalsario.ai.activity.home.bean.ToolsBean;
import com.jalsario.ai.activity.home.bean.ToolsData;

import java.util.ArrayList;
import java.util.List;

public class ToolsModel {
    private static ArrayList<ToolsData.ToolsGroup> toolsGroups;

    public static List<ToolsData.ToolsGroup> getToolsGroups() {
        return toolsGroups;
    }

    public static List<ToolsBean> getToolsItems(int groupIndex) {
        return toolsGroups.get(groupIndex).getItems();
    }

    /**
     * True as soon as one item in the group has file type 1; an empty group gives false.
     */
    public static boolean hasFileItems(int groupIndex) {
        List<ToolsBean> values = ToolsModel.getToolsItems(groupIndex);
        for (int i = 0; i < values.size(); ++i) {
            if (values.get(i).getFileType() != 1) continue;
            return true;
        }
        return false;
    }

    /** Tools that are dropped unless the language id is 1. */
    private static boolean isExcludedLink(ToolsBean t) {
        return !TextUtils.isEmpty(t.getLink()) && (t.getLink().equals("com.jalsario.ai://txt2img") || t.getLink().equals("com.jalsario.ai://edit?tid=4004"));
    }

    public static void loadTools(Context context) {
        // Loading happens once per process: the list is created before parsing, so even a failed
        // parse leaves an empty list and later calls return here.
        if (toolsGroups != null) {
            return;
        }
        toolsGroups = new ArrayList<ToolsData.ToolsGroup>();
        String json = FileToolkit.readAssetText(context, "tools/tools.txt");
        if (!TextUtils.isEmpty(json)) {
            try {
                ToolsData data = GsonUtil.getGson().fromJson(json, ToolsData.class);
                if (data != null && data.getResult() != null) {
                    toolsGroups.addAll(data.getResult());
                }
            } catch (JsonSyntaxException e) {
                Logger.logError("ToolsModel", "loadTools e=" + e.getMessage());
            }
        }
        // Items are filtered inside each group, so a group can end up with no items but is still
        // kept.
        if (LocaleUtils.getLanguageId() != 1) {
            for (int i = 0; i < toolsGroups.size(); ++i) {
                toolsGroups.get(i).getItems().removeIf(t -> ToolsModel.isExcludedLink(t));
            }
        }
    }
}
