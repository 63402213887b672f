package com.soldaro.ls.dzhtt.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void listHasItsHeaderFirstAndLoadsMoreOnlyWhileAllowed() {
        MyListView list = new MyListView(activity, null);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        final List<String> calls = new ArrayList<>();
        list.setonRefreshListener(() -> calls.add("refresh"));
        list.setonLoadListener(layout -> calls.add("load"));
        assertEquals("a", list.getItemAtPosition(1));

        list.onRefreshComplete1();
        assertEquals(Arrays.asList("refresh"), calls);

        activity.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.onScrollStateChanged(list, ListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, calls.size());
        list.isBoottomRefresh = true;
        list.onScrollStateChanged(list, ListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, calls.size());
        list.onRefreshComplete();
        list.onScrollStateChanged(list, ListView.OnScrollListener.SCROLL_STATE_IDLE);
        list.onScrollStateChanged(list, ListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(Arrays.asList("refresh", "load"), calls);
        list.onLoadComplete();
        list.onScrollStateChanged(list, ListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(3, calls.size());
    }

    @Test
    public void spinnerReportsThePickedIndexAndCloses() {
        FrameLayout anchor = new FrameLayout(activity);
        activity.setContentView(anchor);
        SpinerPopWindow pop = new SpinerPopWindow(activity);
        final int[] picked = { -1 };
        pop.setItemListener(pos -> picked[0] = pos);
        pop.refreshData(Arrays.asList("全部", "新闻", "论坛"), 0);
        pop.showAsDropDown(anchor);
        ListView list = (ListView) pop.getContentView();
        list.performItemClick(null, 2, 2);
        assertEquals(2, picked[0]);
        assertFalse(pop.isShowing());
    }

    @Test
    public void sideBarReportsTheTouchedLettersIndex() {
        MySideBar bar = new MySideBar(activity, null);
        bar.setTitle(Arrays.asList("A", "B", "C", "D"));
        bar.layout(0, 0, 40, 400);
        final int[] index = { -1 };
        bar.setOnTouchingLetterChangedListener(i -> index[0] = i);
        long now = SystemClock.uptimeMillis();
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 250, 0));
        assertEquals(2, index[0]);
    }
}
