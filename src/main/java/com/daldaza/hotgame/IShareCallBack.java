/*
 * Share outcome callbacks, with success and failure each receiving an untyped data object.
 */
package com.daldaza.hotgame;

public interface IShareCallBack {
    public void onShareSuccess(Object data);
    public void onShareFail(Object data);
}
