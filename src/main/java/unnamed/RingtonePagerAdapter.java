/*
 * Backs a ViewPager with a fixed array of tab views, all built in the constructor, one per tab in
 * list order. instantiateItem adds the stored view to the container and returns that view as the
 * page key, and destroyItem only detaches it. Each tab view, with whatever it has loaded, is
 * therefore kept while the user pages away and back. getItemView gives callers a page's view by
 * position even when the pager has not attached it.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.daldeza.mp3ringtones.model.RingtoneTab;
import com.daldeza.mp3ringtones.tabview.CategoriesTabView;
import com.daldeza.mp3ringtones.tabview.FavoritesTabView;
import com.daldeza.mp3ringtones.tabview.SongsTabView;

import java.util.List;

/**
 * The home pages, one view per tab, all made (and so all loading) when the adapter is made:
 * 1000 favourites, 1005 categories, 1006 the songs of the tab's category, any other action its
 * song list.
 */
public class RingtonePagerAdapter extends PagerAdapter {

    private final List<RingtoneTab> tabs;
    private final View[] views;

    public RingtonePagerAdapter(Activity activity, List<RingtoneTab> tabs) {
        this.tabs = tabs;
        // The page count is fixed here from the tab list's size, and getCount reads it from this
        // array.
        views = new View[tabs.size()];
        for (int i = 0; i < views.length; i++) {
            views[i] = createView(activity, tabs.get(i));
        }
    }

    private static View createView(Activity activity, RingtoneTab tab) {
        switch (tab.getActionId()) {
            case 1000:
                return new FavoritesTabView(activity);
            case 1005:
                return new CategoriesTabView(activity);
            case 1006:
                // Action 1006 also passes the tab's category id, so this songs view is tied to one
                // category.
                return new SongsTabView(activity, 1006, tab.getCategoryId());
            default:
                return new SongsTabView(activity, tab.getActionId());
        }
    }

    public View getItemView(int position) {
        return views[position];
    }

    @Override
    public int getCount() {
        return views.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getTitle();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views[position];
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view stays in the views array, so a later instantiateItem re-adds the same object.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the view itself, so an identity check matches a page to its view.
        return view == object;
    }
}
