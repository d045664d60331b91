/*
 * Builds the guide, checks that its pager has two pages and the indicator is shown, then takes
 * each page's fragment from the adapter to compare its image resource and the visibility of its go
 * button. It ends by pressing go on the last page, which must start MainTabsActivity and finish
 * the guide.
 */
package com.beldafen.mobile.client.uis.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.beldafen.mobile.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** S2: the guide's two pages with the dot indicator; "go" on the last page opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void twoPagesAndGoOnTheLastOpensTheMainScreen() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        PagerAdapter pages = pager.getAdapter();
        assertEquals(2, pages.getCount());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.indicator).getVisibility());
        // Puts the pager on the last page, where go is pressed below.
        pager.setCurrentItem(1);
        int[] images = {R.drawable.g1, R.drawable.g2};
        View go = null;
        for (int i = 0; i < 2; i++) {
            View page = ((Fragment) pages.instantiateItem(pager, i)).getView();
            ImageView image = (ImageView) page.findViewById(R.id.image);
            // getCreatedFromResId gives the drawable resource the image was loaded from.
            assertEquals(images[i], shadowOf(image.getDrawable()).getCreatedFromResId());
            go = page.findViewById(R.id.go);
            // go is shown only on page 1; after the loop, go holds that page's button.
            assertEquals(i == 1 ? View.VISIBLE : View.GONE, go.getVisibility());
        }
        go.performClick();
        assertEquals(MainTabsActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // The guide finishes as it opens the main screen.
        assertTrue(guide.isFinishing());
    }
}
