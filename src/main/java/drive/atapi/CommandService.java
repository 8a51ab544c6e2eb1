package drive.atapi;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import i3.UsbSession;
import i3.UsbSessionProvider;

import kr.co.obbelix.disclink.platinum.HLDS;

/**
 * Sends ATAPI commands to the drive over USB bulk-only transport.
 */
public class CommandService {

    private String logTag = "AtapiCommandService";
    private byte lastStatus;
    private boolean success;
    private byte[] commandBuffer;
    private int responseLength = 13;
    private int commandBlockSize = 31;
    private int dataOffset = 8;
    private int cdbOffset = 12;
    private int cdbStart = 14;
    private byte cdbSize = 12;
    public int statusOk = 0;
    public int statusFailed = 1;
    private int retryEnabled = 1;
    private int reserved = 0;
    private byte[] responseBuffer;
    private byte[] dataBuffer = null;

    Context context;
    UsbSession connection;
    CommandTemplates templates;
    DriveValues driveValues;


    private int requestType = 0x21;
    private int request = 0xFF;
    private int clearFeature = 1;
    private int timeout = 30000;
    private int errorResult = -1;
    private int checkConditionKey = 2;
    private int longTimeout = 60000;

    /**
     * Opens and claims the session at once, so constructing the service needs a reachable USB
     * device.
     */
    public CommandService(Context context) {
        this.context = context;
        connection = UsbSessionProvider.obtain(context).session();
        connection.open();
        HLDS.log("CDPlayer", "connect in AtapiCommandService");
        connection.claim();
        templates = new CommandTemplates();
        driveValues = new DriveValues();
    }

    /**
     * The data length goes in little-endian at dataOffset. The command block is sent, then the
     * data in 16384-byte chunks, then the 13-byte status. Data must not be null, and command must
     * be at most 16 bytes or the copy overruns the 31-byte block.
     */
    private synchronized boolean sendCommandWithData(byte[] command, byte[] data) {
        int pos = 0;
        int limit = 16384;
        int buffer_size = data.length;
        commandBuffer = new byte[commandBlockSize];
        responseBuffer = new byte[responseLength];

        // split the data length into four bytes
        byte len_byte_3 = (byte) (data.length >> 24);
        byte len_byte_2 = (byte) (data.length >> 16);
        byte len_byte_1 = (byte) (data.length >> 8);
        byte len_byte_0 = (byte) (data.length >> 0);

        clearBuffers();
        commandBuffer[dataOffset] = len_byte_0;
        commandBuffer[dataOffset + 1] = len_byte_1;
        commandBuffer[dataOffset + 2] = len_byte_2;
        commandBuffer[dataOffset + 3] = len_byte_3;
        int commandTimeout = 10000;
        // An opcode of 0x2A gets the 60 s timeout; every other opcode uses 10 s.
        if (command[0] == 0x2A) commandTimeout = longTimeout;

        commandBuffer[cdbOffset] = (byte) 0x00;
        commandBuffer[cdbStart] = cdbSize;
        for (int i = 0; i < command.length; i++) {
            commandBuffer[cdbStart + 1 + i] = command[i];
        }
        // send the command block, then the data in chunks
        UsbDeviceConnection conn = getConnection();
        conn.bulkTransfer(getOutEndpoint(), commandBuffer, commandBlockSize, commandTimeout);
        if (buffer_size != 0) {
            // A failed chunk breaks the loop early, but the remaining tail is still sent from the
            // current pos.
            while (buffer_size > limit) {
                int transferResult = getConnection().bulkTransfer(getOutEndpoint(), data, pos, limit, commandTimeout);
                if (transferResult == errorResult) {
                    stall(getOutEndpoint());
                    break;
                }
                buffer_size -= limit;
                pos += limit;
            }
            int finalResult = getConnection().bulkTransfer(getOutEndpoint(), data, pos, buffer_size, commandTimeout);
            if (finalResult == errorResult) stall(getOutEndpoint());
        }
        // read the status block
        int responseResult = getConnection().bulkTransfer(getInEndpoint(), responseBuffer, responseLength, commandTimeout);
        if (responseResult == errorResult) {
            // With a failed status read and an untouched first byte, the drive is reset and the
            // call reports failure without checking the status byte.
            if (responseBuffer[0] == 0) {
                resetEndpoints(getInEndpoint(), getOutEndpoint());
                lastStatus = (byte) statusFailed;
                success = false;
                return false;
            } else stall(getInEndpoint());
        }
        // evaluate the status byte
        if (responseBuffer[responseLength - 1] == checkConditionKey) {
            resetEndpoints(getInEndpoint(), getOutEndpoint());
            lastStatus = (byte) statusFailed;
        } else {
            lastStatus = responseBuffer[responseLength - 1];
        }
        if (lastStatus == statusOk) success = true;
        else success = false;
        commandBuffer = null;
        return success;
    }

    /**
     * Same block layout as sendCommandWithData, but with no data phase and a length of zero.
     */
    private synchronized boolean sendCommand(byte[] command) {
        commandBuffer = new byte[commandBlockSize];
        responseBuffer = new byte[responseLength];
        int resultCode = errorResult;
        clearBuffers();

        commandBuffer[cdbStart] = cdbSize;
        for (int i = 0; i < command.length; i++) {
            commandBuffer[cdbStart + 1 + i] = command[i];
        }
        // send the command block, then read the status block
        try {
            resultCode = getConnection().bulkTransfer(getOutEndpoint(), commandBuffer, commandBlockSize, timeout);
            resultCode = getConnection().bulkTransfer(getInEndpoint(), responseBuffer, responseLength, timeout);
        } catch (NullPointerException e) {
            HLDS.log(logTag, "bulkTransfer fail");
            e.printStackTrace();
        }
        if (resultCode == errorResult) {
            if (responseBuffer[0] == 0) {
                resetEndpoints(getInEndpoint(), getOutEndpoint());
                lastStatus = (byte) statusFailed;
                success = false;
                return false;
            } else stall(getInEndpoint());
        }
        // evaluate the status byte
        if (responseBuffer[responseLength - 1] == checkConditionKey) {
            resetEndpoints(getInEndpoint(), getOutEndpoint());
            lastStatus = (byte) statusFailed;
        } else {
            lastStatus = responseBuffer[responseLength - 1];
        }
        if (lastStatus == statusOk) success = true;
        else success = false;
        commandBuffer = null;
        return success;
    }

    private UsbEndpoint getInEndpoint() {
        return connection.getInEndpoint();
    }

    private UsbEndpoint getOutEndpoint() {
        return connection.getOutEndpoint();
    }

    /**
     * Re-obtains and claims the session when it or its connection is null, without calling open()
     * as the constructor does.
     */
    private UsbDeviceConnection getConnection() {
        if (connection == null || connection.getConnection() == null) {
            connection = UsbSessionProvider.obtain(context).session();
            connection.claim();
        }
        return connection.getConnection();
    }

    /**
     * Sends a clear-feature control request aimed at the endpoint's address. The endpoint type is
     * passed as the request-type field.
     */
    private void stall(UsbEndpoint usb_endpoint) {
        HLDS.log(logTag, "usbStall");
        UsbDeviceConnection conn = getConnection();
        conn.controlTransfer(usb_endpoint.getType(), clearFeature, 0, usb_endpoint.getAddress(), null, 0, timeout);
    }

    private void stallWithTimeout(UsbEndpoint usb_endpoint, int i) {
        HLDS.log(logTag, "usbStall");
        UsbDeviceConnection conn = getConnection();
        conn.controlTransfer(usb_endpoint.getType(), clearFeature, 0, usb_endpoint.getAddress(), null, 0, i);
    }

    private byte[] buildSetupBlock() {
        byte[] setup = new byte[60];
        setup[2] = 0x11;
        setup[8] = 5;
        setup[9] = (byte) 0x32;
        setup[10] = (byte) 0x42;
        setup[23] = -106;
        return setup;
    }

    private byte[] buildCommandBlock(byte table, byte context, byte interval) {
        byte[] command = new byte[60];
        command[2] = 0;
        command[8] = 5;
        command[9] = (byte) 0x32;
        command[10] = (byte) 0x40;
        command[11] = table;
        command[12] = context;
        command[13] = 0x10;
        command[16] = interval;
        command[21] = 0x20;
        command[23] = (byte) 0x96;
        command[58] = 0x08;
        return command;
    }

    private byte[] buildHeaderBlock() {
        byte[] header = new byte[12];
        header[1] = (byte) 0x82;
        header[3] = 8;
        header[4] = (byte) 0xFF;
        header[5] = (byte) 0xFF;
        header[6] = (byte) 0xFF;
        header[7] = (byte) 0xFF;
        header[8] = (byte) 0x98;
        return header;
    }

    /**
     * Writes the "USBC" signature and a fixed tag, and zeroes the rest so stale length and flag
     * bytes never carry over between commands.
     */
    private void clearBuffers() {
        commandBuffer[0] = 'U';
        commandBuffer[1] = 'S';
        commandBuffer[2] = 'B';
        commandBuffer[3] = 'C';
        commandBuffer[4] = 0x11;
        commandBuffer[5] = 0x22;
        commandBuffer[6] = 0x33;
        commandBuffer[7] = 0x44;
        for (int i = 8; i < commandBlockSize; i++) {
            commandBuffer[i] = 0;
        }
    }

    private byte[] buildSetupCommand() {
        byte[] command = new byte[12];
        command[8] = 0x21;
        command[9] = 0x02;
        command[10] = (byte) 0x81;
        return command;
    }

    private void resetEndpoints(UsbEndpoint usb_input_endpoint, UsbEndpoint usb_output_endpoint) {
        UsbDeviceConnection connection;
        try {
            connection = getConnection();
            // Sends the class request 0xFF with request type 0x21 first, then clears both
            // endpoints.
            connection.controlTransfer(requestType, request, 0, 0, null, 0, timeout);
            stall(usb_input_endpoint);
            stall(usb_output_endpoint);
        } catch (NullPointerException e) {
        }
    }

    /**
     * Length goes in little-endian with the top byte forced to 0, so sizes of 16 MiB or more are
     * truncated. Flag 0x80 marks an inbound data phase. The returned array always has buffer_size
     * bytes, even when the transfer fails.
     */
    private synchronized CommandResult readData(byte[] command, int buffer_size) {
        int limit = 16384;
        int pos = 0;
        commandBuffer = new byte[commandBlockSize];
        responseBuffer = new byte[responseLength];
        int timeout = this.timeout;
        // Opcode -66 (0xBE, the readCdTemplate opcode) gets 10 s; all others use the 30 s
        // default.
        if (command[0] == -66) timeout = 10000;
        byte[] data_data = new byte[buffer_size];

        clearBuffers();
        commandBuffer[dataOffset] = (byte) (buffer_size >> 0);
        commandBuffer[dataOffset + 1] = (byte) (buffer_size >> 8);
        commandBuffer[dataOffset + 2] = (byte) (buffer_size >> 16);
        commandBuffer[dataOffset + 3] = 0;
        if (buffer_size == 0) commandBuffer[cdbOffset] = (byte) 0x00;
        else commandBuffer[cdbOffset] = (byte) 0x80;
        commandBuffer[cdbStart] = cdbSize;
        for (int i = 0; i < command.length; i++) {
            commandBuffer[cdbStart + 1 + i] = command[i];
        }
        int responseResult;
        // send the command block, then receive the data in chunks
        try {
            UsbDeviceConnection connection = getConnection();
            connection.bulkTransfer(getOutEndpoint(), commandBuffer, commandBlockSize, timeout);

            if (buffer_size != 0) {
                while (buffer_size > limit) {
                    int transferResult = getConnection().bulkTransfer(getInEndpoint(), data_data, pos, limit, timeout);
                    if (transferResult == errorResult) {
                        HLDS.trace();
                        HLDS.log(logTag, "== BULKTRANSFER_FAIL1 " + command[0]);
                        stallWithTimeout(getInEndpoint(), timeout);
                        break;
                    }
                    buffer_size -= limit;
                    pos += limit;
                }
                int finalResult = getConnection().bulkTransfer(getInEndpoint(), data_data, pos, buffer_size, timeout);
                if (finalResult == errorResult) {
                    HLDS.trace();
                    HLDS.log(logTag, "== BULKTRANSFER_FAIL2");
                    stallWithTimeout(getInEndpoint(), timeout);
                }
            }
            // read the status block
            responseResult = getConnection().bulkTransfer(getInEndpoint(), responseBuffer, responseLength, timeout);
        } catch (NullPointerException e) {
            // A null connection returns failure with whatever was filled into data_data so far.
            return new CommandResult(false, data_data);
        }
        if (responseResult == errorResult) {
            HLDS.trace();
            HLDS.log(logTag, "== BULKTRANSFER_FAIL3");
            if (responseBuffer[0] == 0) {
                resetEndpoints(getInEndpoint(), getOutEndpoint());
                lastStatus = (byte) statusFailed;
                success = false;
                return new CommandResult(false, data_data);
            } else stallWithTimeout(getInEndpoint(), timeout);
        }
        // evaluate the status byte
        if (responseBuffer[responseLength - 1] == checkConditionKey) {
            lastStatus = (byte) statusFailed;
            resetEndpoints(getInEndpoint(), getOutEndpoint());
        } else lastStatus = responseBuffer[responseLength - 1];
        if (lastStatus == statusOk) success = true;
        else success = false;
        commandBuffer = null;
        return new CommandResult(success, data_data);
    }


    /**
     * Sends SEND KEY over the USB bulk transfer channel.
     *
     * @param operation_base_command the base command
     * @param operation_block        the block number
     * @param data_header_size       the header size
     * @param buffer_data            the data bytes
     * @return command execution success (true / false).
     */
    public synchronized boolean sendKey(int operation_base_command, int operation_block, int data_header_size, byte[] buffer_data) {
        byte[] data_buffer;
        byte[] command = templates.getSendKeyTemplate();
        command[7] = (byte) operation_base_command;
        command[10] = (byte) (operation_block + data_header_size);
        if (data_header_size == 1) {
            data_buffer = new byte[16];
            data_buffer[1] = 0x0E;
            for (int i = 0; i < buffer_data.length; i++) {
                data_buffer[i + 4] = buffer_data[i];
            }
        } else if (data_header_size == 3) {
            data_buffer = new byte[12];
            data_buffer[1] = 0x0A;
            for (int i = 0; i < 5; i++) {
                data_buffer[i + 4] = buffer_data[i];
            }
        } else if (data_header_size == 6) {
            data_buffer = new byte[8];
            data_buffer[1] = 0x06;
            for (int i = 0; i < 1; i++) {
                data_buffer[i + 4] = buffer_data[i];
            }
        } else {
            return false;
        }
        command[9] = (byte) data_buffer.length;
        return sendCommandWithData(command, data_buffer);
    }

    /**
     * Sends a SET command over the USB bulk transfer channel.
     *
     * @param rwd_user_operation_base_command the base command
     * @param rwd_user_operation_block        the block number
     * @return command execution success (true / false).
     */
    public synchronized boolean sendSetCommand(int rwd_user_operation_base_command, int rwd_user_operation_block) {
        // The boolean result is ignored; success is read from lastStatus instead.
        sendCommand(templates.buildSetCommand(rwd_user_operation_base_command, rwd_user_operation_block));
        return lastStatus == 0;
    }

    /**
     * Sends START STOP UNIT over the USB bulk transfer channel.
     *
     * @param rwd_user_operation_base_command the base command
     * @param rwd_user_operation_block        the block number
     * @return command execution success (true / false).
     */
    public synchronized boolean startStopUnit(int rwd_user_operation_base_command, int rwd_user_operation_block) {
        boolean result = sendCommand(templates.buildStartStopCommand(rwd_user_operation_base_command, rwd_user_operation_block));
        if (!result) {
            HLDS.log(logTag, "SendCommandZero fail");
            HLDS.trace();
        }
        return result;
    }

    /**
     * Sends SYNCHRONIZE CACHE over the USB bulk transfer channel.
     *
     * @return command execution success (true / false).
     */
    public boolean synchronizeCache() {
        return sendCommand(templates.getSynchronizeCacheTemplate());
    }

    /**
     * Requests table of contents data over the USB bulk transfer channel.
     * The length header is read first, then the full table.
     *
     * @return the command result with the received data.
     */
    public synchronized CommandResult readTableOfContents() {
        byte[] lengthRead;
        // Uses the public tocFormat field as the format byte, so changing that field changes this
        // request.
        byte[] command = templates.buildReadTocCommand(templates.tocFormat);
        command[7] = 0;
        command[8] = 8;
        CommandResult rawData = readData(command, 8);
        boolean success = rawData.isSuccess();
        if (rawData.isSuccess()) {
            lengthRead = rawData.getData();
            int byte_size_offset = driveValues.toInt(lengthRead[0]);
            int byte_size = (driveValues.toInt(lengthRead[1]) + (byte_size_offset << 8));
            if (byte_size != 0) byte_size += 2;
            command[7] = (byte) (byte_size >> 8);
            command[8] = (byte) (byte_size >> 0);
            rawData = readData(command, byte_size);
        }
        return rawData;
    }

    /**
     * Sends TEST UNIT READY over the USB bulk transfer channel.
     *
     * @return command success (true / false).
     */
    public synchronized boolean testUnitReady() {
        return sendCommand(templates.getTestUnitReadyTemplate());
    }

    /**
     * Writes data over the USB bulk transfer channel.
     *
     * @param operation_base_command the start address
     * @param operation_block        the data to write
     * @param num_blocks             the transfer length
     * @return command execution success (true / false).
     */
    public synchronized boolean writeData(long operation_base_command, byte[] operation_block, int num_blocks) {
        byte[] command = templates.getWriteTemplate();
        // Only the low byte of num_blocks is sent, so the count is limited to 255.
        command[8] = (byte) num_blocks;
        command[2] = (byte) (operation_base_command >> 24);
        command[3] = (byte) (operation_base_command >> 16);
        command[4] = (byte) (operation_base_command >> 8);
        command[5] = (byte) (operation_base_command >> 0);
        return sendCommandWithData(command, operation_block);
    }

    /**
     * Sends LOCK command over the USB bulk transfer channel.
     *
     * @return always false.
     */
    public synchronized boolean lockDrive() {
        return setLock(1);
    }

    /**
     * Sends UNLOCK command over the USB bulk transfer channel.
     *
     * @return always false.
     */
    public synchronized boolean unlockDrive() {
        HLDS.log(logTag, "unlockDrive");
        return setLock(0);
    }

    /**
     * Sends BLANK over the USB bulk transfer channel.
     *
     * @param primaryByte    the primary command byte
     * @return command execution success (true / false).
     */
    public synchronized boolean blankDisc(byte primaryByte) {
        byte[] startCommand = templates.getBlankTemplate();
        startCommand[1] = primaryByte;
        boolean op = sendCommand(startCommand);
        return op;
    }

    /**
     * Sends CLOSE TRACK/SESSION over the USB bulk transfer channel.
     *
     * @param infoField1 the first info field
     * @param infoField2 the second info field
     * @return always false.
     */
    public synchronized boolean closeTrackOrSession(byte infoField1, byte infoField2) {
        // Mutates the shared closeTrackSessionTemplate. The result is always false, whatever the drive returns.
        byte[] pair = templates.getCloseTrackSessionTemplate();
        pair[2] = infoField1;
        pair[5] = infoField2;
        sendCommand(pair);
        return false;
    }

    /**
     * Sends FORMAT UNIT with its format list over the USB bulk transfer channel.
     *
     * @return command execution success (true / false).
     */
    public synchronized boolean formatDisc() {
        return sendCommandWithData(templates.getFormatUnitTemplate(), buildHeaderBlock());
    }

    /**
     * Requests DISC STATUS data over the USB bulk transfer channel.
     *
     * @return the command result with the received data.
     */
    public synchronized CommandResult readStatus(byte type) {
        byte[] command = templates.getEventStatusTemplate();
        command[4] = type;
        return readData(command, 0x8);
    }

    /**
     * Requests GET CONFIGURATION data over the USB bulk transfer channel.
     *
     * @return the command result with the received data.
     */
    public synchronized CommandResult getConfiguration() {
        byte[] command = templates.getConfigurationTemplate();
        command[8] = 0x10;
        return readData(command, 0x10);
    }

    /**
     * Requests INQUIRY data over the USB bulk transfer channel.
     *
     * @return the command result with the received data.
     */
    public synchronized CommandResult inquiry() {
        byte[] command = templates.getInquiryTemplate();
        command[8] = 0x60;
        return readData(command, 0x60);
    }

    /**
     * Sends command over the USB bulk transfer channel.
     *
     * @param rwd_user_operation_base_command base operation command
     * @param rwd_user_operation_block        the operation block number
     * @param trackControl                    the track control
     * @param trackClass                      the track class
     * @param record_blank_field              should blanks be recorded ?
     * @return command execution success (true / false).
     */
    public synchronized boolean sendFormatCommand(byte rwd_user_operation_base_command, byte rwd_user_operation_block, byte trackControl, byte trackClass, boolean record_blank_field) {
        byte[] command = templates.getVendorTemplate();
        command[1] = rwd_user_operation_base_command;
        command[2] = rwd_user_operation_block;
        command[3] = trackControl;
        command[4] = trackClass;
        command[5] = (record_blank_field ? (byte) 0x08 : 0);
        return sendCommand(command);
    }

    /**
     * Sends command over the USB bulk transfer channel.
     *
     * @param tracks                   mode selector (5 or 0)
     * @param operation_base_command   base operation command
     * @param operation_block          the operation block number
     * @param rwd_user_data_after_data data after the operation block
     * @return command execution success (true / false).
     */
    public synchronized boolean sendModeCommand(int tracks, byte operation_base_command, byte operation_block, byte rwd_user_data_after_data) {
        byte[] command = templates.getModeSelectTemplate();
        byte[] writeData;
        boolean result = false;
        if (tracks == 5) {
            if (operation_base_command == 0) writeData = buildSetupBlock();
            else writeData = buildCommandBlock(operation_base_command, operation_block, rwd_user_data_after_data);
            int byte_size = writeData.length;
            command[7] = (byte) (byte_size >> 8);
            command[8] = (byte) (byte_size >> 0);
            result = sendCommandWithData(command, writeData);
        } else if (tracks == 0) {
            command[1] = 0;
            command[8] = 12;
            result = sendCommandWithData(command, buildSetupCommand());
        }
        return result;
    }

    /**
     * Writes an empty data block to 25 consecutive addresses.
     *
     * @return write success (true / false).
     */
    public synchronized boolean writePregap() {
        boolean result = false;
        byte command;
        // 14112 = 6 × 2352, i.e. six raw sectors per write, matching command byte 8 = 6. Addresses
        // 0xFFFFFF6A upward in steps of 6 wrap within the low byte after the first few writes,
        // e.g. index 25 would give 256.
        byte[] write_data = new byte[14112];
        byte[] command_header = templates.getWriteTemplate();
        command_header[8] = 0x06;
        command_header[2] = (byte) 0xFF;
        command_header[3] = (byte) 0xFF;
        command_header[4] = (byte) 0xFF;
        // Stops at the first failed write and returns false; true only if all 25 writes succeed.
        for (int track_index = 0; track_index < 25; track_index++) {
            command = (byte) (106 + (track_index * 6));
            command_header[5] = command;
            result = sendCommandWithData(command_header, write_data);
            if (!result) break;
        }
        return result;
    }

    /**
     * Sends LOCK command over the USB bulk transfer channel.
     *
     * @param lockState lock state (0 = unlocked, 1 = locked).
     * @return always false.
     */
    public synchronized boolean setLock(int lockState) {
        // Uses the scan template bytes; the drive's answer is discarded and false is always
        // returned.
        byte[] command = templates.getPreventRemovalTemplate();
        command[4] = (byte) lockState;
        sendCommand(command);
        return false;
    }

    /**
     * Sends READ BUFFER over the USB bulk transfer channel.
     *
     * @return command execution success (true / false).
     */
    public synchronized boolean readBuffer() {
        byte[] command = templates.getReadBufferTemplate();
        command[1] = 0x30;
        return sendCommand(command);
    }

    /**
     * Reads CD sectors over the USB bulk transfer channel. Retries once and
     * broadcasts an eject error if the retry fails as well.
     *
     * @param start_sector the first sector
     * @param num_blocks   the number of sectors
     * @return the command result with the sector data.
     */
    public synchronized CommandResult readSector(long start_sector, int num_blocks) {
        // Rebuilt before the retry, because the template is shared and another call may have
        // changed it. num_blocks × 2352 must fit an int and stay below 16 MiB for the length
        // field.
        byte[] command = this.templates.buildReadCdCommand(start_sector, (long) num_blocks);
        CommandResult raw_data = this.readData(command, num_blocks * 2352);
        if (!raw_data.isSuccess()) {
            HLDS.log(logTag, "ReadCDCommand error");
            command = templates.buildReadCdCommand(start_sector, (long) num_blocks);
            raw_data = readData(command, num_blocks * 2352);
            if (!raw_data.isSuccess()) {
                HLDS.log(logTag, "ReadCDCommand error retry");
                Intent errorIntent = new Intent("kr.co.obbelix.disclink.platinum.eject.error");
                HLDS.getAppContext().sendBroadcast(errorIntent);
            }
        }
        return raw_data;
    }

    /**
     * Reads block data over the USB bulk transfer channel.
     *
     * @param operation_base_command the start address
     * @param operation_block        the number of blocks
     * @return the command result with the received data.
     */
    public synchronized CommandResult readBlocks(long operation_base_command, int operation_block) {
        byte[] command = templates.buildReadCommand(operation_base_command, operation_block);
        // 2048 bytes per block.
        return readData(command, operation_block * 2048);
    }

    /**
     * Requests READ DISC STRUCTURE data over the USB bulk transfer channel.
     *
     * @param operation_base_command base operation command
     * @param operation_block        the operation block number
     * @return the command result with the received data.
     */
    public synchronized CommandResult readDiscStructure(int operation_base_command, int operation_block) {
        byte[] command = templates.getDiscStructureTemplate();
        command[7] = (byte) operation_base_command;
        int responseSize = 8;
        // Selector 0 reads 16 bytes, selector 2 reads 2052 bytes, and anything else reads 8.
        if (operation_base_command == 0) responseSize = 16;
        else if (operation_base_command == 2) responseSize = 2052;
        command[8] = (byte) (responseSize >> 8);
        command[9] = (byte) (responseSize >> 0);
        command[10] = (byte) operation_block;
        return readData(command, responseSize);
    }

    /**
     * Reads disc status data over the USB bulk transfer channel.
     *
     * @return the command result with the received data.
     */
    public synchronized CommandResult readDiscStatus() {
        byte[] command = templates.getDiscInformationTemplate();
        command[8] = 0x20;
        return readData(command, 0x20);
    }

    public synchronized CommandResult readTrack(byte track_offset, long start_sector, int num_blocks) {
        byte[] command = this.templates.getReadTrackTemplate();
        command[1] = track_offset;
        command[2] = (byte) (start_sector >> 24);
        command[3] = (byte) (start_sector >> 16);
        command[4] = (byte) (start_sector >> 8);
        command[5] = (byte) (start_sector >> 0);
        command[7] = (byte) (num_blocks >> 8);
        command[8] = (byte) (num_blocks >> 0);
        // The data length is num_blocks bytes, not blocks times a sector size.
        return this.readData(command, num_blocks);
    }

    /**
     * Requests REPORT KEY data over the USB bulk transfer channel.
     *
     * @param operation_base_command base operation command
     * @param operation_block        the operation block number
     * @param requestSize            selects the response length
     * @return the command result with the received data.
     */
    public synchronized CommandResult reportKey(int operation_base_command, int operation_block, int requestSize) {
        byte[] command = templates.getReportKeyTemplate();
        command[7] = (byte) operation_base_command;
        command[10] = (byte) (operation_block + requestSize);
        // Byte 10 is computed before requestSize is remapped, so it uses the caller's value.
        // Selector 63 gives a zero-length read.
        if (requestSize == 1) requestSize = 16;
        else if (requestSize == 2 || requestSize == 4) requestSize = 12;
        else if (requestSize == 63) requestSize = 0;
        else requestSize = 8;
        command[9] = (byte) requestSize;
        return readData(command, requestSize);
    }

    /**
     * Sends REQUEST SENSE over the USB bulk transfer channel: the sense data of the last failed command.
     *
     * @return the command result with the received data.
     */
    public synchronized CommandResult requestSense() {
        byte[] command = templates.getSenseTemplate();
        dataBuffer = null;
        // The allocated buffer is never used; the read length comes from the public senseLength
        // field, default 18.
        dataBuffer = new byte[templates.senseLength];
        return readData(command, templates.senseLength);
    }

    /**
     * Sends the cue sheet over the USB bulk transfer channel.
     *
     * @param data the cue sheet
     * @return command success (true / false)
     */
    public synchronized boolean sendCueSheet(byte[] data) {
        byte[] command = templates.getSendCueSheetTemplate();
        // The length is encoded as 24-bit big-endian, so data longer than 16 MiB is truncated in
        // the command.
        command[6] = (byte) (data.length >> 16);
        command[7] = (byte) (data.length >> 8);
        command[8] = (byte) (data.length >> 0);
        return sendCommandWithData(command, data);
    }

}
