/*
 * Stand-in for the USB optical drive's USB side: a Robolectric shadow of UsbDeviceConnection that
 * speaks USB mass-storage bulk-only transport (31-byte CBW, data phase, 13-byte CSW) and hands
 * each command block to the StandInDrive plugged in for that device.
 */
package standin;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(UsbDeviceConnection.class)
public class ShadowDriveConnection {
    private static final int IDLE = 0, DATA = 1, STATUS = 2;

    @RealObject private UsbDeviceConnection real;
    private int phase = IDLE;
    private byte[] cbw, data;
    private int pos, residue, status;
    private boolean dataIn;

    private StandInDrive drive() {
        UsbDevice device = ReflectionHelpers.getField(real, "mDevice");
        return StandInDrive.of(device);
    }

    /**
     * Interface calls here always succeed without touching a device.
     */
    @Implementation
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        return true;
    }

    @Implementation
    protected boolean releaseInterface(UsbInterface intf) {
        return true;
    }

    @Implementation
    protected boolean setInterface(UsbInterface intf) {
        return true;
    }

    /**
     * close does nothing here, while on Android it releases the device.
     */
    @Implementation
    protected void close() {
    }

    /**
     * These give a fixed descriptor number and a fixed serial, not those of an opened device.
     */
    @Implementation
    protected int getFileDescriptor() {
        return 3;
    }

    @Implementation
    protected String getSerial() {
        return "STANDIN0001";
    }

    /** Bulk-Only Mass Storage Reset (0x21/0xFF) drops a half-done command; CLEAR_FEATURE is accepted. */
    @Implementation
    protected synchronized int controlTransfer(int type, int request, int value, int index, byte[] buffer, int length, int timeout) {
        // Every control request here reports 0 bytes and fills no buffer, unlike Android, which
        // returns the bytes moved or a negative value on failure.
        if (type == 0x21 && request == 0xFF) phase = IDLE;
        return 0;
    }

    @Implementation
    protected int controlTransfer(int type, int request, int value, int index, byte[] buffer, int offset, int length, int timeout) {
        return controlTransfer(type, request, value, index, buffer, length, timeout);
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Implementation
    protected synchronized int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        StandInDrive drive = drive();
        if (drive == null) return -1;
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            if (phase == IDLE) {
                if (length != 31 || buffer[offset] != 'U' || buffer[offset + 1] != 'S' || buffer[offset + 2] != 'B'
                        || buffer[offset + 3] != 'C') return -1;
                cbw = Arrays.copyOfRange(buffer, offset, offset + 31);
                int transferLength = (cbw[8] & 0xFF) | (cbw[9] & 0xFF) << 8 | (cbw[10] & 0xFF) << 16 | (cbw[11] & 0xFF) << 24;
                dataIn = (cbw[12] & 0x80) != 0;
                if (transferLength > 0 && !dataIn) {
                    data = new byte[transferLength];
                    pos = 0;
                    phase = DATA;
                } else {
                    run(drive, null, transferLength);
                }
                return length;
            }
            if (phase != DATA || dataIn) return -1;
            int n = Math.min(length, data.length - pos);
            System.arraycopy(buffer, offset, data, pos, n);
            pos += n;
            if (pos == data.length) run(drive, data, 0);
            return n;
        }
        if (phase == DATA && dataIn) {
            int n = Math.min(length, data.length - pos);
            System.arraycopy(data, pos, buffer, offset, n);
            pos += n;
            if (pos == data.length) phase = STATUS;
            return n;
        }
        if (phase != STATUS || length < 13) return -1;
        byte[] csw = {'U', 'S', 'B', 'S', cbw[4], cbw[5], cbw[6], cbw[7],
                (byte) residue, (byte) (residue >> 8), (byte) (residue >> 16), (byte) (residue >> 24), (byte) status};
        System.arraycopy(csw, 0, buffer, offset, 13);
        phase = IDLE;
        return 13;
    }

    /** Runs the command block; an IN answer is cut or zero-padded to the length the host asked for. */
    private void run(StandInDrive drive, byte[] out, int inLength) {
        byte[] answer = drive.execute(Arrays.copyOfRange(cbw, 15, 31), out);
        status = answer == null ? 1 : 0;
        if (answer == null) answer = new byte[0];
        residue = Math.max(0, inLength - answer.length);
        if (dataIn && inLength > 0) {
            data = Arrays.copyOf(answer, inLength);
            pos = 0;
            phase = DATA;
        } else {
            phase = STATUS;
        }
    }
}
