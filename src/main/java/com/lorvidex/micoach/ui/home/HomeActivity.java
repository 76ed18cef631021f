package com.lorvidex.micoach.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.ui.common.AdidasBaseActivity;

/**
 * The launcher. It shows the fragment named by the String extra {@link #OPENING_FRAGMENT_TAG},
 * the home fragment when there is none. It is singleTop, so an intent to it while it runs comes
 * to {@link #onNewIntent(Intent)}.
 */
public class HomeActivity extends AdidasBaseActivity {

    /** The extra naming the fragment to show. */
    public static final String OPENING_FRAGMENT_TAG = "OPENING_FRAGMENT_TAG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        if (savedInstanceState == null) {
            showFragment(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showFragment(intent);
    }

    /**
     * Shows the fragment the intent names, with the intent's extras as its arguments.
     *
     * @param intent the intent
     */
    private void showFragment(Intent intent) {
        String tag = intent.getStringExtra(OPENING_FRAGMENT_TAG);
        Fragment fragment = createFragment(tag);
        if (intent.getExtras() != null) {
            fragment.setArguments(intent.getExtras());
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.home_content, fragment, tag == null ? HomeFragment.TAG : tag)
                .commit();
    }

    private Fragment createFragment(String tag) {
        return new HomeFragment();
    }
}
