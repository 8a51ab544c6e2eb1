/*
 * Three-page onboarding screen built from a ViewPager of SectionFragments. Each page has an
 * indicator dot, and the background fades between cyan, orange and green while pages scroll.
 * currentPage is shared by the page listener, the key listeners and the next button; it drives
 * indicator updates and moves D-pad focus to finish on the last page. Both skip and finish return
 * RESULT_OK, but only finish stores ONBOARD_DONE in preferences.
 */
package kr.co.obbelix.disclink.platinum.activity;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import kr.co.obbelix.disclink.platinum.HLDS;
import kr.co.obbelix.disclink.platinum.R;

public class OnBoardActivity extends AppCompatActivity {

    int initialPage = 0;
    ImageButton nextButton;
    Button skipButton, finishButton;
    ImageView firstIndicator, secondIndicator, thirdIndicator;
    /**
     * Ordered by page position, so index i is the dot for page i.
     */
    ImageView[] indicators;

    private ViewPager viewPager;
    SectionPagerAdapter pagerAdapter;

    int currentPage = 0;

    /**
     * Back is swallowed, so the screen closes only through skip or finish.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Marks the dot at position as selected and all others as unselected. A position outside 0..2
     * leaves every dot unselected.
     */
    void updateIndicators(int position) {
        for(int i = 0; i < indicators.length; i++) {
            indicators[i].setBackgroundResource(
                    i == position ? R.drawable.indicator_selected : R.drawable.indicator_unselected
            );
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the layout draw under the status bar, which is then tinted with a translucent
        // black.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        getWindow().setStatusBarColor(HLDS.resolveColor(R.color.black_trans80));

        setContentView(R.layout.activity_onboard);

        pagerAdapter = new SectionPagerAdapter(getSupportFragmentManager());
        nextButton = (ImageButton) findViewById(R.id.intro_btn_next);
        skipButton = (Button) findViewById(R.id.intro_btn_skip);
        finishButton = (Button) findViewById(R.id.intro_btn_finish);
        firstIndicator = (ImageView) findViewById(R.id.intro_indicator_0);
        secondIndicator = (ImageView) findViewById(R.id.intro_indicator_1);
        thirdIndicator = (ImageView) findViewById(R.id.intro_indicator_2);

        indicators = new ImageView[]{firstIndicator, secondIndicator, thirdIndicator};

        viewPager = findViewById(R.id.container);

        viewPager.setAdapter(pagerAdapter);

        viewPager.setCurrentItem(currentPage);

        // The page listener is added only afterwards and does not fire for the initial item, so
        // the first dot is set here by hand.
        updateIndicators(currentPage);

        final int cyan = HLDS.resolveColor(R.color.cyan);
        final int orange = HLDS.resolveColor(R.color.Orange);
        final int green = HLDS.resolveColor(R.color.Green);

        // Indexed by page position, matching the switch in onPageSelected.
        final int[] colors = {cyan,orange,green};

        ArgbEvaluator argbEvaluator = new ArgbEvaluator();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

                // Blends from this page's color toward the next one by the scroll fraction. For
                // example, position 0 with offset 0.25 gives a color a quarter of the way from
                // cyan to orange. On the last page the target is clamped to index 2, so colors[3]
                // is never read.
                int colorUpdate = (Integer) argbEvaluator.evaluate(positionOffset, colors[position],
                        colors[position == 2 ? position : position + 1]);

                viewPager.setBackgroundColor(colorUpdate);

            }

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageSelected(int position) {

                // Keeps currentPage in sync when the user swipes rather than pressing next.
                currentPage = position;

                updateIndicators(position);

                // Once a page settles, its exact color replaces any blended value left from
                // scrolling.
                switch (position) {
                    case 0: viewPager.setBackgroundColor(cyan);
                        break;
                    case 1: viewPager.setBackgroundColor(orange);
                        break;
                    case 2: viewPager.setBackgroundColor(green);
                        break;
                }

                // On the last page, next is hidden and finish is shown in its place, with the focus.
                nextButton.setVisibility(position == 2 ? View.GONE : View.VISIBLE);
                finishButton.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
                if (position == 2) finishButton.requestFocus();
            }
        });

        // On the last page the pager cannot move further right, so D-pad right sends focus to
        // finish. Returning false still lets the pager handle the key.
        viewPager.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            if (currentPage == 2) finishButton.requestFocus();
                            break;
                    }
                }
                return false;
            }
        });

        // Center on next while on page 1 advances to page 2, where next becomes GONE; finish is
        // still hidden here, so onPageSelected moves the focus to it once it shows. Returning
        // false still lets the key reach the button.
        nextButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            if (currentPage == 1) finishButton.requestFocus();
                            break;
                    }
                }
                return false;
            }
        });

        // Advances one page with animation; onPageSelected then stores the same value again. Next
        // is hidden on the last page, so this path does not push currentPage past 2.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage++;
                viewPager.setCurrentItem(currentPage, true);
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping closes the screen as a success but does not store ONBOARD_DONE.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only finishing records that onboarding was completed. The write is asynchronous
                // via apply.
                getSharedPreferences("PREFERENCES_FILE", MODE_PRIVATE).edit().putBoolean("ONBOARD_DONE", true).apply();
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    /**
     * One onboarding page. section_number is 1-based, and each of the three arrays is indexed by
     * section_number - 1.
     */
    public static class SectionFragment extends Fragment {
        ImageView sectionImage;

        int imageResIds[] = {R.drawable.intro_explorer, R.drawable.intro_audio, R.drawable.intro_backup};
        int formatStringIds[] = {R.string.section_format_1, R.string.section_format_2, R.string.section_format_3};
        int commentStringIds[] = {R.string.section_comment_1, R.string.section_comment_2, R.string.section_comment_3};


        /**
         * Passes the page number through arguments so the fragment can be rebuilt with the same
         * page.
         */
        public static SectionFragment newInstance(int sectionNumber) {
            SectionFragment fragment = new SectionFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_onbaord, container, false);
            TextView textView = (TextView) rootView.findViewById(R.id.section_label);
            // For example, section 2 reads index 1, which is section_format_2.
            textView.setText(getString(formatStringIds[getArguments().getInt("section_number") - 1]));

            TextView commentView = (TextView) rootView.findViewById(R.id.section_comment);
            commentView.setText(getString(commentStringIds[getArguments().getInt("section_number") - 1]));

            sectionImage = rootView.findViewById(R.id.section_img);
            sectionImage.setImageResource(imageResIds[getArguments().getInt("section_number") - 1]);

            return rootView;
        }
    }

    /**
     * Maps pager positions 0..2 to sections 1..3.
     */
    public class SectionPagerAdapter extends FragmentPagerAdapter {
        public SectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return SectionFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            // Must match the three entries in the fragment arrays, the indicator dots and the
            // colors array.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns a title for positions 0 to 2 and null for anything else.
            switch (position) {
                case 0:
                    return "SECTION 1";
                case 1:
                    return "SECTION 2";
                case 2:
                    return "SECTION 3";
            }
            return null;
        }
    }
}
