/*
 * Builds pages as ImageViews on demand, each showing the device that getDeviceIndex maps its page
 * to, and removes them when the pager drops them. The view itself is the key object, so
 * isViewFromObject is an identity check.
 */
package com.lorvidex.micoach.sensor.search.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.sensor.search.model.DevicePickModel;
import com.viewpagerindicator.IconPageIndicator;

import java.util.List;

/**
 * Pages of the add device carousel, one device image each. The pager loops: two copies of the last
 * devices sit in front of the real pages and two copies of the first ones behind them, so there
 * are size + 4 pages and page 2 shows the first device. The indicator shows an icon for each real
 * page; the copies have none. A tap on the image of a neighbouring page scrolls to it.
 */
public class IconViewPagerAdapter extends PagerAdapter implements com.viewpagerindicator.IconPagerAdapter
{
    /**
     * Two extra pages sit on each side, and getCount adds all four. Example: three devices give
     * seven pages.
     */
    private static final int COPIES = 4;

    private final ViewPager pager;

    private final List<DevicePickModel> devices;

    /**
     * Creates the adapter.
     * 
     * @param pager the pager the pages are shown in
     * @param indicator the indicator bound to the pager
     * @param devices the devices, in carousel order; at least two
     */
    public IconViewPagerAdapter(ViewPager pager, IconPageIndicator indicator, List<DevicePickModel> devices)
    {
        this.pager = pager;
        this.devices = devices;
    }

    @Override
    public int getCount()
    {
        return devices.size() + COPIES;
    }

    @Override
    public int getIconResId(int index)
    {
        // Pages 0, 1, size+2 and size+3 are copies and get icon 0. With three devices, only pages
        // 2 to 4 get the indicator icon.
        int deviceIndex = index - 2;
        return (deviceIndex >= 0 && deviceIndex < devices.size()) ? R.drawable.add_device_indicator : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position)
    {
        ImageView image = new ImageView(container.getContext());
        // Works for every page, copies included, because getDeviceIndex wraps any page number into
        // 0..size-1.
        image.setImageResource(devices.get(getDeviceIndex(position)).getImageResId());
        image.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Scrolls with animation to the page this image was built for; a tap on the
                // current page shows no change.
                pager.setCurrentItem(position, true);
            }
        });
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    /**
     * Maps a page to the device it shows: 0 → size-2, 1 → size-1, 2..size+1 → page-2, size+2 → 0,
     * size+3 → 1.
     */
    private int getDeviceIndex(int position)
    {
        // Adding size keeps the dividend from going negative on pages 0 and 1. Example with three
        // devices: page 0 gives (0-2+3)%3 = 1, page 4 gives 5%3 = 2, and page 5 gives 6%3 = 0.
        return (position - 2 + devices.size()) % devices.size();
    }
}
