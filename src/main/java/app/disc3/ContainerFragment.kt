/*
 * Hosts a tabbed ViewPager of disc pages inside ContainerActivity and passes the activity's calls
 * on to the page fragments held by TabsAdapter. onActivityCreated runs setupViews, which reads the
 * product id from the "drive" preferences and picks five or six tab colors and styles depending on
 * Utils.isSpecialProduct. It then builds the adapter, binds the TabLayout to the pager and wires
 * D-pad focus and key handling on each tab view. tabColors and tabStyles are indexed by tab
 * position, so every tab position must fall inside them. Most public methods reach a page by a
 * fixed index and cast it to the type they expect, and several dereference viewPager with !!, so
 * they need setupViews to have run first.
 */
package app.disc3

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout

import metadata.AlbumInfo
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import kr.co.obbelix.disclink.platinum.HLDS
import kr.co.obbelix.disclink.platinum.R
import kr.co.obbelix.disclink.platinum.activity.ContainerActivity
import kr.co.obbelix.disclink.platinum.ui.PlayTabLayout.core.PlayTabLayout
import kr.co.obbelix.disclink.platinum.util.Utils
import app.cdplayer.AudioCdPlayerFragment

class ContainerFragment : Fragment() {
    companion object {
        private val argPageKey = "ARG_PAGE"
        /**
         * The start page goes into the arguments because setupViews reads it with arguments!!, so
         * a ContainerFragment made without this factory throws there.
         */
        fun newInstance(pageNumber: Int): ContainerFragment {
            val args = Bundle()
            val frag = ContainerFragment()
            args.putInt(argPageKey, pageNumber)
            frag.arguments = args
            return frag
        }
    }
    private var viewPager: ViewPager? = null
    private var containerActivity: ContainerActivity? = null
    private var playTabLayout: PlayTabLayout? = null

    private var titleView: TextView? = null
    private var menuButton: ImageView? = null

    private var tabletLayout = false
    private var rootView: View? = null
    private var preferences: SharedPreferences? = null
    /**
     * The fallback id, also written back to the preferences when the stored id is empty.
     */
    private var productId = "GPM2MK10"
    private var specialProduct: Boolean = false
    /**
     * Both arrays stay empty until setupViews fills them, and the focus handlers index them by tab
     * position.
     */
    private var tabColors = intArrayOf()
    private var tabStyles = intArrayOf()

    /**
     * Public and cleared in onDestroyView, so its entries last only as long as the current view
     * hierarchy.
     */
    var viewCache = mutableMapOf<Int, View>()

    private var logTag = "ContainerFragment"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_container, container, false)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Wiring waits until the activity exists, because setupViews casts it and reads its
        // preferences; rootView was already inflated in onCreateView.
        setupViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    // 뷰 캐시 해제
    fun clearViewCache() {
        viewCache.clear()
    }

    private fun setupViews() {
        containerActivity = activity as? ContainerActivity
        menuButton = rootView?.findViewById(R.id.btnNavMenuNoContainer)
        // The !! throws if the layout has no btnNavMenuNoContainer view.
        menuButton!!.setOnClickListener {
            onMenuClick(it)
        }
        // A failure to apply the theme is only printed, so the menu keeps the icon from the
        // layout.
        try {
            val defaultStyle = ContextThemeWrapper(activity, R.style.MenuItemDefault)
            applyMenuIconTheme(defaultStyle.theme)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        preferences = containerActivity?.getSharedPreferences("drive", Context.MODE_PRIVATE)
        // If the activity is not a ContainerActivity, preferences is null and toString gives the
        // text "null", which is not empty, so the default below is not applied.
        productId = preferences?.getString("productID","").toString()
        // An empty stored id is replaced and persisted, so updateLogo, which rereads the
        // preference, sees the same id.
        if (productId == "") {
            productId = "GPM2MK10"
            preferences!!.edit().putString("productID", productId).apply()
        }
        specialProduct = Utils.isSpecialProduct(productId)
        // Special products have no purple tab, which shifts later colors down by one: position 3
        // is Red here but Orange otherwise.
        if(specialProduct) {
            tabColors = intArrayOf(
                    R.color.Green,
                    R.color.LightBlue,
                    R.color.Orange,
                    R.color.Red,
                    R.color.LightBlue
            )
        }
        else
            tabColors = intArrayOf(
                R.color.Green,
                R.color.LightBlue,
                R.color.Purple,
                R.color.Orange,
                R.color.Red,
                R.color.LightBlue
            )

        playTabLayout = rootView?.findViewById(R.id.playTabLayout)
        viewPager = rootView?.findViewById(R.id.container_viewpager)
        if(specialProduct) {
            tabStyles = intArrayOf(
                    R.style.MenuItemGreen,
                    R.style.MenuItemLightBlue,
                    R.style.MenuItemOrange,
                    R.style.MenuItemRed,
                    R.style.MenuItemLightBlue
            )
        }
        else
        tabStyles = intArrayOf(
            R.style.MenuItemGreen,
            R.style.MenuItemLightBlue,
            R.style.MenuItemPurple,
            R.style.MenuItemOrange,
            R.style.MenuItemRed,
            R.style.MenuItemLightBlue
        )

        tabletLayout = Utils.isTablet(activity)
        playTabLayout!!.setColors(tabColors)
        val adapter = TabsAdapter(specialProduct, childFragmentManager, activity)
        viewPager!!.adapter = adapter
        // With five or six pages, a limit of five keeps every page attached once created, even
        // from position 0.
        viewPager!!.offscreenPageLimit = 5

        viewPager!!.adapter?.notifyDataSetChanged()
        viewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }
            override fun onPageScrolled(position: Int, offset: Float, offsetPixels: Int) {
            }
            // Each newly selected page that is a BaseDiscFragment is asked to collapseIfTv.
            override fun onPageSelected(position: Int) {
                val tabsAdapter = getViewPager()!!.adapter as TabsAdapter
                (tabsAdapter.getFragment(position) as? BaseDiscFragment)?.collapseIfTv()
            }
        })
        val tabLayout = playTabLayout!!.tabLayout

        tabLayout.setupWithViewPager(viewPager)
        tabLayout.setSelectedTabIndicatorHeight(7)
        if(tabletLayout) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED)
            tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER)
        } else {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE)
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL)
        }
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE)
        tabLayout.setTabTextColors(HLDS.resolveColor(R.color.unselected_tab_color), Color.WHITE)
        // The first child of the TabLayout is the strip with one view per tab; each gets an id and
        // a down-focus target for D-pad navigation. The else branch handles position 0 and any
        // position above 4.
        val tabsContainer = tabLayout.getChildAt(0) as ViewGroup
        for (i in 0 until tabsContainer.childCount) {
            val tab = tabsContainer.getChildAt(i)
            when (i)
            {
                1->tab.id = R.id.tab2
                2->tab.id = R.id.tab3
                3->
                {
                    tab.setNextFocusDownId(R.id.btnBackupAdd)
                    tab.id = R.id.tab4
                }
                4-> {
                    tab.setNextFocusDownId(R.id.layout_burner_header)
                    tab.id = R.id.tab5
                }
                else->{
                    tab.setNextFocusDownId(R.id.myExplorerListView)
                    tab.id = R.id.tab1
                }
            }
            // Both listeners capture i, so the handlers know which tab position raised the event.
            tab.setOnKeyListener { v, keyCode, event -> onTabKey(i, v, keyCode, event) }
            tab.setOnFocusChangeListener { v, hasFocus -> onTabFocus(tab, i, v, hasFocus) }
        }

        // The page stored by newInstance is shown first, or page 0 if the key is absent.
        viewPager!!.currentItem = arguments!!.getInt(argPageKey, 0)
        titleView = rootView?.findViewById(R.id.textViewAppLabel)

        menuButton?.setOnFocusChangeListener { v, hasFocus -> onMenuFocus(v, hasFocus) }
        refreshLogo()
        HLDS.log("profiler", "$logTag${1}")
    }

    private fun onMenuClick(view: View) {
        containerActivity!!.openDrawer()
    }

    /**
     * Every key event on a tab sets keySimulation on the activity. On key down, CENTER selects the
     * tab without refreshing its content, and UP on the first tab moves focus to the menu button.
     * It returns false, so the tab still handles the key itself.
     */
    private fun onTabKey(pos: Int, v: View, keyCode: Int, event: KeyEvent): Boolean {
        (activity as ContainerActivity?)?.keySimulation = true
        if (event.action == KeyEvent.ACTION_DOWN) {
            when {
                keyCode == KeyEvent.KEYCODE_DPAD_CENTER -> selectTab(pos, false)
                keyCode == KeyEvent.KEYCODE_DPAD_UP && pos == 0 -> menuButton?.requestFocus()
            }
        }
        return false
    }

    private fun onTabFocus(tab: View, pos: Int, v: View, hasFocus: Boolean) {
        // A focused tab gets its own color as background; 0 clears the background to transparent.
        tab.setBackgroundColor(if (hasFocus) tab.resources.getColor(tabColors[pos]) else 0)
    }

    /**
     * While the menu button has focus, its icon and the title take the current tab's style and
     * color. Losing focus restores the default style and white.
     */
    private fun onMenuFocus(v: View, hasFocus: Boolean) {
        if (hasFocus){
            val selectedTabStyle = resources.newTheme().apply {
                applyStyle(tabStyles[getCurrentTabIndex()], false)
            }
            applyMenuIconTheme(selectedTabStyle)
            titleView?.run { setTextColor(resources.getColor(tabColors[getCurrentTabIndex()])) }
        } else {
            val defaultStyle = resources.newTheme().apply {
                applyStyle(R.style.MenuItemDefault, false)
            }
            applyMenuIconTheme(defaultStyle)
            titleView?.run { setTextColor(resources.getColor(R.color.white)) }
        }
    }

    /**
     * Reads productID from the preferences again rather than using the productId field; a logo id
     * of -1 clears the image.
     */
    private fun updateLogo() {
        val ivLogo = rootView?.findViewById<View>(R.id.ivTabCompanyLogo) as ImageView?
        ivLogo?.setColorFilter(HLDS.resolveColor(R.color.white))
        activity?.let {
            val sharedPreferences = it.getSharedPreferences("drive", Context.MODE_PRIVATE)
            val logoID = Utils.getCompanyLogoResource(sharedPreferences.getString("productID", ""))
            if (logoID == -1) {
                ivLogo?.setImageBitmap(null)
            } else {
                ivLogo?.setImageResource(logoID)
            }
        }
    }

    fun getViewPager() = viewPager

    fun getCurrentTabIndex() = viewPager?.currentItem ?: 0

    /**
     * Returns null if the adapter is not a TabsAdapter or page 1 is not an AudioCdPlayerFragment.
     */
    fun getPlayerFragment() = (viewPager?.adapter as? TabsAdapter)?.getFragment(1) as? AudioCdPlayerFragment

    /**
     * Like removeUri, refreshFirstTab and reloadExplorerThumbnails, this does nothing unless page
     * 0 is an ExplorerFragment.
     */
    fun updateUri(uri: Uri?) {
        ((viewPager?.adapter as? TabsAdapter)?.getFragment(0) as? ExplorerFragment)?.onStorageInserted(uri)
    }

    fun isSpecialProduct() = specialProduct

    /**
     * Any failure, including a pager without a TabsAdapter, is printed and swallowed.
     */
    fun setDiscType(discType: DiscMode) {
        try {
            val viewpagerAdapter = viewPager!!.adapter as TabsAdapter
            viewpagerAdapter.propagateInfo(discType)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun removeUri(uri: Uri?) {
        ((viewPager?.adapter as? TabsAdapter)?.getFragment(0) as? ExplorerFragment)?.onStorageRemoved(uri)
    }

    fun refreshFirstTab() {
        ((viewPager?.adapter as? TabsAdapter)?.getFragment(0) as? ExplorerFragment)?.onUsbRemoved()
    }

    fun refreshLogo() {
        // Posting to the UI thread lets callers on any thread use it; nothing happens if
        // containerActivity is null.
        containerActivity?.runOnUiThread { updateLogo() }
    }

    /**
     * The pager moves and the tab view takes focus only when pos differs from the current page.
     * With updateContent, the page refreshes, and for pos 1 page 2 refreshes too. The burner pages
     * start at 2 on special products and 3 otherwise, so they are pages 2 and 3, or 3 and 4. Their
     * hard casts throw if those pages have other types.
     */
    fun selectTab(pos:Int, updateContent: Boolean) {
        val tabAdapter = viewPager!!.adapter as TabsAdapter
        if(pos != viewPager!!.currentItem) {
            viewPager!!.currentItem = pos
            val tabStrip = playTabLayout?.tabLayout?.getChildAt(0) as ViewGroup
            tabStrip.getChildAt(pos).requestFocus()
        }
        if(updateContent) {
            (tabAdapter.getFragment(pos) as? BaseDiscFragment)?.updateContent()
            if(pos == 1)
                (tabAdapter.getFragment(pos + 1) as? BaseDiscFragment)?.updateContent()
            val backupPos = if(specialProduct) 2 else 3
            (tabAdapter.getFragment(backupPos) as BurnerDataBackupFragment).dismissProgressDialog()
            (tabAdapter.getFragment(backupPos + 1) as BurnerAudioCDFragment).dismissProgressDialog()
        }
    }

    /**
     * Only the first tab's down target changes, replacing the myExplorerListView target set in
     * setupViews.
     */
    fun setNextFocusDown(id:Int) {
        playTabLayout?.tabLayout?.let {
            (it.getChildAt(0) as ViewGroup).getChildAt(0).setNextFocusDownId(id)
        }
    }

    fun reloadExplorerThumbnails() {
        ((viewPager?.adapter as? TabsAdapter)?.getFragment(0) as? ExplorerFragment)?.loadThumbnails()
    }

    /**
     * Enables or disables the action menu of every page. Each page must be a BaseDiscFragment, or the
     * cast throws.
     */
    fun setAllTabsEnabled(value: Boolean) {
        // Nothing happens if the pager is not created yet.
        viewPager?.run {
            val tabAdapter = this.adapter as TabsAdapter
            for (i in 0 until tabAdapter.count) {
                val fragment = tabAdapter.getFragment(i) as BaseDiscFragment
                fragment.let {
                    it.actionMenu.setMenuEnabled(value)
                }
            }
        }
    }

    /**
     * Only for non-special products, where page 2 must be a RipperFragment or the cast throws. On
     * special products selectTab treats page 2 as the backup page.
     */
    fun setRipperOptions(albumInfo: AlbumInfo?) {
        if(!specialProduct) {
            val adapter = viewPager!!.adapter as TabsAdapter
            adapter.let {
                (it.getFragment(2) as RipperFragment).updateAlbumInfo(albumInfo)
            }
        }
    }

    /**
     * The drawable is resolved against the given theme, so the style decides its look: the default
     * style in setupViews and the current tab's style in onMenuFocus.
     */
    fun applyMenuIconTheme(theme: Resources.Theme) {
        val drawable =  ResourcesCompat.getDrawable(resources, R.drawable.ic_menu_white_24dp, theme)
        menuButton?.setImageDrawable(drawable)
    }
}
