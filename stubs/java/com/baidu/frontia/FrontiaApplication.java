package com.baidu.frontia;

import android.app.Application;

/**
 * Stand-in for the Baidu Frontia push SDK's application class (the SDK cannot be had): a plain
 * Application.
 */
public class FrontiaApplication extends Application {
}
