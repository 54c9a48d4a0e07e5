// Stand-in for the OpenApi basic and content services: keeps push tokens, purchase tokens, events
// and feedback, answers every subscription check with "not subscribed", and serves the content
// lists from stubs/server/data/content.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class OpenApiRoutes {
    private final StandInServer server;
    /** What the app sent, by kind: pushTokens, purchases, events, feedback. */
    final Map<String, List<JsonObject>> kept = new ConcurrentHashMap<>();

    OpenApiRoutes(StandInServer server) {
        this.server = server;
    }

    private void keep(String kind, JsonObject what) {
        kept.computeIfAbsent(kind, k -> new CopyOnWriteArrayList<>()).add(what);
    }

    JsonElement answer(StandInServer.Api api, StandInServer.Call call) {
        return api == StandInServer.Api.BASIC ? basic(call) : content(call);
    }

    private JsonElement basic(StandInServer.Call call) {
        switch (call.path) {
            case "pushToken":
                keep("pushTokens", call.biz);
                return JsonNull.INSTANCE;
            case "getSubscriptionInfo":
            case "acknowledgeSubscription":
            case "verifySubsPurchase": {
                keep("purchases", call.biz);
                // no purchase is verified here: every token reads as not subscribed
                JsonObject record = new JsonObject();
                record.addProperty("subscribing", false);
                record.addProperty("eligible", false);
                record.addProperty("expireTimeMs", 0L);
                record.addProperty("productId", call.str("productId"));
                return record;
            }
            case "trackEvent": {
                JsonElement events = call.biz.get("events");
                int count = 0;
                if (events != null && events.isJsonArray()) {
                    for (JsonElement e : events.getAsJsonArray()) {
                        keep("events", e.getAsJsonObject());
                        count++;
                    }
                }
                return new com.google.gson.JsonPrimitive(count);
            }
            case "sendFeedback":
                if (call.str("content") == null || call.str("content").isBlank()) {
                    throw new StandInServer.Refused(40002, "empty feedback");
                }
                keep("feedback", call.biz);
                return JsonNull.INSTANCE;
            default:
                return null;
        }
    }

    private JsonElement content(StandInServer.Call call) {
        if (call.path.equals("notifications")) {
            JsonElement all = server.dataFile("content/notifications.json", call.base);
            JsonArray items = all == null ? new JsonArray() : all.getAsJsonArray();
            int size = Math.max(1, call.integer("pageSize", 20));
            int page = Math.max(1, call.integer("currentPage", 1));
            JsonArray slice = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) slice.add(items.get(i));
            JsonObject result = new JsonObject();
            result.addProperty("hasNext", page * size < items.size());
            result.add("items", slice);
            return result;
        }
        // splash, banner, popup, looks, effects, backgrounds, stickers, melrivanLocale
        return call.path.matches("[A-Za-z]+") ? server.dataFile("content/" + call.path + ".json", call.base) : null;
    }
}
