// Stand-in for the BottomNavigationViewEx library: design's BottomNavigationView plus the calls
// the app makes (tie to a ViewPager, label/shifting modes, animation switch, label text size),
// done partly through the design library's internal menu view (BottomNavigationMenuView).
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BottomNavigationViewEx extends BottomNavigationView {
    private boolean animationEnabled = true;
    private float textSizeSp = -1;

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Item i selects page i and page i checks item i. */
    public void setupWithViewPager(final ViewPager viewPager) {
        setOnNavigationItemSelectedListener(new OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int index = indexOf(item);
                if (index >= 0 && viewPager.getCurrentItem() != index) {
                    viewPager.setCurrentItem(index);
                }
                return true;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Menu menu = getMenu();
                if (position < menu.size() && getSelectedItemId() != menu.getItem(position).getItemId()) {
                    setSelectedItemId(menu.getItem(position).getItemId());
                }
            }
        });
        Menu menu = getMenu();
        int current = viewPager.getCurrentItem();
        if (current < menu.size()) menu.getItem(current).setChecked(true);
    }

    /** false: labels always shown; true: the design library's automatic mode. */
    public void enableShiftingMode(boolean enable) {
        setLabelVisibilityMode(enable ? LabelVisibilityMode.LABEL_VISIBILITY_AUTO
                : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
    }

    public void enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
    }

    /** false: no layout transition and the selected label no larger than the others. */
    public void enableAnimation(boolean enable) {
        boolean restore = enable && !animationEnabled && textSizeSp < 0;
        animationEnabled = enable;
        BottomNavigationMenuView menuView = getMenuView();
        if (menuView == null) return;
        if (!enable) menuView.setLayoutTransition(null);
        if (restore) {
            // back to the design library's two label sizes
            setLabelSizes(menuView,
                    getResources().getDimension(android.support.design.R.dimen.design_bottom_navigation_text_size),
                    getResources().getDimension(android.support.design.R.dimen.design_bottom_navigation_active_text_size));
        } else {
            applyLabels();
        }
    }

    /** Sets the size (sp) of every item's labels. */
    public void setTextSize(float sp) {
        textSizeSp = sp;
        applyLabels();
    }

    /** One size for both labels: the size set, or with animation off the small label's size. */
    private void applyLabels() {
        BottomNavigationMenuView menuView = getMenuView();
        if (menuView == null) return;
        if (textSizeSp >= 0) {
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
                    getResources().getDisplayMetrics());
            setLabelSizes(menuView, px, px);
        } else if (!animationEnabled) {
            setLabelSizes(menuView, -1, -1);
        }
    }

    /** Sizes in px of each item's small (unselected) and large (selected) label; -1: the small one's. */
    private void setLabelSizes(BottomNavigationMenuView menuView, float smallPx, float largePx) {
        for (int i = 0; i < menuView.getChildCount(); i++) {
            List<TextView> labels = new ArrayList<>();
            collectTextViews(menuView.getChildAt(i), labels);
            if (labels.isEmpty()) continue;
            float small = smallPx >= 0 ? smallPx : labels.get(0).getTextSize();
            float large = largePx >= 0 ? largePx : small;
            labels.get(0).setTextSize(TypedValue.COMPLEX_UNIT_PX, small);
            for (int j = 1; j < labels.size(); j++) {
                labels.get(j).setTextSize(TypedValue.COMPLEX_UNIT_PX, large);
            }
        }
        // Re-applying the (default, empty) active text appearance makes the items recompute
        // their label scale factors from the sizes just set.
        if (menuView.getItemTextAppearanceActive() == 0) {
            menuView.setItemTextAppearanceActive(0);
        }
        menuView.updateMenuView();
    }

    private BottomNavigationMenuView getMenuView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BottomNavigationMenuView) {
                return (BottomNavigationMenuView) getChildAt(i);
            }
        }
        return null;
    }

    private static void collectTextViews(View view, List<TextView> out) {
        if (view instanceof TextView) {
            out.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTextViews(group.getChildAt(i), out);
        }
    }

    private int indexOf(MenuItem item) {
        Menu menu = getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i) == item) return i;
        }
        return -1;
    }
}
