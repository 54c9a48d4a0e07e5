package com.jalsario.apllight.api;

import android.graphics.Point;

/**
 * Immutable light settings. Every paramWith call builds a new instance and leaves this one as it
 * was.
 */
public class APLLightParam {
    private int horizontalAngle;
    private int lightIntensity;
    private Point focusLocation;
    private int softIntensity;
    private int temperatureIntensity;
    private int verticalAngle;

    /**
     * Argument order is light, soft, temperature, horizontal angle, vertical angle, focus. All
     * paramWith methods rely on it, so swapping two int arguments still compiles but mixes the
     * settings up.
     */
    APLLightParam(int i, int i2, int i3, int i4, int i5, Point point) {
        this.lightIntensity = i;
        this.softIntensity = i2;
        this.temperatureIntensity = i3;
        this.horizontalAngle = i4;
        this.verticalAngle = i5;
        this.focusLocation = point;
    }

    public static APLLightParam createParamWith(int i, int i2, int i3, int i4, int i5, Point point) {
        return new APLLightParam(i, i2, i3, i4, i5, point);
    }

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
     * The focus Point is shared by reference, so changing it later also affects the older
     * instance.
     */
    public APLLightParam paramWithFocus(Point point) {
        return new APLLightParam(this.lightIntensity, this.softIntensity, this.temperatureIntensity, this.horizontalAngle, this.verticalAngle, point);
    }

    public APLLightParam paramWithHorizontalRotation(int i) {
        return new APLLightParam(this.lightIntensity, this.softIntensity, this.temperatureIntensity, i, this.verticalAngle, this.focusLocation);
    }

    public APLLightParam paramWithLight(int i) {
        return new APLLightParam(i, this.softIntensity, this.temperatureIntensity, this.horizontalAngle, this.verticalAngle, this.focusLocation);
    }

    public APLLightParam paramWithSoft(int i) {
        return new APLLightParam(this.lightIntensity, i, this.temperatureIntensity, this.horizontalAngle, this.verticalAngle, this.focusLocation);
    }

    public APLLightParam paramWithTemperature(int i) {
        return new APLLightParam(this.lightIntensity, this.softIntensity, i, this.horizontalAngle, this.verticalAngle, this.focusLocation);
    }

    public APLLightParam paramWithVerticalRotation(int i) {
        return new APLLightParam(this.lightIntensity, this.softIntensity, this.temperatureIntensity, this.horizontalAngle, i, this.focusLocation);
    }
}
