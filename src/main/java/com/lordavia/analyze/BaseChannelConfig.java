/*
 * Abstract base whose final getChannel returns whatever channel value each subclass supplies
 * through resolveChannel; the constructor stores the given Context.
 */
package com.lordavia.analyze;

import android.content.Context;

public abstract class BaseChannelConfig {
    final private Context context;
    private String tag = "BaseChannelConfig";
    public BaseChannelConfig(Context context){
        this.context = context;
    }



    /**
     * 由子类提供渠道值。
     */
    protected abstract String resolveChannel();

    /**
     * 禁止重载该方法
     */
    final public String getChannel(){
        return resolveChannel();
    }
}
