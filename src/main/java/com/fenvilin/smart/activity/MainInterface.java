/*
 * Declares the callbacks that the main screen offers its pages: showing or hiding the upper area,
 * enabling checks, loading text, the right slider's state, starting login and creating dialogs.
 */
package com.fenvilin.smart.activity;

import android.app.Dialog;

/**
 * @ClassName: MainInterface 
 */
public interface MainInterface {
    /** 控制上方区域的显示 */
    public void showUpLayout(boolean canClose);
    /** 控制上方区域的隐藏*/    
    public void hideUpLayout();   
    /** 当前页面是否可以启动检测*/
    public void canStartCheck(boolean start);
    /** 当前页面字符串显示*/
    public void setUpLoadingTxt(int resId);
    /**
     * 关闭右侧抽屉
     */
    public void closeRightSlider();
    /**
     * 判断右侧抽屉是否开启
     */
    public boolean rightSliderOpen();
    
    public boolean startLogin();
    
    public Dialog onCreateDialog(int id);
    
}
