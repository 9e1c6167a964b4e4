/*
 * Callbacks for a login flow: one gives a captcha outcome with a text body and bitmap, the other
 * the login outcome with JSON.
 */
package com.selnorio.android.activity.interfaces;

import android.graphics.Bitmap;

import org.json.JSONObject;

public interface LoginInterface {
    public void onCaptchaResult(Boolean result, String body, Bitmap bitmap);
    public void onLoginResult(Boolean result, JSONObject jo);
}
