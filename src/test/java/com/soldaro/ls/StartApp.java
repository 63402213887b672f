package com.soldaro.ls;

import android.app.Activity;

import com.soldaro.ls.wy.activity.R;
import com.soldaro.ls.wy.activity.StartFirstActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: mvn -q test -Dtest=StartApp (see README). Starts the backend stand-in, launches the
 * app as the launcher does, runs it to the screen it reaches (on a first run, past the guide's
 * entry button), prints that screen's texts and writes its screenshot to target/start.png (or
 * -Dstart.png=FILE).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRun run = new AppRun();
        Activity screen = run.launch();
        if (screen instanceof StartFirstActivity) {
            System.out.println("first run, guide: " + AppRun.texts(screen.getWindow().getDecorView()));
            screen.findViewById(R.id.entry).performClick();
            screen = run.settle();
        }
        String file = System.getProperty("start.png", "target/start.png");
        AppRun.screenshot(screen, file);
        System.out.println("screen: " + screen.getClass().getSimpleName());
        System.out.println("texts: " + AppRun.texts(screen.getWindow().getDecorView()));
        System.out.println("screenshot: " + file);
    }
}
