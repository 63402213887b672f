package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Stand-in for SwipeMenuListView (the library is not served): a ListView whose row, swiped to
 * the left, shows the menu that the creator builds at its right end. Tapping an item closes the
 * menu and calls the listener with the row position and the item index.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator creator;
    private OnMenuItemClickListener listener;
    private PopupWindow menuWindow;
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        this.creator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            closeMenu();
            downX = ev.getX();
            downY = ev.getY();
            downPosition = pointToPosition((int) downX, (int) downY);
            break;
        case MotionEvent.ACTION_MOVE:
            float dx = ev.getX() - downX;
            // The menu opens at once when a leftward move passes the touch slop and outweighs the
            // vertical move; it does not follow the finger as the library's does.
            if (downPosition != INVALID_POSITION && -dx > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                    && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                int position = downPosition;
                downPosition = INVALID_POSITION;
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                smoothOpenMenu(position);
                return true;
            }
            break;
        default:
            break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Unlike the library, which slides the row's content aside to show a menu built into each row,
     * this stub lays a PopupWindow over the row's right end and builds the menu anew on each
     * swipe; the row itself does not move.
     */
    private void smoothOpenMenu(final int position) {
        View row = getChildAt(position - getFirstVisiblePosition());
        if (creator == null || row == null) {
            return;
        }
        closeMenu();
        final SwipeMenu menu = new SwipeMenu();
        creator.create(menu);
        LinearLayout strip = new LinearLayout(getContext());
        int width = 0;
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            SwipeMenuItem item = menu.getMenuItem(i);
            TextView text = new TextView(getContext());
            text.setText(item.getTitle());
            text.setTextColor(item.getTitleColor());
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            text.setGravity(Gravity.CENTER);
            text.setBackgroundDrawable(item.getBackground());
            final int index = i;
            text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeMenu();
                    if (listener != null) {
                        listener.onMenuItemClick(position, menu, index);
                    }
                }
            });
            strip.addView(text, new LinearLayout.LayoutParams(item.getWidth(), row.getHeight()));
            width += item.getWidth();
        }
        menuWindow = new PopupWindow(strip, width, row.getHeight(), true);
        menuWindow.setOutsideTouchable(true);
        menuWindow.showAsDropDown(row, row.getWidth() - width, -row.getHeight());
    }

    private void closeMenu() {
        if (menuWindow != null) {
            menuWindow.dismiss();
            menuWindow = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        closeMenu();
        super.onDetachedFromWindow();
    }
}
