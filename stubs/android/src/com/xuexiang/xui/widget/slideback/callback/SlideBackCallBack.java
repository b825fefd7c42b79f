// Stand-in for XUI's SlideBackCallBack (com.github.xuexiangjys:XUI, not served by any registry):
// called when the user swipes right from the left edge of the screen.
package com.xuexiang.xui.widget.slideback.callback;

public interface SlideBackCallBack {

    void onSlideBack();
}
