package app.disc2;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import kr.co.obbelix.disclink.platinum.HLDS;

import androidx.documentfile.provider.DocumentFile;

import drive.atapi.CommandResult;
import drive.atapi.CommandService;
import drive.atapi.CommandTemplates;
import drive.atapi.TableOfContents;
import drive.atapi.DriveValues;

import udf.Timestamp;
import udf.AnchorVolumeDescriptorPointer;
import udf.FileIdentifierEntry;
import udf.LogicalVolumeIntegrityDescriptor;
import udf.ImplUseVolumeDescriptor;
import udf.UnallocatedSpaceDescriptor;
import udf.FileSetDescriptor;
import udf.LogicalVolumeDescriptor;
import udf.PrimaryVolumeDescriptor;
import udf.PartitionDescriptor;
import udf.TerminatingDescriptor;
import udf.TimestampDecoder;
import udf.UdfFileEntry;

import app.model.BackupEntry;

public class BackupWriter {
   int entryCount;
   int directoryCount;
   int totalBlocks;
   int status;
   long lastActivityTime;
   public boolean running;
   boolean hadError;
   byte[] senseData;
   ArrayList<BackupEntry> entries;
   ArrayList<BackupEntry> directoryEntries;
   File[] rootFiles;
   TableOfContents toc;
   Handler handler;
   Thread writeThread;
   int nextState;
   CommandService drive;
   DriveValues stateIds;
   CommandTemplates commandBuilder;
   ArrayList<BackupEntry> sourceFiles;
   private String volumeLabel;

   class WriteThread implements Runnable {
      // Drive state machine: prepare the disc, write image and file data, then close it.
      @Override
      public void run() {
         running = true;
         nextState = stateIds.stateStart;
         try {
            Thread.sleep(1000L);

            while (!Thread.currentThread().isInterrupted() && running) {
               while (true) {
                  if (running) {
                     int state = nextState;
                     if (state == stateIds.stateStart) {
                        status = 114;
                        handler.sendEmptyMessage(114);
                        this.waitThenReady();
                        Thread.sleep(1000L);
                        continue;
                     }

                     if (state == stateIds.stateReady) {
                        if (drive.getConfiguration().getData()[7] == 26) {
                           drive.formatDisc();
                           nextState = stateIds.stateCheck;
                        } else {
                           nextState = stateIds.stateLock;
                        }
                        continue;
                     }

                     if (state == stateIds.stateCheck) {
                        this.waitThenLock();
                        Thread.sleep(1000L);
                        continue;
                     }

                     if (state == stateIds.stateLock) {
                        byte headerType = drive.getConfiguration().getData()[7];
                        int lockIdx = 10;
                        int profile;
                        if (headerType != 9 && headerType != 10) {
                           lockIdx = 8;
                           profile = 0;
                        } else {
                           profile = 32;
                        }

                        drive.sendModeCommand(5, (byte)5, (byte)lockIdx, (byte)profile);
                        boolean result = this.writeAll();
                        if (result) {
                           drive.synchronizeCache();
                           nextState = stateIds.stateWrite;
                           continue;
                        }

                        if (nextState == stateIds.stateError) {
                           continue;
                        }

                        drive.requestSense().getData();
                        running = false;
                        drive.synchronizeCache();

                        while (!result) {
                           result = drive.testUnitReady();
                           byte[] errorMsg1 = drive.requestSense().getData();
                           if (!result && (errorMsg1[2] != 2 || errorMsg1[12] != 4 || errorMsg1[13] != 8)) {
                              break;
                           }

                           Thread.sleep(1000L);
                        }

                        drive.setLock(0);
                        drive.startStopUnit(1, 0);
                        Thread.sleep(2000L);
                        drive.startStopUnit(1, 2);
                        nextState = stateIds.stateFailed;
                        HLDS.log("Backup", "servicehelper.BACKUP_ERROR1");
                     } else {
                        if (state == stateIds.stateError) {
                           handler.sendEmptyMessage(121);
                           this.recoverThenLock();
                           Thread.sleep(1000L);
                           continue;
                        }

                        if (state == stateIds.stateWrite) {
                           this.waitThenEject();
                           Thread.sleep(1000L);
                           continue;
                        }

                        if (state == stateIds.stateEject) {
                           int closeFunction = drive.getConfiguration().getData()[7] == 26 ? 3 : 1;
                           drive.closeTrackOrSession((byte)closeFunction, (byte)1);
                           nextState = stateIds.stateSetup;
                           continue;
                        }

                        if (state == stateIds.stateSetup) {
                           this.waitThenTrack();
                           Thread.sleep(1000L);
                           continue;
                        }

                        if (state == stateIds.stateTrack) {
                           byte headerType = drive.getConfiguration().getData()[7];
                           if (headerType == 26) {
                              nextState = stateIds.stateRead;
                           } else if (headerType != 27 && headerType != 43) {
                              drive.closeTrackOrSession((byte)2, (byte)1);
                              nextState = stateIds.stateCheckRead;
                           } else {
                              drive.closeTrackOrSession((byte)6, (byte)0);
                              nextState = stateIds.stateCheckRead;
                           }
                           continue;
                        }

                        if (state == stateIds.stateCheckRead) {
                           this.waitThenRead();
                           Thread.sleep(1000L);
                           continue;
                        }

                        if (state != stateIds.stateRead) {
                           continue;
                        }

                        running = false;
                        drive.testUnitReady();
                        drive.testUnitReady();
                        CommandResult info = drive.readDiscStatus();
                        if (info.isSuccess()) {
                           if ((info.getData()[2] & 15) == 14) {
                              hadError = true;
                              drive.setLock(0);
                              drive.startStopUnit(1, 0);
                              Thread.sleep(2000L);
                              drive.startStopUnit(1, 2);
                              Thread.sleep(500L);
                              nextState = stateIds.stateDone;
                           } else {
                              hadError = false;
                              drive.requestSense().getData();
                              drive.synchronizeCache();
                              drive.setLock(0);
                              drive.startStopUnit(1, 0);
                              Thread.sleep(2000L);
                              drive.startStopUnit(1, 2);
                              nextState = stateIds.stateFailed;
                              HLDS.log("Backup", "servicehelper.BACKUP_ERROR2");
                           }
                        } else {
                           hadError = false;
                           drive.requestSense().getData();
                           drive.synchronizeCache();
                           drive.setLock(0);
                           drive.startStopUnit(1, 0);
                           Thread.sleep(2000L);
                           drive.startStopUnit(1, 2);
                           nextState = stateIds.stateFailed;
                           HLDS.log("Backup", "servicehelper.BACKUP_ERROR3");
                        }
                     }
                  }

                  if (nextState == stateIds.stateDone) {
                     status = 118;
                     handler.sendEmptyMessage(118);
                     break;
                  }

                  if (nextState == stateIds.stateFailed) {
                     String errorMsg = stateIds.describeError(senseData);
                     Message.obtain(handler, 119, 0, 0, errorMsg).sendToTarget();
                     status = 119;
                  }
                  break;
               }
            }
         } catch (InterruptedException e) {
            drive.requestSense().getData();
            running = false;
            drive.synchronizeCache();
            boolean result = false;

            while(!result) {
               result = drive.testUnitReady();
               byte[] buf = drive.requestSense().getData();
               if (result || buf[2] == 2 && buf[12] == 4 && buf[13] == 8) {
                  try {
                     Thread.sleep(1000L);
                     continue;
                  } catch (InterruptedException e1) {
                     e1.printStackTrace();
                     continue;
                  }
               }
               break;
            }

            drive.setLock(0);
            drive.startStopUnit(1, 0);

            try {
               Thread.sleep(2000L);
            } catch (InterruptedException e1) {
               e1.printStackTrace();
            }

            drive.startStopUnit(1, 2);
            nextState = stateIds.stateFailed;
            running = false;
            e.printStackTrace();
            Message.obtain(handler, 119, 0, 0, "timeout").sendToTarget();
         }

      }

      private void waitThenRead() {
         drive.testUnitReady();
         CommandResult result = drive.requestSense();
         byte[] data = result.getData();
         if (data[2] == 0 && data[12] == 0 && data[13] == 0) {
            nextState = stateIds.stateRead;
         }

      }

      private void waitThenTrack() {
         drive.testUnitReady();
         CommandResult result = drive.requestSense();
         byte[] data = result.getData();
         if (data[2] == 0 && data[12] == 0 && data[13] == 0) {
            nextState = stateIds.stateTrack;
         }

      }

      private void recoverThenLock() {
         drive.testUnitReady();
         CommandResult result = drive.requestSense();
         byte[] buf = result.getData();
         if (buf[2] == 0 && buf[12] == 0 && buf[13] == 0) {
            nextState = stateIds.stateLock;
         }

      }

      private void waitThenLock() {
         drive.testUnitReady();
         CommandResult result = drive.requestSense();
         byte[] data = result.getData();
         if (data[2] == 0 && data[12] == 0 && data[13] == 0) {
            nextState = stateIds.stateLock;
         }

      }

      private void waitThenReady() {
         drive.testUnitReady();
         CommandResult result = drive.requestSense();
         byte[] buf = result.getData();
         if (buf[2] == 0 && buf[12] == 0 && buf[13] == 0) {
            nextState = stateIds.stateReady;
         }

      }

      private void waitThenEject() {
         drive.testUnitReady();
         CommandResult result = drive.requestSense();
         byte[] data = result.getData();
         if (data[2] == 0 && data[12] == 0 && data[13] == 0) {
            nextState = stateIds.stateEject;
         }

      }

      // Writes the metadata image, then each file's data, then zero padding up to totalBlocks.
      private boolean writeAll() throws InterruptedException {
         byte[] chunkData = new byte[32768];
         Iterator<BackupEntry> sources = sourceFiles.iterator();
         Integer resultCode = 0;
         int blockCount = 0;

         while (sources.hasNext()) {
            BackupEntry entry = sources.next();
            DocumentFile source = entry.source;
            blockCount += source != null ? countBlocks(source) : countFileBlocks(new File(entry.getPath()));
         }

         totalBlocks = blockCount + 32 + 1250 + 30;
         if (totalBlocks % 16 > 0) {
            totalBlocks = (totalBlocks / 16 + 1) * 16;
         }

         status = 115;
         Message.obtain(handler, 115, 0, 0, (long)totalBlocks * 2048L).sendToTarget();
         ByteBuffer buffer = buildImage(sourceFiles);
         int dataSize = buffer.limit() / 2048;
         long remainder = dataSize % 16;
         HLDS.log("Backup", "myDataBackup2 - dataSize : " + dataSize);
         HLDS.log("Backup", "myDataBackup2 - remainder : " + remainder);
         long lba = 0L;

         for (int chunk = 0; chunk < dataSize / 16; ++chunk) {
            lba = chunk * 16;
            buffer.get(chunkData);
            HLDS.log("Backup", "myDataBackup2 - lba : " + lba);
            boolean success = writeBlocks(lba, chunkData, 16);
            if (!success) {
               CommandResult errResult = drive.requestSense();
               byte[] data = errResult.getData();
               if (data[2] != 2 || data[12] != 4 || data[13] != 8) {
                  HLDS.log("Backup", "myDataWrite2 " + errResult.isSuccess() + " " + data[2] + " " + data[12] + " " + data[13]);
                  return false;
               }

               // Keep retrying while the drive reports sense 2/04/08, writing the chunk again once it is ready.
               while(!success) {
                  success = drive.testUnitReady() && writeBlocks(lba, chunkData, 16);
                  CommandResult reset = drive.requestSense();
                  byte[] dataReset = reset.getData();
                  if (!success && (dataReset[2] != 2 || dataReset[12] != 4 || dataReset[13] != 8)) {
                     HLDS.log("Backup", "myDataWrite1");
                     return false;
                  }

                  Thread.sleep(1000L);
               }
            }
         }

         if (remainder != 0L) {
            int fileBufferLimit = buffer.limit() - buffer.position();
            byte[] footerData = new byte[(int)(2048L * remainder)];
            buffer.get(footerData, 0, fileBufferLimit);
            lba += 16L;
            boolean success = this.writeBlocks(lba, footerData, (int)remainder);
            if (success) {
               HLDS.log("Backup", "myDataBackup2 remainder - lba : " + lba);
            } else {
               byte[] errData = drive.requestSense().getData();
               if (errData[2] != 2 || errData[12] != 4 || errData[13] != 8) {
                  return false;
               }

               while(!success) {
                  success = drive.testUnitReady() && this.writeBlocks(lba, footerData, (int)remainder);
                  CommandResult err = drive.requestSense();
                  byte[] data = err.getData();
                  if (!success && (data[2] != 2 || data[12] != 4 || data[13] != 8)) {
                     return false;
                  }

                  Thread.sleep(1000L);
               }
            }
            lba -= 16L - remainder;
         }

         startTimeoutCheck();
         if (directoryEntries.size() == 0) {
            Message.obtain(handler, 117, resultCode).sendToTarget();
            status = 117;
            HLDS.log("Backup", "data write end!!");
            return true;
         }

         ByteBuffer fileBuffer = ByteBuffer.allocate(32768);
         fileBuffer.order(ByteOrder.LITTLE_ENDIAN);
         byte[] readBuffer = new byte[32768];

         for (int fileIndex = 0; fileIndex < directoryEntries.size(); ++fileIndex) {
            BackupEntry entry = directoryEntries.get(fileIndex);
            try (InputStream stream = entry.source != null
                     ? HLDS.getAppContext().getContentResolver().openInputStream(entry.source.getUri())
                     : new FileInputStream(entry.getPath())) {
               HLDS.log("Backup", entry.getName() + " started");

               while(true) {
                  int readSize = stream.read(readBuffer);
                  if (readSize < 0) {
                     break;
                  }
                  // A read may return less than asked before the end of the file: fill the chunk.
                  int more = 0;
                  while (readSize < 32768 && more >= 0) {
                     more = stream.read(readBuffer, readSize, 32768 - readSize);
                     readSize += Math.max(more, 0);
                  }

                  lba += 16L;
                  fileBuffer = ByteBuffer.wrap(readBuffer);
                  fileBuffer.flip();
                  if (readSize == 32768) {
                     boolean success = this.writeBlocks(lba, fileBuffer.array(), 16);
                     if (!success) {
                        byte[] errData = drive.requestSense().getData();
                        if (errData[2] != 2 || errData[12] != 4 || errData[13] != 8) {
                           return false;
                        }

                        while(!success) {
                           success = drive.testUnitReady() && this.writeBlocks(lba, fileBuffer.array(), 16);
                           CommandResult err = drive.requestSense();
                           byte[] data = err.getData();
                           if (!success && (data[2] != 2 || data[12] != 4 || data[13] != 8)) {
                              return false;
                           }

                           Thread.sleep(1000L);
                        }
                     }
                     continue;
                  }

                  // Last partial chunk: pad to whole 2048-byte blocks.
                  int paddedSize = readSize + (readSize % 2048 > 0 ? 2048 - readSize % 2048 : 0);
                  int blocksWritten = paddedSize / 2048;
                  byte[] footerData = new byte[paddedSize];
                  System.arraycopy(fileBuffer.array(), 0, footerData, 0, paddedSize);
                  boolean success = this.writeBlocks(lba, footerData, blocksWritten);
                  if (!success) {
                     byte[] data = drive.requestSense().getData();
                     if (data[2] != 2 || data[12] != 4 || data[13] != 8) {
                        return false;
                     }

                     while(!success) {
                        success = drive.testUnitReady() && this.writeBlocks(lba, footerData, blocksWritten);
                        CommandResult err = drive.requestSense();
                        byte[] dataGet = err.getData();
                        if (!success && (dataGet[2] != 2 || dataGet[12] != 4 || dataGet[13] != 8)) {
                           return false;
                        }

                        Thread.sleep(1000L);
                     }
                  }

                  lba -= (long)(16 - blocksWritten);
               }
            } catch (IOException e) {
               e.printStackTrace();
               return false;
            }

            fileBuffer.clear();
         }

         // lba is the start of the last 16-block chunk; padding starts after the data.
         lba += 16L;

         byte[] paddingData = new byte[32768];
         int paddingBlockSize = totalBlocks - (int)lba;
         long padRemainder = paddingBlockSize % 16;

         for (int chunk = 0; chunk < paddingBlockSize / 16; ++chunk) {
            HLDS.log("Backup", "totalBlocks : " + totalBlocks + " lba : " + lba + " paddingBlockSize : " + paddingBlockSize);
            boolean success = this.writeBlocks(lba, paddingData, 16);
            if (success) {
               HLDS.log("Backup", "write success");
            } else {
               byte[] errData = drive.requestSense().getData();
               if (errData[2] != 2 || errData[12] != 4 || errData[13] != 8) {
                  return false;
               }

               while(!success) {
                  success = drive.testUnitReady() && this.writeBlocks(lba, paddingData, 16);
                  CommandResult err = drive.requestSense();
                  byte[] dataGet = err.getData();
                  if (!success && (dataGet[2] != 2 || dataGet[12] != 4 || dataGet[13] != 8)) {
                     return false;
                  }

                  Thread.sleep(1000L);
               }
            }
            lba += 16L;
         }

         if (padRemainder != 0L) {
            int remainderBlocks = (int)padRemainder;
            boolean success = this.writeBlocks(lba, new byte[remainderBlocks * 2048], remainderBlocks);
            if (success) {
               HLDS.log("Backup", "write success");
            } else {
               byte[] errData = drive.requestSense().getData();
               if (errData[2] != 2 || errData[12] != 4 || errData[13] != 8) {
                  return false;
               }

               while(!success) {
                  success = drive.testUnitReady() && this.writeBlocks(lba, new byte[remainderBlocks * 2048], remainderBlocks);
                  CommandResult err = drive.requestSense();
                  byte[] dataGet = err.getData();
                  if (!success && (dataGet[2] != 2 || dataGet[12] != 4 || dataGet[13] != 8)) {
                     return false;
                  }

                  Thread.sleep(1000L);
               }
            }
         }

         if (!this.allSourcesExist()) {
            return false;
         }

         Message.obtain(handler, 117, resultCode).sendToTarget();
         status = 117;
         HLDS.log("Backup", "data write end!!");
         return true;
      }

      private boolean writeBlocks(long lba, byte[] data, int blockCount) {
         boolean success = drive.writeData(lba, data, blockCount);
         if (!success) {
            CommandResult errResult = drive.requestSense();
            byte[] errData = errResult.getData();
            byte writeError = errData[2];
            if (writeError == 5 && errData[12] == 48 && errData[13] == 5) {
               drive.blankDisc((byte)16);
               nextState = stateIds.stateError;
            } else {
               senseData[0] = writeError;
               senseData[1] = errData[12];
               senseData[2] = errData[13];
            }

            return false;
         } else {
            lastActivityTime = System.currentTimeMillis();
            status = 116;
            Message.obtain(handler, 116, data.length, 0).sendToTarget();
            return true;
         }
      }

      private int countBlocks(DocumentFile source) {
         int total = 0;
         if (source.isDirectory()) {
            DocumentFile[] subDir = source.listFiles();
            if (subDir != null) {
               for (DocumentFile child : subDir) {
                  total += this.countBlocks(child);
               }
            }
         } else {
            total = (int)(total + Math.ceil(source.length() / 2048.0));
         }

         return total;
      }

      private int countFileBlocks(File rootFile) {
         int totalBlocks = 0;
         if (rootFile.isDirectory()) {
            File[] files = rootFile.listFiles();
            for (File file : files) {
               totalBlocks += this.countFileBlocks(file);
            }
         } else {
            totalBlocks = (int)(totalBlocks + Math.ceil(rootFile.length() / 2048.0));
         }

         return totalBlocks;
      }

      private boolean allSourcesExist() {
         for (BackupEntry source : sourceFiles) {
            if (source.source == null && !(new File(source.getPath())).exists()) {
               return false;
            }
         }

         return true;
      }
   }

   public BackupWriter(CommandService disc) {
      entryCount = 0;
      directoryCount = 0;
      totalBlocks = 0;
      status = 0;
      lastActivityTime = 0L;
      running = false;
      hadError = false;
      senseData = new byte[3];
      rootFiles = null;
      toc = null;
      writeThread = null;
      drive = disc;
      stateIds = new DriveValues();
      commandBuilder = new CommandTemplates();
   }

   private void addEntry(Timestamp descriptor, BackupEntry entry) {
      if (entry.getPath() == null) {
         this.loadChildren(descriptor, entry);
         this.computeEntrySize(entry);
         entries.add(entry);
         this.addChildren(descriptor, entry);
      }

   }

   private void addChildren(Timestamp descriptor, BackupEntry entry) {
      this.sortDirectoriesFirst(entry.getChildren());

      for (BackupEntry child : entry.getChildren()) {
         if (child.isFile()) {
            directoryEntries.add(child);
         } else {
            this.loadChildren(descriptor, child);
            this.computeEntrySize(child);
            entries.add(child);
            this.addChildren(descriptor, child);
         }
      }

   }

   private void loadChildren(Timestamp descriptor, BackupEntry entry) {
      ArrayList<BackupEntry> realEntries = new ArrayList<>();
      if (entry.getPath() != null || entry.source != null) {
         if (entry.source != null) {
            DocumentFile[] subEntries = entry.source.listFiles();
            if (subEntries != null) {
               for (DocumentFile subEntry : subEntries) {
                  realEntries.add(new BackupEntry(subEntry));
               }
            }
         } else {
            File[] subFiles = (new File(entry.getPath())).listFiles();
            for (File subChild : subFiles) {
               BackupEntry childEntry = new BackupEntry(subChild.getAbsolutePath());
               realEntries.add(childEntry);
            }
         }
      } else {
         realEntries = entry.getChildren();
      }

      if (!realEntries.isEmpty()) {
         ArrayList<String> childNames = new ArrayList<>();
         this.sortDirectoriesFirst(realEntries);
         entry.setChildren(realEntries);
         int fileCount = 1;

         for (BackupEntry child : entry.getChildren()) {
            childNames.add(child.getName());
            if (!child.isFile()) {
               ++fileCount;
            }
         }

         entry.setLinkCount(fileCount);
         entry.setChildNames(childNames);
      }

   }

   private void computeEntrySize(BackupEntry entry) {
      int totalSize = 40;

      for (BackupEntry child : entry.getChildren()) {
         FileIdentifierEntry fid = new FileIdentifierEntry(0, child.getName(), 0, 0L, child.isFile(), false);
         totalSize += fid.getRecordLength();
      }

      int blockCount = totalSize / 2048;
      entry.setBlockCount(blockCount);
   }

   private void writeEntries(Timestamp descriptor, ByteBuffer buffer) {
      int partitionOffset = 258;

      for(int i = 0; i < entries.size(); ++i) {
         BackupEntry entry = entries.get(i);
         ++partitionOffset;
         int entrySector = partitionOffset - 257;
         UdfFileEntry fileTable = new UdfFileEntry(entrySector, descriptor, entry.getLinkCount(), entry.getChildNames(), entry.getUniqueId(), entrySector + 1);
         buffer.position(partitionOffset * 2048);
         buffer.put(fileTable.toSectorBuffer());
         int listSector = partitionOffset + 1;
         int listRelative = listSector - 257;
         FileIdentifierEntry dotEntry = new FileIdentifierEntry(listRelative, entry.getName(), entry.getWriteOffset(), entry.getParentUniqueId(), false, true);
         int listStart = listSector * 2048;
         buffer.position(listStart);
         buffer.put(dotEntry.serialize());
         int positionOffset = 40;

         for (BackupEntry child : entry.getChildren()) {
            FileIdentifierEntry fid = new FileIdentifierEntry(listRelative + positionOffset / 2048, child.getName(), child.getWriteOffset(), child.getUniqueId(), child.isFile(), false);
            buffer.position(listStart + positionOffset);
            buffer.put(fid.serialize());
            positionOffset += fid.getRecordLength();
         }

         partitionOffset = listSector + positionOffset / 2048;
      }

      int imagePos = 1055;

      for (BackupEntry entry : directoryEntries) {
         ++partitionOffset;
         UdfFileEntry fileTable = new UdfFileEntry(partitionOffset - 257, entry.getSize(), descriptor, entry.getUniqueId(), imagePos);
         buffer.position(partitionOffset * 2048);
         buffer.put(fileTable.toSectorBuffer());
         imagePos = (int)(imagePos + fileTable.getBlockCount());
      }

   }

   private ByteBuffer buildImage(ArrayList<BackupEntry> files) {
      ByteBuffer buffer = ByteBuffer.allocate(2686976);
      buffer.order(ByteOrder.LITTLE_ENDIAN);
      // Volume recognition sequence
      buffer.position(32769);
      buffer.put("BEA01\u0001".getBytes());
      buffer.position(34817);
      buffer.put("NSR03\u0001".getBytes());
      buffer.position(36865);
      buffer.put("TEA01\u0001".getBytes());
      AnchorVolumeDescriptorPointer anchor = new AnchorVolumeDescriptorPointer(256);
      buffer.position(524288);
      buffer.put(anchor.serialize());
      Timestamp volume = new Timestamp();
      (new TimestampDecoder()).decode(volume, 1440571892, 0L);

      // Main (sector 32) and reserve (sector 48) descriptor sequences
      for (int copy = 0; copy < 2; ++copy) {
         int partitionOffset;
         if (copy > 0) {
            partitionOffset = 48;
         } else {
            partitionOffset = 32;
         }

         String bareName = volumeLabel.length() > 15 ? volumeLabel.substring(0, 15) : volumeLabel;
         PrimaryVolumeDescriptor primary = new PrimaryVolumeDescriptor(partitionOffset, volume, bareName);
         buffer.position(partitionOffset * 2048);
         buffer.put(primary.toSequenceBuffer());
         int sector = partitionOffset + 1;
         ImplUseVolumeDescriptor secondary = new ImplUseVolumeDescriptor(sector, volumeLabel);
         buffer.position(sector * 2048);
         buffer.put(secondary.serialize());
         sector = partitionOffset + 2;
         PartitionDescriptor storage = new PartitionDescriptor(sector, totalBlocks);
         buffer.position(sector * 2048);
         buffer.put(storage.toSectorBuffer());
         sector = partitionOffset + 3;
         LogicalVolumeDescriptor logicalVolume = new LogicalVolumeDescriptor(sector, 2048, volumeLabel);
         buffer.position(sector * 2048);
         buffer.put(logicalVolume.toSectorBuffer());
         sector = partitionOffset + 4;
         UnallocatedSpaceDescriptor unallocatedSpace = new UnallocatedSpaceDescriptor(sector);
         buffer.position(sector * 2048);
         buffer.put(unallocatedSpace.toSequenceBuffer());
         partitionOffset += 5;
         TerminatingDescriptor recordEnd = new TerminatingDescriptor(partitionOffset);
         buffer.position(partitionOffset * 2048);
         buffer.put(recordEnd.toSequenceBuffer());
      }

      LogicalVolumeIntegrityDescriptor integrity = new LogicalVolumeIntegrityDescriptor(64, volume, files.size());
      buffer.position(131072);
      buffer.put(integrity.toSectorBuffer());
      TerminatingDescriptor recordEnd = new TerminatingDescriptor(65);
      buffer.position(133120);
      buffer.put(recordEnd.toSequenceBuffer());
      String bareName = volumeLabel.length() > 15 ? volumeLabel.substring(0, 15) : volumeLabel;
      FileSetDescriptor fileSet = new FileSetDescriptor(0, volume, bareName);
      buffer.position(526336);
      buffer.put(fileSet.serialize());
      TerminatingDescriptor setEnd = new TerminatingDescriptor(1);
      buffer.position(528384);
      buffer.put(setEnd.toSequenceBuffer());
      this.writeEntries(volume, buffer);
      buffer.rewind();
      return buffer;
   }

   private void assignWriteOffsets() {
      entries.get(0).setWriteOffset(2);
      int location = 2;

      for(int i = 1; i < entries.size(); ++i) {
         BackupEntry previous = entries.get(i - 1);
         BackupEntry current = entries.get(i);
         location += previous.getBlockCount() + 2;
         current.setWriteOffset(location);
      }

      location += entries.get(entries.size() - 1).getBlockCount() + 2;

      HLDS.log("Backup", "size : " + directoryEntries.size());
      for(int i = 0; i < directoryEntries.size(); ++location) {
         directoryEntries.get(i).setWriteOffset(location);
         ++i;
      }

   }

   private void propagateLocation(BackupEntry entry) {
      for (BackupEntry child : entry.getChildren()) {
         child.setParentUniqueId(entry.getUniqueId());
      }

   }

   private void assignLocations() {
      BackupEntry root = entries.get(0);
      root.setUniqueId(0L);
      this.propagateLocation(root);
      int location = 16;

      int i;
      for(i = 1; i < entries.size(); ++i) {
         BackupEntry entry = entries.get(i);
         entry.setUniqueId((long)location);
         this.propagateLocation(entry);
         ++location;
      }

      for(i = 0; i < directoryEntries.size(); ++location) {
         directoryEntries.get(i).setUniqueId((long)location);
         ++i;
      }

   }

   private void sortDirectoriesFirst(ArrayList<BackupEntry> entries) {
      Collections.sort(entries, new Comparator() {
         @Override
         public int compare(Object o1, Object o2) {
            BackupEntry e1 = (BackupEntry)o1;
            BackupEntry e2 = (BackupEntry)o2;
            if (!e1.isFile() && e2.isFile()) {
               return -1;
            } else {
               return e1.isFile() && !e2.isFile() ? 1 : 0;
            }
         }
      });
   }

   public void prepare(ArrayList<BackupEntry> rootFiles, Handler handler, String volumeLabel) {
      if (rootFiles.size() == 0) {
         HLDS.log("Backup", "backup : no data");
      }

      this.volumeLabel = volumeLabel;
      directoryEntries = new ArrayList<>();
      entries = new ArrayList<>();
      this.handler = handler;
      sourceFiles = rootFiles;
      BackupEntry root = new BackupEntry();
      root.setChildren(rootFiles);
      Timestamp descriptor = new Timestamp();
      this.addEntry(descriptor, root);
      this.assignWriteOffsets();
      this.assignLocations();
      entryCount = entries.size();
      directoryCount = directoryEntries.size();
   }

   public void startWrite() {
      if (!running) {
         writeThread = new Thread(new WriteThread());
         writeThread.start();
      }

   }

   // Interrupts the write thread when no block has been written for 60 seconds.
   private void startTimeoutCheck() {
      (new Thread(new Runnable() {
         @Override
         public void run() {
            while (running && status == 116) {
               long now = System.currentTimeMillis();
               if (now - lastActivityTime > 60000L) {
                  writeThread.interrupt();
               }
               try {
                  Thread.sleep(1000L);
               } catch (InterruptedException e) {
                  break;
               }
            }

            HLDS.log("Backup", "timeoutCheckThreadStart end!!!");
         }
      })).start();
   }
}
