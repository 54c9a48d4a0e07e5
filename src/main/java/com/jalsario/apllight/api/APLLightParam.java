/*
 * Holds one set of lighting settings: light, softness and temperature strengths, horizontal and
 * vertical angles, and a focus point. It follows the same copy-on-change pattern as the face info
 * class. createParamWith builds the first value, and each paramWith method returns a new object
 * with one setting replaced while the receiver stays as it was.
 */
package com.jalsario.apllight.api;

import android.graphics.Point;

public class APLLightParam {
    private int horizontalAngle;
    private int lightIntensity;
    private Point focusLocation;
    private int softIntensity;
    private int temperatureIntensity;
    private int verticalAngle;

    /**
     * The argument order is light, soft, temperature, horizontal, vertical, then focus. It differs
     * from the field declaration order, so positional calls must follow this list. No range checks
     * are made on any value.
     */
    APLLightParam(int lightIntensity, int softIntensity, int temperatureIntensity, int horizontalAngle, int verticalAngle, Point focusLocation) {
        this.lightIntensity = lightIntensity;
        this.softIntensity = softIntensity;
        this.temperatureIntensity = temperatureIntensity;
        this.horizontalAngle = horizontalAngle;
        this.verticalAngle = verticalAngle;
        this.focusLocation = focusLocation;
    }

    public static APLLightParam createParamWith(int lightIntensity, int softIntensity, int temperatureIntensity, int horizontalAngle, int verticalAngle, Point focusLocation) {
        return new APLLightParam(lightIntensity, softIntensity, temperatureIntensity, horizontalAngle, verticalAngle, focusLocation);
    }

    /**
     * Flattens the focus point into {x, y}. For example, Point(120, 80) gives {120, 80}. A null
     * focus throws NullPointerException here.
     */
    private int[] getFocusLocationArray() {
        return new int[]{this.focusLocation.x, this.focusLocation.y};
    }

    public Point getFocusLocation() {
        return this.focusLocation;
    }

    public int getHorizontalAngle() {
        return this.horizontalAngle;
    }

    public int getLightIntensity() {
        return this.lightIntensity;
    }

    public int getSoftIntensity() {
        return this.softIntensity;
    }

    public int getTemperatureIntensity() {
        return this.temperatureIntensity;
    }

    public int getVerticalAngle() {
        return this.verticalAngle;
    }

    /**
     * The focus Point is stored by reference, so later edits to that Point object show through the
     * returned param.
     */
    public APLLightParam paramWithFocus(Point focusLocation) {
        return new APLLightParam(this.lightIntensity, this.softIntensity, this.temperatureIntensity, this.horizontalAngle, this.verticalAngle, focusLocation);
    }

    /**
     * Only horizontalAngle changes. For example, a param with light 50 and horizontal 0 becomes
     * light 50 and horizontal 30 after paramWithHorizontalRotation(30).
     */
    public APLLightParam paramWithHorizontalRotation(int horizontalAngle) {
        return new APLLightParam(this.lightIntensity, this.softIntensity, this.temperatureIntensity, horizontalAngle, this.verticalAngle, this.focusLocation);
    }

    public APLLightParam paramWithLight(int lightIntensity) {
        return new APLLightParam(lightIntensity, this.softIntensity, this.temperatureIntensity, this.horizontalAngle, this.verticalAngle, this.focusLocation);
    }

    public APLLightParam paramWithSoft(int softIntensity) {
        return new APLLightParam(this.lightIntensity, softIntensity, this.temperatureIntensity, this.horizontalAngle, this.verticalAngle, this.focusLocation);
    }

    public APLLightParam paramWithTemperature(int temperatureIntensity) {
        return new APLLightParam(this.lightIntensity, this.softIntensity, temperatureIntensity, this.horizontalAngle, this.verticalAngle, this.focusLocation);
    }

    /**
     * Replaces only verticalAngle; the horizontal angle and focus point pass through unchanged.
     */
    public APLLightParam paramWithVerticalRotation(int verticalAngle) {
        return new APLLightParam(this.lightIntensity, this.softIntensity, this.temperatureIntensity, this.horizontalAngle, verticalAngle, this.focusLocation);
    }
}
