/*
 * Fetches pages of notifications from the content service and keeps the read notification ids in
 * shared preferences as one comma-separated string. loadNotifications gives the callback the
 * response on status 0 and null on any other status. isRead and markRead both parse the stored
 * string again on every call.
 */
package notification;

import android.text.TextUtils;

import com.SelneTix.tools.PreferenceHelper;
import com.jalsario.ai.app.AIApplication;
import com.jalsario.openapi.response.NotificationsResponse;

import java.util.ArrayList;

import openapi.OpenApi;

import androidx.core.util.Consumer;

import kotlin.Unit;

public class NotificationStore {

    public static void loadNotifications(int page, Consumer<NotificationsResponse> callback) {
        // The page size is fixed at 20, and the callback runs from the service's completion
        // lambda.
        OpenApi.INSTANCE.getContentService().getNotifications(page, 20, (status, msg, result) -> handleResponse(callback, status, msg, result));
    }

    private static String readIdsPref() {
        return PreferenceHelper.getString(AIApplication.getInstance(), "notification_pref.xml", "notifications_read_ids", "");
    }

    private static ArrayList<Integer> getReadIds() {
        String readIds = readIdsPref();
        if (TextUtils.isEmpty(readIds)) {
            return new ArrayList<>();
        }

        ArrayList<Integer> ids = new ArrayList<>();
        // Each entry goes through Integer.parseInt, so a non-numeric entry in the stored string
        // throws NumberFormatException.
        String[] split = readIds.split(",");
        for (String value : split) {
            ids.add(Integer.parseInt(value));
        }

        return ids;
    }

    public static boolean isRead(int id) {
        ArrayList<Integer> ids = getReadIds();
        return ids.contains(id);
    }

    private static Unit handleResponse(Consumer<NotificationsResponse> callback, Integer status, String msg, NotificationsResponse result) {
        if (status == 0) {
            if (callback != null) {
                callback.accept(result);
            }
        } else {
            if (callback != null) {
                callback.accept(null);
            }
        }

        // The lambda is typed to return Kotlin's Unit, and null is returned in its place.
        return null;
    }

    public static void markRead(int id) {
        ArrayList<Integer> ids = getReadIds();
        // Duplicates are skipped, so marking the same id twice leaves the stored string unchanged.
        if (!ids.contains(id)) {
            ids.add(id);
        }

        StringBuilder sb = new StringBuilder();
        for (Integer val : ids) {
            sb.append(val).append(",");
        }

        // Drops the trailing comma, so ids 3 and 7 build "3,7," and become "3,7". The list holds
        // at least the new id here, so the builder is never empty.
        sb = new StringBuilder(sb.substring(0, sb.length() - 1));
        PreferenceHelper.putString(AIApplication.getInstance(), "notification_pref.xml", "notifications_read_ids", sb.toString());
    }

}
