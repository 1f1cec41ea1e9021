/*
 * Hosts four fragment pages in a ViewPager with swiping turned off, so the page changes only
 * through setCurrentItem. The starting page comes from the EXTRA_WHICH_FRAGMENT intent extra and
 * defaults to the light page. A later intent to the running activity can switch pages. Each
 * selected page sets the action bar title through setActionBarTitle.
 */
package cc.ralnero.smarthome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import cc.ralnero.smarthome.adpter.FragmentPageAdapter;
import cc.ralnero.smarthome.view.CustomScrollViewPager;

public class ContainerPage extends BaseActivity implements ViewPager.OnPageChangeListener  {

    private CustomScrollViewPager mViewPager;
    private FragmentPageAdapter mDemoCollectionPagerAdapter;

    /**
     * Page indices carried in EXTRA_WHICH_FRAGMENT and used to choose the action bar title.
     */
    public static final int FRAGMENT_LIGHT = 0;
    public static final int FRAGMENT_CURTAIN = 1;
    public static final int FRAGMENT_SCENE = 2;
    public static final int FRAGMENT_AREA = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_page);

        int whichFragment = getIntent().getIntExtra("cc.ralnero.smarthome.EXTRA_WHICH_FRAGMENT", FRAGMENT_LIGHT);

        mDemoCollectionPagerAdapter = new FragmentPageAdapter(getSupportFragmentManager());


        mViewPager = (CustomScrollViewPager) findViewById(R.id.pager);
        // Swiping is off, so only setCurrentItem calls change the page.
        mViewPager.setScrollable(false);
        mViewPager.setAdapter(mDemoCollectionPagerAdapter);
        // The listener is registered after this jump, so the title for the first page is set by
        // hand on the next line.
        mViewPager.setCurrentItem(whichFragment, false);
        setActionBarTitle(whichFragment);
        mViewPager.setOnPageChangeListener(this);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(android.R.color.transparent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // -1 means no page was requested, which leaves the current page unchanged.
        int whichFragment = intent.getIntExtra("cc.ralnero.smarthome.EXTRA_WHICH_FRAGMENT", -1);
        if (whichFragment != -1 && mViewPager != null) {
            mViewPager.setCurrentItem(whichFragment, false);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setActionBarTitle(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * An unknown index leaves the title as it was.
     */
    private void setActionBarTitle(int whichFragment) {
        switch (whichFragment) {
            case FRAGMENT_CURTAIN:
                getSupportActionBar().setTitle("窗帘");
                break;
            case FRAGMENT_LIGHT:
                getSupportActionBar().setTitle("灯光控制");
                break;
            case FRAGMENT_SCENE:
                getSupportActionBar().setTitle("场景");
                break;
            case FRAGMENT_AREA:
                getSupportActionBar().setTitle("区域");
                break;
            default:
                break;
        }
    }


}
