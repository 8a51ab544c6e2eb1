/*
 * Picks the package name of the external player to launch. The choice depends on the drive product
 * id saved in the "drive" shared preferences and on whether the device is a TV. Both methods are
 * static, so no instance is needed to call them.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import kr.co.obbelix.disclink.platinum.util.Utils;

public class PlayerPackages extends Dialog {
	private static String hldsUsbPackage = "com.smedio.hldsusb";
	private static String hldsUsbFreePackage = "com.smedio.hldsusbfree";

	public static String vlcPackage = "org.videolan.vlc";
	public static String vlcDebugPackage = "org.videolan.vlc.debug";

    public static String getPlayerPackage(Context context, boolean deviceIsTV) {
		SharedPreferences prefs = context.getSharedPreferences("drive", Context.MODE_PRIVATE);
		String productId = prefs.getString("productID", "");

		// Generic drives get whichever checked player is installed. Other drives on a TV get a TV
		// package chosen by isIoDataProduct, and the rest get hldsUsbFreePackage without an
		// install check.
		if (Utils.isGenericProduct(productId)) {
			return findInstalledPlayer(context);
		} else if (deviceIsTV) {
			if (Utils.isIoDataProduct(productId))
				return "com.smedio.hldsusb4tvIODATA";
			else
				return "com.smedio.hldsusb4tv";
		} else {
			return hldsUsbFreePackage;
		}
    }

    /**
     * Returns hldsUsbPackage if installed, else vlcDebugPackage if installed. Otherwise it returns
     * vlcPackage without checking it.
     */
    private static String findInstalledPlayer(Context context) {
        PackageManager pm = context.getPackageManager();

        try {
			pm.getPackageInfo(hldsUsbPackage, PackageManager.GET_ACTIVITIES);
			return hldsUsbPackage;
		} catch (PackageManager.NameNotFoundException e1) {
		}

        try {
            pm.getPackageInfo(vlcDebugPackage, PackageManager.GET_ACTIVITIES);
            return vlcDebugPackage;
        } catch (PackageManager.NameNotFoundException e1) {
        	e1.printStackTrace();
		}

		return vlcPackage;
    }

    protected PlayerPackages() {
        super(null);
    }
}
