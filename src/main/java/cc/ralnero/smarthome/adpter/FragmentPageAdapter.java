package cc.ralnero.smarthome.adpter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cc.ralnero.smarthome.AreaFragment;
import cc.ralnero.smarthome.ContainerPage;
import cc.ralnero.smarthome.CurtainFragment;
import cc.ralnero.smarthome.LightFragment;
import cc.ralnero.smarthome.SceneFragment;

/**
 * ContainerPage's pages, in the order of its FRAGMENT_* positions.
 */
public class FragmentPageAdapter extends FragmentPagerAdapter {

    public FragmentPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case ContainerPage.FRAGMENT_CURTAIN:
                return new CurtainFragment();
            case ContainerPage.FRAGMENT_SCENE:
                return new SceneFragment();
            case ContainerPage.FRAGMENT_AREA:
                return new AreaFragment();
            case ContainerPage.FRAGMENT_LIGHT:
            default:
                return new LightFragment();
        }
    }

    @Override
    public int getCount() {
        return 4;
    }
}
