/*
 * Supplies the pager's tabs: explorer, CD player, optional ripper, data backup and audio CD
 * burner. Each fragment is created once in the constructor and paired by index with a title
 * string. fragments and titles must keep the same length and order, because getCount reads one
 * list and getPageTitle the other. propagateInfo reaches the same fragment instances that getItem
 * hands to the pager.
 */
package app.disc3;

import java.util.ArrayList;

import kr.co.obbelix.disclink.platinum.R;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.cdplayer.AudioCdPlayerFragment;

public class TabsAdapter  extends FragmentPagerAdapter {

    android.content.Context context;
    ArrayList<Fragment> fragments = new ArrayList<>();
    ArrayList<String> titles = new ArrayList<>();

    /**
     * The if checks unbox specialProduct, so passing null throws NullPointerException.
     */
    public TabsAdapter(Boolean specialProduct, FragmentManager fragmentManager, android.content.Context context) {

        super(fragmentManager);

        this.context = context;

        this.fragments.add(new ExplorerFragment());

        this.fragments.add(new AudioCdPlayerFragment());

        // Special products leave out the ripper tab, and its title is left out below to keep both
        // lists aligned.
        if(!specialProduct) {
            this.fragments.add(new RipperFragment());
        }

        this.fragments.add(new BurnerDataBackupFragment());

        this.fragments.add(new BurnerAudioCDFragment());



        this.titles.add(this.context.getString(R.string.title_activity_disc_explorer));
        this.titles.add(this.context.getString(R.string.title_activity_player));

        if(!specialProduct) {
            this.titles.add(this.context.getString(R.string.title_activity_ripping));
        }

        this.titles.add(this.context.getString(R.string.title_activity_data_backup));

        this.titles.add(this.context.getString(R.string.title_activity_burnner));

    }


    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles.get(position);
    }

    /**
     * The stored instance is returned, not a new one, so getItem, getFragment and propagateInfo
     * all work on the same objects.
     */
    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }


    /**
     * Positions shift when the ripper is left out: data backup is at 2 instead of 3, and the audio
     * CD burner is at 3 instead of 4.
     */
    public Fragment getFragment(int position) {
        return this.fragments.get(position);
    }

    /**
     * Passes the disc mode that just ended to every tab that is a BaseDiscFragment; other tabs are
     * skipped.
     */
    public void propagateInfo(DiscMode mode) {
        for(Fragment fragment : this.fragments) {
            if(fragment instanceof BaseDiscFragment) {
                (((BaseDiscFragment)fragment)).setDiscMode(mode);
            }
        }
    }

}
