package me;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import adbase.BannerHolder;
import adevents.AdStateListener;

/**
 * A banner's state: its view, the container it is bound to, whether an ad is loaded, and whether
 * the screen is visible and in the foreground (reloads run only then).
 */
public abstract class BaseBanner implements BannerHolder {
    protected AdStateListener listener;
    protected boolean isVisible;
    protected boolean isForeground;
    private boolean adLoaded;
    private View bannerView;
    private ViewGroup container;

    public void start(Activity activity, ViewGroup adLayout) {
        container = adLayout;
        isVisible = true;
        isForeground = true;
    }

    public void pause() {
        isForeground = false;
    }

    public void resume() {
        isForeground = true;
    }

    public void destroy() {
        isVisible = false;
        isForeground = false;
        if (bannerView != null && bannerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        container = null;
    }

    public void setListener(AdStateListener listener) {
        this.listener = listener;
    }

    public void setAdLoaded(boolean adLoaded) {
        this.adLoaded = adLoaded;
    }

    public boolean isLoaded() {
        return adLoaded;
    }

    protected void setBannerView(View view) {
        bannerView = view;
    }

    /** Seconds between banner reloads. */
    protected int getRefreshInterval() {
        return 60;
    }

    @Override
    public View getView() {
        return bannerView;
    }

    @Override
    public ViewGroup getContainer() {
        return container;
    }
}
