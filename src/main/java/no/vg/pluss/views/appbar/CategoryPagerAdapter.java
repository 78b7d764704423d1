/*
 * Supplies one styled TextView page per category to a ViewPager. Each page is added to the pager
 * when it is created and removed when it is destroyed. The page object is the view itself, which
 * isViewFromObject checks by identity.
 */
package no.vg.pluss.views.appbar;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import no.vg.pluss.R;
import no.vg.pluss.model.IVYCategory;
import no.vg.pluss.utils.FontHelper;

public class CategoryPagerAdapter extends PagerAdapter {

    /**
     * Holds the caller's list itself, so later changes to that list show up through getCount and
     * instantiateItem.
     */
    ArrayList<IVYCategory> categoires;

    public CategoryPagerAdapter(ArrayList<IVYCategory> categories){
        super();
        this.categoires = categories;
    }

    @Override
    public void destroyItem(View collection, int position, Object view)
    {
        ((ViewPager) collection).removeView((View) view);
    }

    @Override
    public int getCount(){
        return categoires.size();
    }

    @Override
    public Object instantiateItem(View collection, int position)
    {
        // Inflated without a parent so that the addView below attaches it; the layout's root must
        // be a TextView for the cast to succeed.
        TextView text = (TextView) LayoutInflater.from(collection.getContext()).inflate(R.layout.category_textview, null, false);
        FontHelper.setGothamLight(text, collection.getContext());
        text.setText(categoires.get(position).getName());
        ((ViewPager) collection).addView(text);


        return text;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        if (view == object)
        {
            return true;
        }
        else
        {
            return false;
        }

    }


}
