/*
 * Collects a route path, typed extras and navigation options in a plain map. build turns the
 * request into a Navigator by creating a NavigationBuilder for the same path and replaying the
 * stored values into it through copyFrom. Each with method returns this for chaining, and a
 * repeated key keeps the last value.
 */
package app.router;

import java.util.HashMap;
import java.util.Map;

public class RouteRequest {
    protected String path;
    protected Map<String, Object> params = new HashMap<>();
    protected int enterAnim;

    /**
     * Zero or below means no request code when navigateFrom chooses how to start the route.
     */
    protected int requestCode;
    protected ResultCallback fragment;
    protected boolean finishOnArrival;

    public RouteRequest(String path) {
        this.path = path;
    }

    /**
     * Replays values through the with methods, which NavigationBuilder overrides to write into its
     * postcard. Only String, Integer, Boolean, Double and Float values are copied, and others are
     * dropped. enterAnim is copied only when nonzero, finishOnArrival only when set, and the
     * result callback always, null included.
     */
    protected void copyFrom(RouteRequest other) {
        for(Map.Entry<String, Object> item : other.params.entrySet()) {
            if(item.getValue() instanceof String) {
                withString(item.getKey(), (String)item.getValue());
            } else if(item.getValue() instanceof Integer) {
                withInt(item.getKey(), (Integer)item.getValue());
            } else if(item.getValue() instanceof Boolean) {
                withBoolean(item.getKey(), (Boolean)item.getValue());
            } else if(item.getValue() instanceof Double) {
                withDouble(item.getKey(), (Double)item.getValue());
            } else if(item.getValue() instanceof Float) {
                withFloat(item.getKey(), (Float)item.getValue());
            }
        }
        if(other.enterAnim != 0) {
            withEnterAnim(other.enterAnim);
        }
        if(other.finishOnArrival) {
            setFinishOnArrival();
        }
        this.fragment = other.fragment;
    }

    public Navigator build() {
        Navigator.NavigationBuilder builder = new Navigator.NavigationBuilder(this.path);
        builder.copyFrom(this);
        return builder.build();
    }

    public RouteRequest setFinishOnArrival() {
        this.finishOnArrival = true;
        return this;
    }

    public RouteRequest withDouble(String key, double value) {
        params.put(key, value);
        return this;
    }

    public RouteRequest withFloat(String key, float value) {
        params.put(key, value);
        return this;
    }

    public RouteRequest withInt(String key, int value) {
        params.put(key, value);
        return this;
    }

    public RouteRequest withString(String key, String value) {
        params.put(key, value);
        return this;
    }

    public RouteRequest withBoolean(String key, boolean value) {
        params.put(key, value);
        return this;
    }

    public RouteRequest withEnterAnim(int enterAnim) {
        this.enterAnim = enterAnim;
        return this;
    }
}
