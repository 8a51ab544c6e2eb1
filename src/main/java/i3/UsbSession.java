package i3;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import usb.UsbDeviceHelper;

/**
 * The open connection to the drive's mass-storage (class 8, subclass 6, bulk-only protocol 0x50)
 * interface and its bulk IN and OUT endpoints. open() and claim() may be called again; they do
 * nothing once done.
 */
public class UsbSession {
    private final UsbManager manager;
    private final UsbDevice device;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint inEndpoint;
    private UsbEndpoint outEndpoint;

    public UsbSession(UsbManager manager, UsbDevice device) {
        this.manager = manager;
        this.device = device;
    }

    public UsbDevice getDevice() {
        return device;
    }

    /**
     * Opens at most once. The connection stays null without a device, or when openDevice gives
     * none; claim checks for this.
     */
    public synchronized void open() {
        if (connection == null && device != null) {
            connection = manager.openDevice(device);
        }
    }

    /** Claims the interface, opening the device first when it is not open. */
    public synchronized void claim() {
        open();
        // Does nothing without a connection, or once an interface is claimed.
        if (connection == null || usbInterface != null) return;
        UsbInterface intf = UsbDeviceHelper.findDriveInterface(device);
        // The claim is forced (true), detaching any kernel driver bound to the interface. On
        // failure nothing is stored, so a later call tries again.
        if (intf == null || !connection.claimInterface(intf, true)) return;
        for (int i = 0; i < intf.getEndpointCount(); i++) {
            UsbEndpoint ep = intf.getEndpoint(i);
            // Only bulk endpoints are kept: the last bulk IN and the last bulk OUT found.
            if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
            if (ep.getDirection() == UsbConstants.USB_DIR_IN) inEndpoint = ep;
            else outEndpoint = ep;
        }
        // Stored only after a successful claim, which is what makes later claim() calls return
        // early.
        usbInterface = intf;
    }

    /**
     * Releases the interface before closing. All fields are reset, so open() and claim() work
     * again afterwards.
     */
    public synchronized void close() {
        if (connection != null) {
            if (usbInterface != null) connection.releaseInterface(usbInterface);
            connection.close();
        }
        connection = null;
        usbInterface = null;
        inEndpoint = null;
        outEndpoint = null;
    }

    public UsbDeviceConnection getConnection() {
        return connection;
    }

    /**
     * Null until claim() finds a bulk IN endpoint, and again after close().
     */
    public UsbEndpoint getInEndpoint() {
        return inEndpoint;
    }

    public UsbEndpoint getOutEndpoint() {
        return outEndpoint;
    }
}
