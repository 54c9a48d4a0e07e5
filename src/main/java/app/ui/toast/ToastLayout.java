package app.ui.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

public interface ToastLayout<V extends View> {

    /**
     * 生成一个 Toast 布局
     */
    V createView(Context context);

    /**
     * 获取 Toast 显示对齐方式
     */
    default int getGravity() {
        // The defaults centre the view with zero offsets and margins; override only the values
        // that differ. Margins are floats, offsets are ints.
        return Gravity.CENTER;
    }

    /**
     * 获取 Toast 的 x 轴,偏移量
     */
    default int getXOffset() {
        return 0;
    }

    /**
     * 获取 Toast 的 y 轴,偏移量
     */
    default int getYOffset() {
        return 0;
    }

    /**
     * 获取 Toast 的水平间距
     */
    default float getHorizontalMargin() {
        return 0;
    }

    /**
     * 获取 Toast 的垂直间距
     */
    default float getVerticalMargin() {
        return 0;
    }
}
