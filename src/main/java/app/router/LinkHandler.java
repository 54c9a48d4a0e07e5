/*
 * Turns a link string into a route, and the constructor parses it at once. The link is kept only
 * if its scheme matches the one accepted value; then its non-empty query parameters are collected
 * and its host is mapped to a route path and a RouteRequest. open later copies those parameters,
 * plus a fixed tid chosen by host, onto that request and navigates from the given context.
 * Rejected links are reported through the optional LinkCallback.
 */
package app.router;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import ai.apicalls.ActivityTracker;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LinkHandler {

    /**
     * Filled before the host is mapped, because the edit case in mapHostToPath checks it for tid
     * or gid.
     */
    private final Map<String, String> params = new HashMap<>();
    private String link;
    private String path;
    private RouteRequest route;
    private final LinkCallback callback;
    private final int sourceType;

    public LinkHandler(String link, LinkCallback callback, int sourceType) {
        this.callback = callback;
        this.sourceType = sourceType;
        parse(link);
    }

    /**
     * On a malformed escape URLDecoder throws, and the input is returned undecoded instead.
     */
    private String decodeUrl(String url) {
        try {
            return URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Unlisted hosts, and edit without tid or gid, fall back to the home path. Example: edit with
     * a tid and both home and edit open gives the edit path; home open but edit not open gives the
     * gallery path; home not open gives home.
     */
    private String mapHostToPath(String host) {
        String path = "/feature/photo/home";
        switch (host) {
            case "promoteApp":
                path = "promoteApp";
                break;
            case "edit":
                if (!params.containsKey("tid") && !params.containsKey("gid")) {
                    break;
                }
                if (ActivityTracker.getInstance().isHomeOpen()) {
                    path = ActivityTracker.getInstance().isEditOpen() ? "/feature/photo/edit" : "/feature/photo/gallery";
                } else {
                    path = "/feature/photo/home";
                }
                break;
            case "launch":
                path = "/feature/photo/home";
                break;
            case "video_edit":
                path = "/feature/photo/home";
                break;
        }
        return path;
    }

    private void notifyNoRoute(String link) {
        if (null != callback) {
            callback.onNoRoute(link);
        }
    }

    private void notifyUnhandled(String link) {
        if (null != callback) {
            callback.onUnhandled(link);
        }
    }

    private void collectParams(Uri data) {
        // For a repeated name only the first value is kept, since getQueryParameter returns the
        // first one.
        Set<String> names = data.getQueryParameterNames();
        if (null == names) {
            return;
        }
        for (String param : names) {
            String value = data.getQueryParameter(param);
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            params.put(param, value);
        }
    }

    /**
     * The scheme is checked on the decoded form, but the link is returned as given, still encoded.
     * A missing or different scheme yields an empty string, which parse treats as rejection.
     */
    private String validateScheme(String link) {
        Uri uri = Uri.parse(decodeUrl(link));
        if (TextUtils.isEmpty(uri.getScheme())) {
            return "";
        }
        String scheme = uri.getScheme();
        if ("com.jalsario.ai".equals(scheme)) {
            return link;
        }
        return "";
    }

    public void parse(String link) {
        this.link = validateScheme(link);
        if (this.link.trim().isEmpty()) {
            notifyUnhandled(this.link);
            return;
        }
        Uri data = Uri.parse(this.link);
        collectParams(data);

        if (TextUtils.isEmpty(data.getHost())) {
            notifyUnhandled(this.link);
            return;
        }
        this.path = mapHostToPath(data.getHost());
        if (TextUtils.isEmpty(this.path)) {
            notifyNoRoute(this.path);
            return;
        }

        // promoteApp is a marker, not a route path, so no RouteRequest is made for it.
        if (this.path.equals("promoteApp")) {
            notifyUnhandled(this.link);
            return;
        }
        route = new RouteRequest(this.path);
    }

    /**
     * Returns false when no path was mapped. The link's parameters go in first and the host's tid
     * after, so for the listed hosts a tid in the link is replaced, and for other hosts it is
     * kept.
     */
    public boolean prepare() {
        if (TextUtils.isEmpty(this.path)) {
            return false;
        }
        for(Map.Entry<String, String> entry : params.entrySet()) {
            route.withString(entry.getKey(), entry.getValue());
        }
        String host = Uri.parse(this.link).getHost();
        switch (host) {
            case "video_edit":
                this.route.withString("tid", "ff3");
                break;
            case "avatar":
                this.route.withString("tid", "ff0");
                break;
            case "txt2img":
                this.route.withString("tid", "ff1");
                break;
            case "ai_points":
                this.route.withString("tid", "ff2");
                break;
            case "colorize":
                this.route.withString("tid", "ff7");
                break;
            case "subscription":
                this.route.withString("tid", "fff");
                if (this.sourceType == 4) {
                    this.route.withInt("extra_from_where", 25);
                }
                break;
            case "ai_fashion":
                this.route.withString("tid", "ff6");
                break;
            case "time_machine_simulator":
                this.route.withString("tid", "ffb");
                break;
            case "inappwebview":
                this.route.withString("tid", "ff5");
                break;
            case "upscale_photo":
                this.route.withString("tid", "ffa");
                break;
            case "upscale_video":
                this.route.withString("tid", "ff9");
                break;
            case "instant_ai_background":
                this.route.withString("tid", "ff8");
                break;
        }
        return true;
    }

    /**
     * Needs both a path and a route, so only links that passed every check in parse navigate. An
     * Activity context is passed as the origin, and any other context uses plain navigate;
     * otherwise the link is reported as having no route.
     */
    public void open(Context context) {
        if (!TextUtils.isEmpty(this.path) && null != this.route && this.prepare()) {
            if (context instanceof Activity) {
                this.route.build().navigateFrom((Activity) context);
            } else {
                this.route.build().navigate();
            }
        } else {
            notifyNoRoute(this.link);
        }
    }


}
