/*
 * Robolectric tests of the product screen opened from the main menu. They cover the name, the
 * placeholder top image and the "try also" pager. Each pager page shows up to two other products,
 * and viewing or clicking one writes an Analytics log line. Clicking a side reloads the screen
 * with that product, and the top image enlarges only for products that have an image source.
 */
package ru.quarorel.dpsorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.quarorel.dpsorder.TestSupport.*;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import ru.quarorel.dpsorder.fragments.FragmentTryAlso;

@RunWith(RobolectricTestRunner.class)
public class ProductTest {

    /** Taps the menu item with this id on the main screen and opens the product screen it asks for. */
    private static ActivityProductInfo_ open(int id) throws Exception {
        // Position id - 1 works because the menu lists ids 1 to 4 in order; AppTest checks that
        // position 1 opens id 2.
        ActivityMain_ main = main().get();
        ((ListView) main.findViewById(R.id.menu_list)).performItemClick(null, id - 1, id - 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityProductInfo_ activity = Robolectric.buildActivity(ActivityProductInfo_.class, intent).setup().get();
        // Idles so that the pager has attached its page fragments before the pages are searched.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The "try also" page at position, as the pager shows it. */
    private static View page(ActivityProductInfo_ activity, int position) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // FragmentPagerAdapter tags its fragments with a name ending in ":" and the item id,
            // so the suffix picks one page.
            if (fragment instanceof FragmentTryAlso && fragment.getTag().endsWith(":" + position)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + position);
    }

    private static String logs() {
        // Joins every message logged under the Analytics tag, in order, into one string. This lets
        // contains() search all of them, and the same string serves as the failure message.
        return ShadowLog.getLogsForTag("Analytics").stream().map(log -> log.msg).reduce("", String::concat);
    }

    @Test
    public void productShowsImageAndTryAlsoAndSlides() throws Exception {
        ActivityProductInfo_ activity = open(1);
        assertEquals("Борщ с пампушками", text(activity.getWindow().getDecorView(), R.id.product_name));
        ImageView top = activity.findViewById(R.id.top_image);
        // The product has no loadable image, so the view keeps the no_image placeholder it was
        // created from.
        assertEquals(R.drawable.no_image, shadowOf(top.getDrawable()).getCreatedFromResId());
        View first = page(activity, 1000);
        assertEquals("Вареники с картошкой", text(first, R.id.left_text));
        assertEquals("Морс клюквенный", text(first, R.id.right_text));
        ((ViewPager) activity.findViewById(R.id.try_also_pager)).setCurrentItem(1, false);
        assertTrue(logs(), logs().contains("События связанные с заказом: product_view 104 Пирожок TRY_ALSO_MENU"));
        // Clicking the left side logs product_click for 102 and reloads the screen with Вареники,
        // as the next assertions check.
        first.findViewById(R.id.left_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logs(), logs().contains("Клик по кнопке: product_click 102 Вареники TRY_ALSO_MENU"));
        assertEquals("Вареники с картошкой", text(activity.getWindow().getDecorView(), R.id.product_name));
        // After the reload, page 2000 belongs to Вареники and offers Борщ on the left.
        assertEquals("Борщ с пампушками", text(page(activity, 2000), R.id.left_text));
    }

    @Test
    public void onlyFoundSideShows() throws Exception {
        // Product 2's page has only one product found, so only the left half is visible.
        View page = page(open(2), 2000);
        assertEquals(View.VISIBLE, page.findViewById(R.id.left_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.right_layout).getVisibility());
    }

    @Test
    public void topImageClickEnlargesOnlyWithSource() throws Exception {
        // Product 3 has no image source, so a click leaves the big image hidden. Product 4 has
        // one, so the big image shows, still with the placeholder.
        ActivityProductInfo_ withoutSource = open(3);
        withoutSource.findViewById(R.id.top_image).performClick();
        assertEquals(View.GONE, withoutSource.findViewById(R.id.big_image).getVisibility());
        ActivityProductInfo_ withSource = open(4);
        withSource.findViewById(R.id.top_image).performClick();
        ImageView big = withSource.findViewById(R.id.big_image);
        assertEquals(View.VISIBLE, big.getVisibility());
        assertEquals(R.drawable.no_image, shadowOf(big.getDrawable()).getCreatedFromResId());
    }
}
