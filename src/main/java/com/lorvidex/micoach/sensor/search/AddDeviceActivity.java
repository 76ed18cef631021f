/*
 * Lets the user pick a sensor type from a circular icon carousel, then opens the matching search
 * or pairing screen and passes that screen's successful result back to its own caller. The
 * page-change listener treats pager pages 0 to count+3 as the device list with two wrapped copies
 * on each side. selectedPosition holds the raw page, and getDisplayedItemPosition maps it onto the
 * device list. When scrolling stops on an edge copy, the listener jumps silently to the real page
 * for the same device. Bluetooth is checked in onStart and again when Pair is tapped, and the
 * enable prompt's result decides whether the search goes ahead.
 */
package com.lorvidex.micoach.sensor.search;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.store.service.LanguageCodeProvider;
import com.lorvidex.micoach.client.ui.common.AdidasBaseActivity;
import com.lorvidex.micoach.easysensor.service.util.BluetoothAdapterUtil;
import com.lorvidex.micoach.sensor.search.adapter.IconViewPagerAdapter;
import com.lorvidex.micoach.sensor.search.batelli.BatelliPairingActivity;
import com.lorvidex.micoach.sensor.search.model.DevicePickModel;
import com.lorvidex.ui.widget.AdidasButton;
import com.lorvidex.ui.widget.AdidasTextView;
import com.google.inject.Inject;
import com.viewpagerindicator.IconPageIndicator;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class AddDeviceActivity extends AdidasBaseActivity
{
    /**
     * A 1-based page number. The first real device sits at pager index 2, after the two wrapped
     * pages in front, which is why selectedPosition starts at this value minus one.
     */
    private static final int FIRST_DEVICE_PAGE_NUMBER = 3;

    /**
     * Request code for the prompt shown when Pair is tapped. onActivityResult moves on to the
     * search only for this code.
     */
    private static final int BLUETOOTH_ENABLE_REQUEST_CODE_ON_PAIR_CLICK = 2;

    /**
     * Request code for the prompt shown in onStart. onActivityResult has no branch for it, so
     * enabling Bluetooth there just returns to the carousel.
     */
    private static final int BLUETOOTH_ENABLE_REQUEST_CODE_ON_START = 1;

    /**
     * A raw pager page, not a device index; getDisplayedItemPosition converts it.
     */
    private int selectedPosition = FIRST_DEVICE_PAGE_NUMBER - 1;

    @InjectView(R.id.circuled_pager)
    private ViewPager pager;

    @InjectView(R.id.circuled_indicator)
    private IconPageIndicator indicator;

    @InjectView(R.id.add_device_shop)
    private AdidasTextView deviceShop;

    @InjectView(R.id.add_device_details)
    private AdidasTextView deviceDetails;

    @InjectView(R.id.add_device_name)
    private AdidasTextView deviceName;

    private PagerAdapter adapter;

    /**
     * Set by onPageSelected and consumed at the next idle scroll state, so the edge jump runs once
     * per selection.
     */
    private boolean isPageChanged;

    @Inject
    private LanguageCodeProvider languageCodeProvider;

    /**
     * Built in initDevices before the adapter exists. Its order is the carousel order and the
     * basis of all the position arithmetic.
     */
    private List<DevicePickModel> devices;

    @InjectView(R.id.pair_button)
    private AdidasButton pairButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Pair needs Bluetooth. If it is off, the search waits until the enable prompt returns
        // RESULT_OK under the pair-click code.
        pairButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!checkBluetoothEnabled())
                {
                    showBluetoothEnableDialog(BLUETOOTH_ENABLE_REQUEST_CODE_ON_PAIR_CLICK);
                }
                else
                {
                    startSensorSearchingActivity();
                }
            }
        });

        // Runs after setContentView so that the injected views exist.
        initPager();

        deviceShop.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // initDevices gives every model the same shop URL, so this link opens one page
                // whatever is selected.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(getSelectedDevice().getShopUrl()));
                startActivity(i);
            }
        });
    }

    /**
     * Both branches use request code 0, so onActivityResult treats the pairing screen and the
     * search screen alike. The search screen receives the model's search id as its device type.
     */
    private void startSensorSearchingActivity()
    {
        // search id 2 is the Batelli (fitsmart) device, which has its own pairing screen
        if (getSelectedDevice().getSearchId() == 2)
        {
            Intent intent = new Intent(getApplicationContext(), BatelliPairingActivity.class);
            startActivityForResult(intent, 0);
        }
        else
        {
            Intent intent = new Intent(getApplicationContext(), DeviceSearchActivity.class);
            intent.putExtra("extraDeviceType", getSelectedDevice().getSearchId());
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Prompts each time the activity becomes visible while Bluetooth is off.
        if (!checkBluetoothEnabled())
        {
            showBluetoothEnableDialog(BLUETOOTH_ENABLE_REQUEST_CODE_ON_START);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean ret = true;
        switch (item.getItemId())
        {
        // Up navigation cancels explicitly, as onBackPressed does, so the caller sees
        // RESULT_CANCELED.
        case android.R.id.home:
            setResult(RESULT_CANCELED);
            finish();
            break;
        default:
            ret = super.onOptionsItemSelected(item);
            break;
        }
        return ret;
    }

    @Override
    public void onBackPressed()
    {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private void displaySelectedDeviceInfo()
    {
        deviceName.setText(getSelectedDevice().getNameResId());
        deviceDetails.setText(getSelectedDevice().getDetailResId());
    }

    private DevicePickModel getSelectedDevice()
    {
        return this.devices.get(getDisplayedItemPosition());
    }

    /**
     * Pages 0 and 1 are copies of the last two devices, and the other pages are offset by two and
     * wrapped. With four devices: page 0 gives 2, page 1 gives 3, page 2 gives 0, page 5 gives 3,
     * page 6 gives 4 % 4 = 0, and page 7 gives 1.
     */
    private int getDisplayedItemPosition()
    {
        int ret;

        if (this.selectedPosition == 0)
        {
            ret = this.devices.size() - 2;
        }
        else if (this.selectedPosition == 1)
        {
            ret = this.devices.size() - 1;
        }
        else
        {
            ret = this.selectedPosition - 2;
        }

        // The modulo folds the two trailing copies back onto the first devices.
        return ret % this.devices.size();
    }

    /**
     * Initializes icon view pager and icon indicator.
     */
    private void initPager()
    {
        initDevices();
        adapter = new IconViewPagerAdapter(pager, indicator, this.devices);
        pager.setAdapter(adapter);
        // An offscreen limit equal to the page count keeps every page alive, so neighbours are not
        // rebuilt while swiping.
        pager.setOffscreenPageLimit(adapter.getCount());
        // Lets pages draw outside the pager's bounds, together with the margin set next.
        pager.setClipChildren(false);
        pager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.viewpager_margin));
        // Starts on page 2, the first real device, before the indicator is bound to the same
        // position.
        pager.setCurrentItem(selectedPosition);
        initIndicator();
    }

    private void initDevices()
    {
        // Resolved once for the current language; all four models share it.
        final String shopUrl = ECommerceUtil.getShopUrl(languageCodeProvider.getLanguageCode());
        devices = new ArrayList<DevicePickModel>();
        // The first argument is the search id read by startSensorSearchingActivity; 2 routes to
        // BatelliPairingActivity.
        devices.add(new DevicePickModel(2, R.string.fitsmart_name,
                        R.string.add_device_BATELLI_description, R.drawable.device_select_fitsmart, shopUrl));
        devices.add(new DevicePickModel(1, R.string.add_device_BTLEHRM_title,
                        R.string.add_device_BTLEHRM_description, R.drawable.device_select_hrm_adidas, shopUrl));
        devices.add(new DevicePickModel(3, R.string.add_device_BTLESC_title,
                        R.string.add_device_BTLESC_description, R.drawable.device_select_speedcell, shopUrl));
        devices.add(new DevicePickModel(4, R.string.add_device_XCELL_title,
                        R.string.add_device_XCELL_description, R.drawable.device_select_xcell, shopUrl));
    }

    /**
     * Initializes indicator.
     */
    private void initIndicator()
    {
        // The listener is registered on the indicator rather than the pager, and the indicator
        // forwards the pager's callbacks to it.
        indicator.setViewPager(pager, selectedPosition);
        indicator.setSmoothScrollingEnabled(true);
        indicator.setOnPageChangeListener(createPageChangeListener());
        // Fills in the labels for the starting page before any page is selected.
        displaySelectedDeviceInfo();
    }

    /**
     * Creates OnPageChangeListener to handle infinite loop.
     */
    private ViewPager.OnPageChangeListener createPageChangeListener()
    {
        ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                isPageChanged = true;
                selectedPosition = position;
                indicator.setCurrentItem(position);
                displaySelectedDeviceInfo();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                switch (state)
                {
                case ViewPager.SCROLL_STATE_IDLE:
                    // The jump waits until the swipe settles, and passing false makes it instant,
                    // so the switch is not seen mid-animation.
                    if (isPageChanged)
                    {
                        int deviceCount = devices.size();
                        // Each edge copy jumps to the real page showing the same device. With four
                        // devices: 0 goes to 4 (device 2), 1 to 5 (device 3), 6 to 2 (device 0),
                        // and 7 to 3 (device 1).
                        if (selectedPosition == 0)
                        {
                            pager.setCurrentItem(deviceCount, false);
                        }
                        else if (selectedPosition == 1)
                        {
                            pager.setCurrentItem(deviceCount + 1, false);
                        }
                        else if (selectedPosition == deviceCount + 2)
                        {
                            pager.setCurrentItem(2, false);
                        }
                        else if (selectedPosition == deviceCount + 3)
                        {
                            pager.setCurrentItem(3, false);
                        }
                        // Cleared after the jump. If setCurrentItem reports a new selection and
                        // sets the flag again, this line resets it so the next idle does not jump
                        // again.
                        isPageChanged = false;
                    }
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    break;
                default:
                    break;
                }
            }
        };

        return listener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from the search or pairing screen is passed on with its data and this screen
        // closes. Any other result leaves the user on the carousel.
        if (requestCode == 0 || requestCode == 10)
        {
            if (resultCode == RESULT_OK)
            {
                setResult(RESULT_OK, data);
                finish();
            }
        }
        else if (requestCode == BLUETOOTH_ENABLE_REQUEST_CODE_ON_PAIR_CLICK)
        {
            if (resultCode == RESULT_OK)
            {
                // Bluetooth was enabled from the Pair prompt, so the search that prompt
                // interrupted now continues.
                startSensorSearchingActivity();
            }
        }
    }

    private boolean checkBluetoothEnabled()
    {
        BluetoothAdapter adapter = BluetoothAdapterUtil.getBluetoothAdapter(this);
        int state = adapter.getState();
        // STATE_TURNING_ON counts as enabled, so no prompt appears while the adapter is starting.
        return (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_TURNING_ON);
    }

    private void showBluetoothEnableDialog(int requestCode)
    {
        Intent intent = new Intent();
        intent.setAction(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The system dialog's outcome arrives in onActivityResult under the given request code.
        startActivityForResult(intent, requestCode);
    }
}
