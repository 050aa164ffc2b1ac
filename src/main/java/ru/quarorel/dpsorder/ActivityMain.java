/*
 * Main screen: it lists the stored menu items by name, opens a product screen for the tapped item,
 * and swaps the history fragment into fragment_container when the history tab is clicked. initMenu
 * reads the menu once and keeps it in menu, so one list position indexes both the adapter's names
 * and the items. setPromoAction stores a promotion id that expandAction later looks up and shows
 * as a dialog.
 */
package ru.quarorel.dpsorder;

import android.app.AlertDialog;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

import ru.quarorel.dpsorder.fragments.FragmentHistory_;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.model.MenuCategoryItem;
import ru.quarorel.dpsorder.server.model.Promotion;

@EActivity(R.layout.activity_main)
public class ActivityMain extends FragmentActivity {

    @ViewById
    ListView menu_list;

    private List<MenuCategoryItem> menu;
    /**
     * Starts at -1, which is the id expandAction looks up if setPromoAction was never called.
     */
    private int promoAction = -1;

    @AfterViews
    void initMenu() {
        menu = RealmManager.getInstance().getMenu();
        List<String> names = new ArrayList<>();
        for (MenuCategoryItem item : menu) {
            names.add(item.getName());
        }
        menu_list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @ItemClick
    void menu_list(int position) {
        // The position comes straight from the list and is valid because the names were added in
        // menu order; the item's id goes to the product screen as its id extra.
        ActivityProductInfo_.intent(this).id(menu.get(position).getId()).start();
    }

    @Click
    void history_tab() {
        // addToBackStack lets Back undo the replacement and restore what fragment_container showed
        // before.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, FragmentHistory_.builder().build())
                .addToBackStack(null)
                .commit();
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    public void setPromoAction(int id) {
        promoAction = id;
    }

    /**
     * Shows the promotion set by setPromoAction(); an id that is not stored shows none.
     */
    public void expandAction() {
        Promotion promotion = RealmManager.getInstance().getPromotion(promoAction);
        if (promotion != null) {
            new AlertDialog.Builder(this).setTitle(promotion.getTitle()).setMessage(promotion.getText()).show();
        }
    }
}
