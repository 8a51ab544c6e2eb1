package app.disc3;

import java.util.ArrayList;

import kr.co.obbelix.disclink.platinum.R;

import app.model.MediaItem;

/**
 * Pager adapter for the main tabs. fragments and titles are built in the same order, so one index
 * matches both.
 */
public class TabsAdapter  extends e0.m_2 {

    android.content.Context context;
    ArrayList<e0.d_2> fragments = new ArrayList<>();
    ArrayList<String> titles = new ArrayList<>();

    public TabsAdapter(Boolean isTv, e0.i_2 fragmentManager, android.content.Context context) {

        super(fragmentManager);

        this.context = context;

        this.fragments.add(new ExplorerFragment());

        this.fragments.add(new app.player.PlayerFragment());

        // TV builds leave out the ripper tab, and its title is left out below to keep both lists
        // aligned.
        if(!isTv) {
            this.fragments.add(new RipperFragment());
        }

        this.fragments.add(new DataBackupFragment());

        this.fragments.add(new BurnerFragment());



        this.titles.add(this.context.getString(R.string.title_activity_disc_explorer));
        this.titles.add(this.context.getString(R.string.title_activity_player));

        if(!isTv) {
            this.titles.add(this.context.getString(R.string.title_activity_ripping));
        }

        this.titles.add(this.context.getString(R.string.title_activity_data_backup));

        this.titles.add(this.context.getString(R.string.title_activity_burnner));

    }


    @Override
    public int d() {
        return this.fragments.size();
    }

    @Override
    public CharSequence f(int position) {
        // Throws IndexOutOfBoundsException for positions outside the tab count.
        return this.titles.get(position);
    }

    @Override
    public e0.d_2 t(int position) {
        return this.fragments.get(position);
    }


    public e0.d_2 getFragment(int position) {
        return this.fragments.get(position);
    }

    /**
     * Passes the media item to every tab that is a BaseDiscFragment; other tabs are skipped.
     */
    public void propagateInfo(MediaItem item) {
        for(e0.d_2 fragment : this.fragments) {
            if(fragment instanceof BaseDiscFragment) {
                (((BaseDiscFragment)fragment)).applyMediaItem(item);
            }
        }
    }

}
